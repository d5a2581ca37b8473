package app.graph.model;

import U.base.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a graph. Its index is its position in creation order; parent is the group node it lies
 * in, null on the top level.
 */
public final class Vertex {
   private final int index;
   private final List edges = new ArrayList();
   private Vertex parent;

   public Vertex(int index) {
      this.index = index;
   }

   public int index() {
      return this.index;
   }

   /**
    * Walks incoming and outgoing edges in the order they were added.
    */
   public EdgeCursor edges() {
      return new EdgeCursor(this.edges);
   }

   public void addEdge(Edge edge) {
      this.edges.add(edge);
   }

   public Vertex getParent() {
      return this.parent;
   }

   public void setParent(Vertex parent) {
      this.parent = parent;
   }
}
