/*
 * createIndicator returns an empty Indicator, and each updateIndicator call gives it a new
 * ArrowEdgePainter holding the single point (x, y). isEnabled reads the owner's flag each time it
 * is called.
 */
package app.graph.view;

import U.geom.Position;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Shows a cross where a drop would land, while the owner's indicator is enabled.
 */
class DropIndicatorSupport {
   private final DropSupport owner;

   DropIndicatorSupport(DropSupport owner) {
      this.owner = owner;
   }

   boolean isEnabled() {
      return this.owner.isIndicatorEnabled();
   }

   Renderable createIndicator() {
      return new Indicator();
   }

   void updateIndicator(Node canvas, double x, double y, Renderable indicator) {
      ArrowEdgePainter cross = new ArrowEdgePainter();
      cross.addBend(new Position(x, y));
      ((Indicator) indicator).cross = cross;
   }

   static final class Indicator implements Renderable {
      ArrowEdgePainter cross;

      public void paint(Graphics2D g) {
         if(this.cross != null) {
            this.cross.paint(g);
         }
      }

      public Rectangle getBounds() {
         // With no cross yet, the bounds have negative size, which DrawableGroup.refresh skips as
         // empty.
         return this.cross != null ? this.cross.getBounds() : new Rectangle(0, 0, -1, -1);
      }
   }
}
