/*
 * Converts an AWT Rectangle2D into a Bounds with the same corner and size.
 */
package app.graph.util;

import app.graph.geom.Bounds;

import java.awt.geom.Rectangle2D;

public final class GeomUtil {
   private GeomUtil() {
   }

   public static Bounds toRect(Rectangle2D r) {
      return new Bounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
   }
}
