package app.graph.view;

import app.graph.model.Vertex;

import java.util.Iterator;

/**
 * Queues the children of one node on its stepper, one per advance. A null parent stands for the
 * stepper's root.
 */
final class ChildStep implements NodeIterator {
   private final ChildStepper stepper;
   private final Vertex parent;
   private Iterator children;

   ChildStep(ChildStepper stepper, Vertex parent) {
      this.stepper = stepper;
      this.parent = parent;
   }

   public boolean advance() {
      if(this.children == null) {
         this.children = this.stepper.hierarchy.getChildren(this.parent != null ? this.parent : ChildStepper.getRoot(this.stepper));
      }
      if(this.children.hasNext()) {
         this.stepper.enqueue((Vertex) this.children.next());
      }
      return !this.children.hasNext();
   }
}
