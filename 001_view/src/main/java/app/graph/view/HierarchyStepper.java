package app.graph.view;

import app.graph.view.hierarchy.HierarchyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Node stepper driven by a list of steps over a hierarchy. The first traverse asks the subclass
 * for its steps; each step is advanced until done, in order, while the queue is empty.
 */
abstract class HierarchyStepper extends NodeStepper {
   final HierarchyManager hierarchy;
   final List steps = new ArrayList();
   private boolean started;

   HierarchyStepper(GraphObject graph, HierarchyManager hierarchy, int mode) {
      super(graph, mode);
      this.hierarchy = hierarchy;
   }

   abstract void addStep();

   void traverse() {
      if(!this.started) {
         this.started = true;
         addStep();
      }
      while(this.queue.isEmpty() && !this.steps.isEmpty()) {
         if(((NodeIterator) this.steps.get(0)).advance()) {
            this.steps.remove(0);
         }
      }
   }
}
