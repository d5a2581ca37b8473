package app.graph.view;

import app.graph.model.Vertex;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Half-transparent picture of the nodes being dragged, held in a graph of its own.
 */
final class DragPreview implements Renderable {
   final GraphObject graph = new GraphObject();
   private final CanvasRenderer renderer = new CanvasRenderer();

   /**
    * The tracker argument is unused; it names the drag this preview belongs to.
    */
   DragPreview(DragTracker tracker) {
   }

   public void paint(Graphics2D g) {
      Composite old = g.getComposite();
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
      this.renderer.paint(g, this.graph);
      g.setComposite(old);
   }

   public Rectangle getBounds() {
      Rectangle2D box = new Rectangle2D.Double(0.0D, 0.0D, -1.0D, -1.0D);
      for(Object node : this.graph.nodes()) {
         Graph r = this.graph.getRealizer((Vertex) node);
         Rectangle2D b = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
         if(box.getWidth() < 0.0D) {
            box = b;
         } else {
            box.add(b);
         }
      }
      return box.getBounds();
   }
}
