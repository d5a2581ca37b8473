package app.graph.view;

import java.awt.Color;
import java.awt.Stroke;
import javax.swing.SwingConstants;

/**
 * Display settings of one node realizer. A disabled view is not painted; the primary style is the
 * fill that replaces the realizer's own, the secondary style the border stroke. Alignment
 * (SwingConstants LEFT, CENTER or RIGHT) places the node label; orientation is only kept.
 */
public class NodeView {
   private final Graph realizer;
   private boolean enabled = true;
   private Color primaryStyle;
   private Stroke secondaryStyle;
   private int alignment = SwingConstants.CENTER;
   private int orientation = SwingConstants.HORIZONTAL;

   public NodeView(Graph realizer) {
      this.realizer = realizer;
   }

   public Graph getRealizer() {
      return this.realizer;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void apply(boolean enabled) {
      this.enabled = enabled;
   }

   public Color getPrimaryStyle() {
      return this.primaryStyle;
   }

   public void apply(Color primaryStyle) {
      this.primaryStyle = primaryStyle;
   }

   public Stroke getSecondaryStyle() {
      return this.secondaryStyle;
   }

   public void apply(Stroke secondaryStyle) {
      this.secondaryStyle = secondaryStyle;
   }

   public int getAlignment() {
      return this.alignment;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public int getOrientation() {
      return this.orientation;
   }

   public void setOrientation(int orientation) {
      this.orientation = orientation;
   }
}
