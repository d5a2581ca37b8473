package app.graph.view;

/**
 * Handler slot of a routing configuration. RouterRegistry stores and returns it by its class key;
 * no code here calls into it.
 */
public interface Port {
}
