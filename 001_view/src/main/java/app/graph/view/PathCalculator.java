package app.graph.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Lays an edge's path from the source point sp to the target point tp into path, and returns a
 * status byte that callers pass on.
 */
public interface PathCalculator {
   byte calculate(EdgeRealizer er, EdgeLayout layout, GeneralPath path, Point2D sp, Point2D tp);
}
