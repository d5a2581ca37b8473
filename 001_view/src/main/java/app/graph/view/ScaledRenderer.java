/*
 * Paints a graph through CanvasRenderer with the Graphics2D transform scaled by the factors of a
 * UnitScale built from this renderer and the stored scale.
 */
package app.graph.view;

import app.graph.util.Scale;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Renderer that paints the graph scaled by the given factors.
 */
class ScaledRenderer extends CanvasRenderer {
   private final Scale scale;

   ScaledRenderer(Scale scale) {
      this.scale = scale;
   }

   public void paint(Graphics2D g, GraphObject graph) {
      Scale s = new UnitScale(this, this.scale);
      AffineTransform old = g.getTransform();
      g.scale(s.getX(), s.getY());
      super.paint(g, graph);
      // Puts the earlier transform back, so later painting on g is not scaled.
      g.setTransform(old);
   }
}
