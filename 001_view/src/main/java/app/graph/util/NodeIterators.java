/*
 * Both methods return iterators over new lists, so changing the given list while iterating does
 * not disturb them.
 */
package app.graph.util;

import app.graph.model.Vertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NodeIterators {
   private NodeIterators() {
   }

   public static Iterator allNodes(List nodes) {
      return new ArrayList(nodes).iterator();
   }

   /**
    * Only nodes that lie in no group node.
    */
   public static Iterator topLevelNodes(List nodes) {
      List result = new ArrayList();
      // Every element is cast to Vertex, so any other element throws ClassCastException; the input
      // order is kept.
      for(Object node : nodes) {
         if(((Vertex) node).getParent() == null) {
            result.add(node);
         }
      }
      return result.iterator();
   }
}
