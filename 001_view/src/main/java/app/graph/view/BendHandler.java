package app.graph.view;

import java.awt.Graphics2D;

/**
 * Paints the bends of an edge.
 */
public interface BendHandler {
   void paintBends(Graphics2D g, EdgeRealizer er);
}
