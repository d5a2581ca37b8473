/*
 * Painting callbacks for nodes and edges, plus access to an overlay.
 */
package app.graph.view;

import java.awt.Graphics2D;

interface PaintHandler {
   Overlay getOverlay();

   void paintNode(Graphics2D graphics, NodeView view);

   void paintEdge(Graphics2D graphics, Graph edge);
}
