/*
 * Adapts a LayerPainter to IndexedPaintHandler, passing node and edge painting, along with the
 * layer index, on to paintLayer.
 */
package app.graph.view;

import java.awt.Graphics2D;

final class PaintDelegate implements IndexedPaintHandler {
   private final LayerPainter painter;

   private PaintDelegate(LayerPainter painter) {
      this.painter = painter;
   }

   public void paintNodeAt(Graphics2D graphics2D, int index, NodeView view) {
      this.painter.paintLayer(graphics2D, index, view);
   }

   public void paintEdgeAt(Graphics2D graphics2D, int index, Graph edge) {
      this.painter.paintLayer(graphics2D, index, edge);
   }

   /**
    * Package-level constructor; the access argument is ignored and only tells this overload apart
    * from the private one.
    */
   PaintDelegate(LayerPainter painter, LayerPainterAccess access) {
      this(painter);
   }
}
