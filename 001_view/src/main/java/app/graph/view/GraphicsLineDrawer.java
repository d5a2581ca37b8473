package app.graph.view;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Paints each line with the graphics' current color and stroke.
 */
final class GraphicsLineDrawer implements LineDrawer {
   private final Graphics2D graphics;

   /**
    * The painter argument is unused; it names whose lines are drawn.
    */
   GraphicsLineDrawer(ArrowEdgePainter painter, Graphics2D graphics) {
      this.graphics = graphics;
   }

   public void draw(Line2D line) {
      this.graphics.draw(line);
   }
}
