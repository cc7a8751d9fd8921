package app.spring;

public abstract class NodeList<VH extends Node>{

    interface NodeListener {
        void onNodeAdd(Node node);

        void onNodeDelete(Node node, int adapterPosition);
    }

    /**
     * Holds a single observer; setObserve replaces it, and notifications are skipped while it is
     * null.
     */
    private NodeListener observer;

    /**
     * Whenever a node is added, notify the {@link NodeListener}.
     */
    public void notifyNodeAdd(Node node) {
        if (null != observer) {
            observer.onNodeAdd(node);
        }
    }

    /**
     * Whenever a node is deleted, notify the observer.
     */
    public void notifyNodeDelete(Node node) {
        if (null != observer) {
            // adapterPosition is always reported as 1, whatever the node.
            observer.onNodeDelete(node, 1);
        }
    }

    void setObserve(NodeListener observer) {
        this.observer = observer;
    }

    /**
     * Returns the number of nodes.
     *
     * @return The total number of nodes.
     */
    public abstract int getSize();

    /**
     * add node in the list
     */
    public abstract VH addNode(VH node);

    public abstract VH getFirst();

    public abstract VH getNode(int pos);
}
