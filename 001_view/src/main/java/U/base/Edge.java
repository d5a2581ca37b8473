/*
 * Holds a fixed source and target vertex pair; isSelfLoop compares the two by reference, so only
 * the same Vertex object at both ends counts.
 */
package U.base;

import app.graph.model.Vertex;

/**
 * Directed edge of a graph.
 */
public final class Edge {
   private final Vertex source;
   private final Vertex target;

   public Edge(Vertex source, Vertex target) {
      this.source = source;
      this.target = target;
   }

   public Vertex source() {
      return this.source;
   }

   public Vertex target() {
      return this.target;
   }

   public boolean isSelfLoop() {
      return this.source == this.target;
   }
}
