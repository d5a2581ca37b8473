package app.graph.view;

import app.graph.model.EdgeCursor;
import app.graph.model.Vertex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Iterator over graph items that fills its queue lazily through traverse. The mode says what is
 * yielded: NODES, EDGES (the outgoing edges of nodes queued with their children) or both.
 */
abstract class NodeStepper implements Iterator {
   static final int NODES = 1;
   static final int EDGES = 2;

   final GraphObject graph;
   final int mode;
   final LinkedList queue = new LinkedList();

   NodeStepper(GraphObject graph, int mode) {
      this.graph = graph;
      this.mode = mode;
   }

   /**
    * Queues more items; a queue still empty afterwards ends the iteration.
    */
   abstract void traverse();

   void enqueue(Vertex node) {
      if((this.mode & NODES) != 0) {
         this.queue.add(node);
      }
   }

   void enqueueWithChildren(Vertex node) {
      enqueue(node);
      if((this.mode & EDGES) != 0) {
         for(EdgeCursor edges = node.edges(); edges.ok(); edges.next()) {
            if(edges.edge().source() == node) {
               this.queue.add(edges.edge());
            }
         }
      }
   }

   public boolean hasNext() {
      if(this.queue.isEmpty()) {
         traverse();
      }
      return !this.queue.isEmpty();
   }

   public Object next() {
      if(!hasNext()) {
         throw new NoSuchElementException();
      }
      return this.queue.removeFirst();
   }
}
