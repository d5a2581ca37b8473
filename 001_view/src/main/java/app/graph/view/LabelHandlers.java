package app.graph.view;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * The shared label handlers. The default one sizes a label to its text plus an inset on each side.
 */
final class LabelHandlers {
   static final double INSET = 2.0D;

   static final LabelLayoutHandler defaultHandler = new LabelLayoutHandler() {
      public void adjustBounds(LabelItem text, FontRenderContext ctx) {
         Rectangle2D r = text.font.getStringBounds(text.text, ctx);
         text.setContentSize(r.getWidth() + 2.0D * INSET, r.getHeight() + 2.0D * INSET);
         text.boundsInvalid = false;
      }

      public boolean containsPoint(LabelItem text, double x, double y) {
         return text.getFrame().contains(x, y, true);
      }
   };

   static final LabelLayoutHandler nodeHandler = new TextBoundsAdjuster();

   private LabelHandlers() {
   }
}
