/*
 * Plain mutable node of a view tree. Each node holds its generation, integer type, identifiers,
 * text, hint, input settings, screen rect and position string, plus a link to its father and a
 * list of children. The nine-argument constructor delegates to the ten-argument one with no
 * father. Linking a child both ways takes addChild on the parent and a father reference on the
 * child, because addChild only appends.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ViewNode2 {
    /**
     * Both constructors overwrite these defaults with their arguments, so only editable and
     * inputType keep their defaults until their setters run.
     */
    private int generation = -1;
    private String id = "";
    private String text = "";
    private String className = "";
    private String name = "";
    private String hint = "";
    private String inputType = "";
    private boolean editable = false;
    private int type = -1;
    private Rect rect = null;
    private String position = "";
    private ViewNode2 father = null;
    private List<ViewNode2> children = null;

    public ViewNode2(int generation, int type, String id, String className, String name, String text,
            String hint, Rect rect, String position) {
        this(generation, type, id, className, name, text, hint, rect, position, null);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getHint() {
        return hint;
    }

    public String getInputType() {
        return inputType;
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the live list, which the constructor always creates, so changes made through it
     * change this node's children.
     */
    public List<ViewNode2> getChildren() {
        return children;
    }

    public Rect getRect() {
        return rect;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getGeneration() {
        return generation;
    }

    public String getText() {
        return text;
    }

    public ViewNode2 getFather() {
        return father;
    }

    /**
     * Prints only the father's class name rather than the whole father node.
     */
    @Override
    public String toString() {
        return "Gen:" + generation + ", Type:" + type + ", Id:" + id + ", Class:" + className
                + ", Name:" + name + ", Text:" + text + ", Hint:" + hint + ", Editable:"
                + editable + ", InputType:" + inputType + ", Position:" + position + ", Rect:"
                + rect + ", Father:" + (father == null ? "null" : father.getClassName());
    }

    public ViewNode2(int generation, int type, String id, String className, String name, String text,
            String hint, Rect rect, String position, ViewNode2 father) {
        this.generation = generation;
        this.type = type;
        this.id = id;
        this.text = text;
        this.className = className;
        this.name = name;
        this.hint = hint;
        this.position = position;
        this.rect = rect;
        this.father = father;
        this.children = new ArrayList<>();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    /**
     * Does not set the child's father; call setFather on the child for the upward link.
     */
    public void addChild(ViewNode2 child) {
        children.add(child);
    }

    public void setFather(ViewNode2 father) {
        this.father = father;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setType(int type) {
        this.type = type;
    }
}
