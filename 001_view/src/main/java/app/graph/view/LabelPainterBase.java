package app.graph.view;

import app.graph.geom.Bounds;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Paints one label at a time in its frame; subclasses choose which parts.
 */
abstract class LabelPainterBase {
   LabelItem label;

   final void paint(Graphics2D g, LabelItem label) {
      this.label = label;
      paintLabel(g);
   }

   abstract void paintLabel(Graphics2D g2d);

   /**
    * The text, centered in the frame.
    */
   void paintDefault(Graphics2D g) {
      Bounds frame = this.label.getFrame();
      g.setFont(this.label.font);
      g.setColor(this.label.textColor);
      FontMetrics metrics = g.getFontMetrics();
      float tx = (float) (frame.getCenterX() - metrics.stringWidth(this.label.text) / 2.0D);
      float ty = (float) (frame.getCenterY() + (metrics.getAscent() - metrics.getDescent()) / 2.0D);
      g.drawString(this.label.text, tx, ty);
   }

   /**
    * The text with its frame drawn in the text color.
    */
   void paintFramed(Graphics2D g) {
      paintDefault(g);
      g.draw(box());
   }

   /**
    * The background fill with the text on it.
    */
   void paintFilled(Graphics2D g) {
      g.setColor(this.label.backgroundColor);
      g.fill(box());
      paintDefault(g);
   }

   /**
    * The frame alone, in the line color.
    */
   void paintOutlined(Graphics2D g) {
      g.setColor(this.label.lineColor);
      g.draw(box());
   }

   private Rectangle2D box() {
      Bounds frame = this.label.getFrame();
      return new Rectangle2D.Double(frame.x, frame.y, frame.width, frame.height);
   }
}
