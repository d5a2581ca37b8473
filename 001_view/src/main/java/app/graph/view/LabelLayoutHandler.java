package app.graph.view;

import java.awt.font.FontRenderContext;

/**
 * Measures labels and answers hit tests on them.
 */
interface LabelLayoutHandler {
   void adjustBounds(LabelItem text, FontRenderContext ctx);

   boolean containsPoint(LabelItem text, double x, double y);
}
