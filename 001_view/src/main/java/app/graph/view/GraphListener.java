package app.graph.view;

/**
 * Told of each node or edge added to a graph; item is null when the graph was cleared.
 */
public interface GraphListener {
   void onGraphEvent(GraphObject graph, Object item);
}
