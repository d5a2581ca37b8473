/*
 * Node stepper fed by an iterator of vertices. It reads either the hierarchy root's children or
 * descendants, or the graph's top-level or all nodes, depending on recursive. traverse refills the
 * queue only when it is empty, taking vertices from the iterator until something has been queued
 * or the iterator runs out.
 */
package app.graph.view;

import app.graph.model.Vertex;
import app.graph.util.NodeIterators;
import app.graph.view.hierarchy.HierarchyManager;

import java.util.Iterator;

final class NodeTraversal extends NodeStepper {
   private final boolean recursive;
   private final Iterator iterator;

   NodeTraversal(GraphObject graph, HierarchyManager hierarchy, int mode, boolean recursive) {
      // Recursive mode iterates all descendants of the root; otherwise it iterates only the root's
      // direct children.
      this(graph, recursive?hierarchy.getDescendants(hierarchy.getRootNode(graph)):hierarchy.getChildren(hierarchy.getRootNode(graph)), mode, recursive);
   }

   NodeTraversal(GraphObject graph, int mode, boolean recursive) {
      // Without a hierarchy, recursive mode walks every node and the other mode only top-level
      // nodes.
      this(graph, recursive?NodeIterators.allNodes(graph.nodes()):NodeIterators.topLevelNodes(graph.nodes()), mode, recursive);
   }

   private NodeTraversal(GraphObject graph, Iterator iterator, int mode, boolean recursive) {
      super(graph, mode);
      this.iterator = iterator;
      this.recursive = recursive;
   }

   void traverse() {
      boolean controlFlag = Graph.controlFlag;

      // The loop stops as soon as the queue has entries, so each call adds the nodes of usually
      // one iterator item; it keeps pulling while nothing has been queued.
      while(this.queue.isEmpty() && this.iterator.hasNext()) {
         Vertex node = (Vertex) this.iterator.next();
         if(this.recursive) {
            // In recursive mode each vertex is queued together with its children; otherwise the
            // vertex is queued alone.
            this.enqueueWithChildren(node);
            if(!controlFlag) {
               continue;
            }
         }

         this.enqueue(node);
         if(controlFlag) {
            break;
         }
      }

   }
}
