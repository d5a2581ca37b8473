package app.graph.view;

import app.graph.geom.Bounds;

import javax.swing.SwingConstants;

/**
 * Label of a node, placed inside its owner by the owner view's alignment and centered vertically.
 * The size policy (1 width, 2 height, 3 both) lets it grow to the owner's size.
 */
public class NodeLabelItem extends LabelItem {
   private final Graph owner;
   int sizePolicy;

   NodeLabelItem(Graph owner, String text) {
      super(text);
      this.owner = owner;
   }

   public Graph getOwner() {
      return this.owner;
   }

   public void setSizePolicy(int sizePolicy) {
      this.sizePolicy = sizePolicy;
      this.boundsInvalid = true;
   }

   Bounds getFrame() {
      int alignment = this.owner.getView().getAlignment();
      double left = alignment == SwingConstants.LEFT ? this.owner.getX()
         : alignment == SwingConstants.RIGHT ? this.owner.getX() + this.owner.getWidth() - this.contentWidth
         : this.owner.getCenterX() - this.contentWidth / 2.0D;
      return new Bounds(left, this.owner.getCenterY() - this.contentHeight / 2.0D, this.contentWidth, this.contentHeight);
   }

   LabelLayoutHandler getLayoutHandler() {
      return LabelHandlers.nodeHandler;
   }
}
