package app.graph.view;

/**
 * Told whenever an observed graph or one of its realizers changes.
 */
public interface GraphObserver {
   void onChanged(GraphObject parent);
}
