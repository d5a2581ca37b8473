package app.graph.view;

/**
 * Part of a node configuration that is told whenever the configuration is applied to a realizer.
 */
public interface V {
   void configure(NodeRealizer realizer);
}
