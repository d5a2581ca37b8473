/*
 * Adapts a CanvasRenderer to the PaintHandler interface by passing every call straight to it; edge
 * painting goes to the renderer's paintGraph.
 */
package app.graph.view;

import java.awt.Graphics2D;

final class CanvasPainter implements PaintHandler {
   private final CanvasRenderer renderer;

   private CanvasPainter(CanvasRenderer renderer) {
      this.renderer = renderer;
   }

   public Overlay getOverlay() {
      return this.renderer.getOverlay();
   }

   public void paintNode(Graphics2D graphics, NodeView view) {
      this.renderer.paintNode(graphics, view);
   }

   public void paintEdge(Graphics2D graphics, Graph edge) {
      this.renderer.paintGraph(graphics, edge);
   }

   /**
    * Package-level constructor; the access argument is ignored and only tells this overload apart
    * from the private one.
    */
   CanvasPainter(CanvasRenderer renderer, CanvasRendererAccess access) {
      this(renderer);
   }
}
