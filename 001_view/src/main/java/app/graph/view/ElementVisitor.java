/*
 * Visitor that registers one observer on each graph item it visits, and also registers it as graph
 * listener on GraphObject items.
 */
package app.graph.view;

import app.graph.model.GraphItem;

class ElementVisitor implements ItemVisitor {
   private final GraphObserver observer;

   ElementVisitor(GraphObserver observer) {
      this.observer = observer;
   }

   public void visit(GraphItem item) {
      item.addObserver(this.observer);
      // The observer must also be a GraphListener, or this cast throws ClassCastException for
      // GraphObject items.
      if(item instanceof GraphObject) {
         ((GraphObject)item).addGraphListener((GraphListener)this.observer);
      }

   }
}
