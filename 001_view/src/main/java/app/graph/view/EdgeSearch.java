package app.graph.view;

import U.base.Edge;
import app.graph.model.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Finds the edges that point back against the node order: those whose target comes before their
 * source. Self-loops are not counted.
 */
final class EdgeSearch {
   final BitSet visited = new BitSet();
   final ArrayDeque pending = new ArrayDeque();

   void visitEdge(Edge edge) {
      this.pending.add(edge);
   }

   /**
    * Nodes are visited in graph order; each found edge is taken from pending before the walk goes on.
    */
   List backEdges(GraphObject graph) {
      List found = new ArrayList();
      for(Object node : graph.nodes()) {
         NodeIterator cursor = new FilteredNodeCursor(this, (Vertex) node);
         boolean done;
         do {
            done = cursor.advance();
            found.addAll(this.pending);
            this.pending.clear();
         } while(!done);
      }
      return found;
   }
}
