package app.graph.view;

import app.graph.geom.Bounds;

import java.awt.Color;
import java.awt.Font;

/**
 * A text with its place and measured size. The style picks its painter: PLAIN text, FRAMED text or
 * FILLED box with an outline.
 */
public class LabelItem {
   public static final int PLAIN = 0;
   public static final int FRAMED = 1;
   public static final int FILLED = 2;

   final String text;
   Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
   int style;
   Color textColor = Color.BLACK;
   Color backgroundColor = new Color(255, 255, 210);
   Color lineColor = Color.DARK_GRAY;
   double x;
   double y;
   double contentWidth;
   double contentHeight;
   boolean boundsInvalid = true;

   public LabelItem(String text) {
      this.text = text;
   }

   public void setStyle(int style) {
      this.style = style;
   }

   Bounds getFrame() {
      return new Bounds(this.x, this.y, this.contentWidth, this.contentHeight);
   }

   void setContentSize(double width, double height) {
      this.contentWidth = width;
      this.contentHeight = height;
   }

   LabelLayoutHandler getLayoutHandler() {
      return LabelHandlers.defaultHandler;
   }
}
