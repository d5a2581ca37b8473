/*
 * Walks the edges of one vertex for an EdgeSearch, one advance at a time. Each edge that is not a
 * self-loop and whose target is already marked visited goes to visitEdge. It pauses whenever the
 * search's pending collection is non-empty, and marks the vertex visited once every edge has been
 * handled.
 */
package app.graph.view;

import U.base.Edge;
import app.graph.model.EdgeCursor;
import app.graph.model.Vertex;

final class FilteredNodeCursor implements NodeIterator {
   private final EdgeCursor edges;
   private final Vertex node;
   private final EdgeSearch visitor;

   FilteredNodeCursor(EdgeSearch visitor, Vertex target) {
      this.visitor = visitor;
      this.node = target;
      this.edges = target.edges();
   }

   /**
    * Returns true once every edge has been handled; false means the walk paused because pending
    * work appeared, and the next call resumes at the same edge.
    */
   public boolean advance() {
      boolean controlFlag = Graph.controlFlag;
      boolean state;

      while(true) {
         if(this.edges.ok()) {
            // A non-empty pending collection stops the loop without moving the cursor, so the edge
            // is processed after the pending work has been drained.
            state = this.visitor.pending.isEmpty();
            if(controlFlag) {
               break;
            }

            if(state) {
               Edge edge = this.edges.edge();
               // Only edges leading to already visited targets are reported; self-loops are always
               // skipped.
               if(!edge.isSelfLoop() && this.visitor.visited.get(edge.target().index())) {
                  this.visitor.visitEdge(edge);
               }

               this.edges.next();
               if(!controlFlag) {
                  continue;
               }
            }
         }

         state = this.edges.ok();
         break;
      }

      // once all edges are handled the node is marked
      if(!state) {
         this.visitor.visited.set(this.node.index());
      }

      return !this.edges.ok();
   }
}
