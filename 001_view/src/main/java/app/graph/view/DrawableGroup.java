/*
 * Tracks the combined area of a set of drawables and repaints the canvas component over both their
 * current area and the area from the last refresh, so moved drawables leave no trail. Call refresh
 * after each change.
 */
package app.graph.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawables that move together on a canvas. refresh repaints where they are now and where they
 * were at the previous refresh.
 */
final class DrawableGroup {
   private final Node canvas;
   private final List drawables = new ArrayList();
   private Rectangle lastArea;

   DrawableGroup(Node canvas) {
      this.canvas = canvas;
   }

   void add(Renderable drawable) {
      this.drawables.add(drawable);
   }

   void refresh() {
      Rectangle area = null;
      for(Object drawable : this.drawables) {
         Rectangle b = ((Renderable) drawable).getBounds();
         // A negative width or height marks a drawable with nothing to show, which is skipped.
         if(b.width >= 0 && b.height >= 0) {
            area = area == null ? b : area.union(b);
         }
      }
      // If there is no area now and none before, dirty stays null and nothing is repainted.
      Rectangle dirty = area == null ? this.lastArea : this.lastArea == null ? area : area.union(this.lastArea);
      this.lastArea = area;
      if(dirty != null) {
         double z = this.canvas.getZoom();
         Point2D vp = this.canvas.getViewPoint();
         // World to screen means subtracting the view point and then multiplying by zoom, plus
         // padding: dirty x=10, width=5, view x=0 and zoom 2 give a screen x of 19 and a width of
         // 13.
         this.canvas.getCanvasComponent().repaint((int) Math.floor((dirty.x - vp.getX()) * z) - 1, (int) Math.floor((dirty.y - vp.getY()) * z) - 1, (int) Math.ceil(dirty.width * z) + 3, (int) Math.ceil(dirty.height * z) + 3);
      }
   }
}
