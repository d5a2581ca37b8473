/*
 * Copies the given list when built, so later changes to that list do not show; position starts at
 * 0 and grows by one with each next.
 */
package app.graph.model;

import U.base.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * Forward cursor over a snapshot of edges.
 */
public final class EdgeCursor {
   private final List edges;
   private int position;

   public EdgeCursor(List edges) {
      this.edges = new ArrayList(edges);
   }

   public boolean ok() {
      return this.position < this.edges.size();
   }

   public Edge edge() {
      // Call only while ok is true; past the end, ArrayList.get throws IndexOutOfBoundsException.
      return (Edge) this.edges.get(this.position);
   }

   public void next() {
      this.position++;
   }
}
