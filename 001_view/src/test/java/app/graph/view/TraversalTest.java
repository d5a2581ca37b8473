/*
 * Tests node traversal over a hierarchy and a search for back edges. Node c is a child of a, and d
 * is a child of c. Traversals run with and without the hierarchy, and with and without descending
 * into it.
 */
package app.graph.view;

import U.base.Edge;
import app.graph.model.Vertex;
import app.graph.view.hierarchy.HierarchyManager;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TraversalTest {
   private static List all(Iterator i) {
      List out = new ArrayList();
      i.forEachRemaining(out::add);
      return out;
   }

   @Test
   void walksHierarchyAndFindsBackEdges() {
      GraphObject g = new GraphObject();
      Vertex a = g.createNode(new Graph());
      Vertex b = g.createNode(new Graph());
      Vertex c = g.createNode(new Graph());
      Vertex d = g.createNode(new Graph());
      HierarchyManager h = new HierarchyManager(g);
      h.setParent(c, a);
      h.setParent(d, c);
      // Without descending, only the top-level nodes a and b come out.
      assertEquals(List.of(a, b), all(new NodeTraversal(g, h, NodeStepper.NODES, false)));
      // Descending puts each node's descendants right after it: c and d follow a.
      assertEquals(List.of(a, c, d, b), all(new NodeTraversal(g, h, NodeStepper.NODES, true)));
      // Without a hierarchy, nodes come in plain graph order.
      assertEquals(List.of(a, b, c, d), all(new NodeTraversal(g, NodeStepper.NODES, true)));
      assertEquals(List.of(a, b), all(new ChildStepper(g, h, NodeStepper.NODES)));

      g.createEdge(a, b, new EdgeRealizer());
      g.createEdge(b, b, new EdgeRealizer());
      Edge back = g.createEdge(c, a, new EdgeRealizer());
      // Of the three edges, only c to a is reported; the self-loop on b is not.
      assertEquals(List.of(back), new EdgeSearch().backEdges(g));
      // The EDGES stepper yields all three edges, the self-loop included.
      assertEquals(3, all(new NodeTraversal(g, NodeStepper.EDGES, true)).size());
   }
}
