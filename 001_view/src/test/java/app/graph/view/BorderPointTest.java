/*
 * Checks where edges meet node borders. The first test uses the PointCalculator that GraphObject
 * gives for an edge end. The second test clips a DefaultPathCalculator path to both end nodes
 * through PathCalculatorWrapper.
 */
package app.graph.view;

import U.base.Edge;
import U.geom.Position;
import U.layout.PointCalculator;
import org.junit.jupiter.api.Test;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import static org.junit.jupiter.api.Assertions.*;

class BorderPointTest {
   @Test
   void borderPointOfEdgeEnd() {
      GraphObject graph = new GraphObject();
      Graph node = new Graph(100, 100, 40, 30);
      Edge edge = graph.createEdge(graph.createNode(node), graph.createNode(new Graph()), new EdgeRealizer());
      PointCalculator calc = graph.createPointCalculator(edge, true);
      // Walking in direction (-1,0) from offset (60,15), the first border reached is the right
      // side, x = 40, of the 40 by 30 box, at the same y.
      Position hit = calc.calculate(node, 60, 15, -1, 0);
      assertEquals(40, hit.getX(), 1e-6);
      assertEquals(15, hit.getY(), 1e-6);
      // Offset (10,10) lies inside the 40 by 30 box, so no border point is returned.
      assertNull(calc.calculate(node, 10, 10, -1, 0), "offset inside");
      // walking away finds nothing; the fallback cuts the line from the corner to (160,115)
      Position fallback = calc.calculate(node, 60, 15, 1, 0);
      assertEquals(40, fallback.getX(), 1e-6);
      assertEquals(10, fallback.getY(), 1e-6);
   }

   @Test
   void wrapperClipsPathAndNeedsInner() {
      GraphObject graph = new GraphObject();
      EdgeRealizer er = new EdgeRealizer();
      graph.createEdge(graph.createNode(new Graph(0, 0, 40, 30)), graph.createNode(new Graph(100, 0, 40, 30)), er);
      PathCalculatorWrapper wrapper = new PathCalculatorWrapper(new DefaultPathCalculator());
      GeneralPath path = new GeneralPath();
      wrapper.calculate(er, er, path, new Point2D.Double(20, 15), new Point2D.Double(120, 15));
      // The path starts at (40,15), on the source node's right border, not at the center (20,15)
      // that was passed in.
      assertEquals(new Point2D.Double(40, 15), PathHelper.points(path).get(0));
      // It ends at (100,15), on the target node's left border.
      assertEquals(new Point2D.Double(100, 15), path.getCurrentPoint());
      wrapper.setInner(null);
      // With no inner calculator left, calculate throws IllegalStateException.
      assertThrows(IllegalStateException.class, () -> wrapper.calculate(er, er, path, new Point2D.Double(), new Point2D.Double()));
   }
}
