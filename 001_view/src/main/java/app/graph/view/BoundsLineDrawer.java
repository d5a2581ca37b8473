package app.graph.view;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Grows a rectangle to hold every line. A rectangle of negative size counts as empty, so the first
 * line replaces it.
 */
final class BoundsLineDrawer implements LineDrawer {
   private final Rectangle2D bounds;

   /**
    * The painter argument is unused; it names whose lines are measured.
    */
   BoundsLineDrawer(ArrowEdgePainter painter, Rectangle2D bounds) {
      this.bounds = bounds;
   }

   public void draw(Line2D line) {
      if(this.bounds.getWidth() < 0.0D || this.bounds.getHeight() < 0.0D) {
         this.bounds.setFrameFromDiagonal(line.getP1(), line.getP2());
      } else {
         this.bounds.add(line.getBounds2D());
      }
   }
}
