/*
 * Label layout for node labels: after the default handler has sized the label, its content size
 * may grow to match the owning graph's width, height or both, as chosen by sizePolicy. Labels that
 * are not node labels are left unchanged.
 */
package app.graph.view;

import java.awt.font.FontRenderContext;

final class TextBoundsAdjuster implements LabelLayoutHandler {
   public void adjustBounds(LabelItem text, FontRenderContext ctx) {
      boolean controlFlag = Graph.controlFlag;
      if(text instanceof NodeLabelItem) {
         NodeLabelItem label = (NodeLabelItem)text;
         LabelHandlers.defaultHandler.adjustBounds(text, ctx);
         // The default handler has just recomputed the bounds, so they are marked valid again
         // before any resizing.
         label.boundsInvalid = false;
         double height = label.contentHeight;
         double width = label.contentWidth;
         // Policy 1 widens to the owner's width, 2 raises the height, 3 does both, and 4 keeps the
         // content size. For example, content 40x12 with an owner of 30x20 under policy 3 becomes
         // 40x20. A null owner keeps the size.
         switch(label.sizePolicy) {
         case 4:
            if(!controlFlag) {
               break;
            }
         case 2:
            Graph heightSource = label.getOwner();
            if(heightSource == null) {
               break;
            }

            // Math.max only ever grows a dimension, so content larger than the owner keeps its
            // size.
            height = Math.max(height, heightSource.getHeight());
            if(!controlFlag) {
               break;
            }
         case 3:
            Graph sizeSource = label.getOwner();
            if(sizeSource == null) {
               break;
            }

            width = Math.max(width, sizeSource.getWidth());
            height = Math.max(height, sizeSource.getHeight());
            if(!controlFlag) {
               break;
            }
         case 1:
            Graph widthSource = label.getOwner();
            if(widthSource != null) {
               width = Math.max(width, widthSource.getWidth());
            }
         }

         // The size is written back even when no policy applied, which stores the values computed
         // by the default handler.
         label.setContentSize(width, height);
      }

   }

   public boolean containsPoint(LabelItem text, double x, double y) {
      return text.getFrame().contains(x, y, true);
   }
}
