/*
 * Callbacks WrapperRegistry makes when a wrapper is added or removed.
 */
package app.graph.view;

public interface WrapperListener {
   void wrapperAdded(ComponentWrapper wrapper);

   void wrapperRemoved(ComponentWrapper wrapper);
}
