package app.graph.view;

import java.awt.Graphics2D;

/**
 * Paints one layer, given by index, of a node view or a node realizer.
 */
interface IndexedPaintHandler {
   void paintNodeAt(Graphics2D graphics, int index, NodeView view);

   void paintEdgeAt(Graphics2D graphics, int index, Graph edge);
}
