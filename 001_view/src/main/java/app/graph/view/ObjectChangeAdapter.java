package app.graph.view;

/**
 * Observer and graph listener that ignores everything; subclasses pick what to handle.
 */
public abstract class ObjectChangeAdapter implements GraphObserver, GraphListener {
   public void onChanged(GraphObject parent) {
   }

   public void onGraphEvent(GraphObject graph, Object item) {
   }
}
