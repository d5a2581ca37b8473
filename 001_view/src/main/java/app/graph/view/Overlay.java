package app.graph.view;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawables painted above the graph, in the order they were added.
 */
public final class Overlay {
   private final List drawables = new ArrayList();

   public void add(Renderable drawable) {
      this.drawables.add(drawable);
   }

   public void remove(Renderable drawable) {
      this.drawables.remove(drawable);
   }

   public void paint(Graphics2D g) {
      for(Object drawable : this.drawables) {
         ((Renderable) drawable).paint(g);
      }
   }
}
