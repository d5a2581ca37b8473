/*
 * Builds an edge path as a polyline: it moves to the source point, draws a line to each bend in
 * layout order, and ends at the target point.
 */
package app.graph.view;

import U.geom.Position;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Straight segments from sp through every bend to tp. Returns 0.
 */
public class DefaultPathCalculator implements PathCalculator {
   public byte calculate(EdgeRealizer er, EdgeLayout layout, GeneralPath path, Point2D sp, Point2D tp) {
      // Appends to the given path without clearing it; EdgeRealizer.calcPath resets the path
      // before it calls in.
      path.moveTo(sp.getX(), sp.getY());
      for(int i = 0; i < layout.bendCount(); i++) {
         Position bend = layout.getBend(i);
         path.lineTo(bend.getX(), bend.getY());
      }
      path.lineTo(tp.getX(), tp.getY());
      return 0;
   }
}
