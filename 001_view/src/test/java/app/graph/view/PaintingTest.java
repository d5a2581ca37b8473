/*
 * Paints a small graph into a white 300 by 150 image with CanvasRenderer, with and without a
 * content hint, and checks pixels. Under the SKETCH hint the cross and the label are missing.
 * Further checks cover segment bounds, color interpolation and the hint key.
 */
package app.graph.view;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.*;

class PaintingTest {
   /**
    * Fills the image white first, so unpainted pixels read as white.
    */
   private static BufferedImage paint(GraphObject graph, Object hint) {
      BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 300, 150);
      if(hint != null) {
         // The hint is set only when given; with null the renderer's default applies.
         g.setRenderingHint(CanvasRenderer.CONTENT_HINT, hint);
      }
      new CanvasRenderer().paint(g, graph);
      return image;
   }

   /**
    * Counts pixels in the half-open box x0..x1, y0..y1 whose masked color is below the threshold.
    * The mask drops the red byte, so pure red also counts.
    */
   private static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
      int n = 0;
      for(int x = x0; x < x1; x++) {
         for(int y = y0; y < y1; y++) {
            n += (image.getRGB(x, y) & 0xffff) < 0x5050 ? 1 : 0;
         }
      }
      return n;
   }

   @Test
   void paintsNodesEdgesCrossesAndLabels() {
      GraphObject graph = new GraphObject();
      Graph a = new Graph(10, 10, 60, 30);
      a.setFillColor(Color.GREEN);
      a.setLabelText("AB");
      EdgeRealizer edge = new EdgeRealizer();
      edge.setLineColor(Color.RED);
      edge.addBend(135, 100);
      graph.createEdge(graph.createNode(a), graph.createNode(new Graph(200, 10, 60, 30)), edge);

      BufferedImage full = paint(graph, null);
      // (12,12) lies inside node a, which covers 10..70 by 10..40, so it shows the green fill.
      assertEquals(Color.GREEN.getRGB(), full.getRGB(12, 12));
      assertEquals(Color.RED.getRGB(), full.getRGB(133, 102), "cross below the bend, off the path");
      // The box lies around node a's center (40,25), where its label text is drawn.
      assertTrue(darkPixels(full, 30, 15, 50, 35) > 5, "label text");

      BufferedImage sketch = paint(graph, ContentHintValue.SKETCH);
      assertEquals(Color.WHITE.getRGB(), sketch.getRGB(133, 102));
      assertEquals(0, darkPixels(sketch, 30, 15, 50, 35));
   }

   @Test
   void segmentBoundsGradientAndHintKey() {
      // The bounds of the 30-unit segment run from -12 to 42 in x and from -2 to 2 in y.
      assertEquals(new Rectangle(-12, -2, 54, 4), new ArrowEdgePainter(0, 0, 30, 0).getBounds());
      // Halfway between reds 200 and 100 gives 150.
      assertEquals(150, ColorGradient.of(new Color(200, 0, 0), new Color(100, 0, 0)).interpolate(0.5).getRed());
      assertTrue(CanvasRenderer.CONTENT_HINT.isCompatibleValue(ContentHintValue.FULL));
      // Building a ContentHintKey directly throws IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, ContentHintKey::new);
   }
}
