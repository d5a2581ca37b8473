package app.graph.view.hierarchy;

import app.graph.model.Vertex;
import app.graph.view.GraphObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Nesting of one graph's nodes in group nodes. The top level has no group node: null stands for it,
 * so the root node of a graph is null.
 */
public class HierarchyManager {
   private final GraphObject graph;

   public HierarchyManager(GraphObject graph) {
      this.graph = graph;
   }

   public void setParent(Vertex child, Vertex parent) {
      child.setParent(parent);
   }

   public Vertex getRootNode(GraphObject graph) {
      return null;
   }

   /**
    * Direct children in graph order.
    */
   public Iterator getChildren(Vertex parent) {
      return children(parent).iterator();
   }

   /**
    * All nodes below the parent, each followed by its own descendants.
    */
   public Iterator getDescendants(Vertex parent) {
      List result = new ArrayList();
      addDescendants(parent, result);
      return result.iterator();
   }

   private void addDescendants(Vertex parent, List result) {
      for(Object child : children(parent)) {
         result.add(child);
         addDescendants((Vertex) child, result);
      }
   }

   private List children(Vertex parent) {
      List result = new ArrayList();
      for(Object node : this.graph.nodes()) {
         if(((Vertex) node).getParent() == parent) {
            result.add(node);
         }
      }
      return result;
   }
}
