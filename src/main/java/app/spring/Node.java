package app.spring;

/**
 * An element of a {@link NodeList}, which holds nodes of this type or a subtype.
 */
public class Node {
}
