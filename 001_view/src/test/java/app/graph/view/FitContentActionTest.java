/*
 * Tests the fit-content action as a toggle. The first call fits the content, and the second brings
 * back the zoom and view point from before. A zoom change made while fitted makes the next call
 * fit again instead of restoring.
 */
package app.graph.view;

import org.junit.jupiter.api.Test;

import java.awt.geom.Point2D;
import javax.swing.Action;

import static org.junit.jupiter.api.Assertions.*;

class FitContentActionTest {
   @Test
   void fitsRestoresAndResetsOnOutsideChange() {
      GraphObject graph = new GraphObject();
      graph.createNode(new Graph(0, 0, 100, 100));
      graph.createNode(new Graph(300, 0, 100, 100));
      GraphView view = new GraphView(graph);
      view.getCanvasComponent().setSize(210, 400);
      view.setZoomAndViewPoint(1.5, new Point2D.Double(7, 8), false);
      Action toggle = new NavigationComponent(view).getFitContentAction();

      toggle.actionPerformed(null);
      // The content spans 400 units across; at 0.5 it takes 200 of the 210 pixels.
      assertEquals(0.5, view.getZoom(), 1e-9);
      toggle.actionPerformed(null);
      assertEquals(1.5, view.getZoom(), 1e-9);
      assertEquals(new Point2D.Double(7, 8), view.getViewPoint());

      toggle.actionPerformed(null);
      // This zoom change comes from outside the action, so the next toggle fits.
      view.setZoomAndViewPoint(2.0, new Point2D.Double(1, 1), false);
      toggle.actionPerformed(null);
      assertEquals(0.5, view.getZoom(), 1e-9);
   }
}
