package app.graph.view;

import java.awt.geom.Line2D;

/**
 * Receives the lines of a drawing, to paint them or to measure them.
 */
interface LineDrawer {
   void draw(Line2D line);
}
