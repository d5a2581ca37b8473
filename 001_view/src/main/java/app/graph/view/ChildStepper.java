/*
 * A HierarchyStepper that looks up its graph's hierarchy root once, at construction, and adds
 * ChildStep entries that point back to this stepper.
 */
package app.graph.view;

import app.graph.model.Vertex;
import app.graph.view.hierarchy.HierarchyManager;

class ChildStepper extends HierarchyStepper {
   private final Vertex root;

   ChildStepper(GraphObject graph, HierarchyManager hierarchy, int mode) {
      super(graph, hierarchy, mode);
      this.root = this.hierarchy.getRootNode(this.graph);
   }

   void addStep() {
      this.steps.add(new ChildStep(this, null));
   }

   /**
    * Returns the root cached by the constructor; it does not ask the hierarchy again.
    */
   static Vertex getRoot(ChildStepper stepper) {
      return stepper.root;
   }
}
