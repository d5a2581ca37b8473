package app.graph.view;

import U.geom.Position;
import app.graph.geom.Bounds;
import app.graph.geom.DoublePoint;
import app.graph.model.Vertex;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Snaps a moving box so its center lines up with the center of another node of the bound canvas,
 * horizontally and vertically, when that center is closer than TOLERANCE. Each snap shows a guide
 * from the other node's center to the snapped center.
 */
final class SnapContext {
   static final double TOLERANCE = 8.0D;

   private Node canvas;
   private DoublePoint start;
   private Bounds moving;
   private Collection moved = Collections.EMPTY_LIST;
   private final List guides = new ArrayList();
   private final Renderable drawable = new Renderable() {
      public void paint(Graphics2D g) {
         for(Object guide : SnapContext.this.guides) {
            ((ArrowEdgePainter) guide).paint(g);
         }
      }

      public Rectangle getBounds() {
         Rectangle area = new Rectangle(0, 0, -1, -1);
         for(Object guide : SnapContext.this.guides) {
            Rectangle b = ((ArrowEdgePainter) guide).getBounds();
            area = area.width < 0 ? b : area.union(b);
         }
         return area;
      }
   };

   Renderable getDrawable() {
      return this.drawable;
   }

   void bind(Node canvas) {
      this.canvas = canvas;
   }

   /**
    * start is the pointer where the move began and bounds the moving box at that time. Nodes in
    * movedNodes are not snapped to; edges and other items play no part here.
    */
   void begin(DoublePoint start, List movedNodes, List movedEdges, Set ignored, Bounds bounds) {
      this.start = start;
      this.moving = bounds;
      this.moved = movedNodes;
      this.guides.clear();
   }

   /**
    * Outside begin/end, or unbound, the point comes back unchanged.
    */
   DoublePoint snap(DoublePoint pointer) {
      this.guides.clear();
      if(this.moving == null || this.canvas == null) {
         return pointer;
      }
      double cx = this.moving.getCenterX() + pointer.x - this.start.x;
      double cy = this.moving.getCenterY() + pointer.y - this.start.y;
      GraphObject graph = this.canvas.getGraph();
      Graph alongX = null;
      Graph alongY = null;
      double dx = TOLERANCE;
      double dy = TOLERANCE;
      for(Object node : graph.nodes()) {
         if(this.moved.contains(node)) {
            continue;
         }
         Graph r = graph.getRealizer((Vertex) node);
         if(Math.abs(r.getCenterX() - cx) < Math.abs(dx)) {
            dx = r.getCenterX() - cx;
            alongX = r;
         }
         if(Math.abs(r.getCenterY() - cy) < Math.abs(dy)) {
            dy = r.getCenterY() - cy;
            alongY = r;
         }
      }
      dx = alongX != null ? dx : 0.0D;
      dy = alongY != null ? dy : 0.0D;
      if(alongX != null) {
         this.guides.add(guide(alongX, cx + dx, cy + dy));
      }
      if(alongY != null) {
         this.guides.add(guide(alongY, cx + dx, cy + dy));
      }
      return new DoublePoint(pointer.x + dx, pointer.y + dy);
   }

   private static ArrowEdgePainter guide(Graph to, double x, double y) {
      ArrowEdgePainter guide = new ArrowEdgePainter(to.getCenterX(), to.getCenterY(), x, y);
      guide.addBend(new Position(to.getCenterX(), to.getCenterY()));
      guide.addBend(new Position(x, y));
      return guide;
   }

   void end() {
      this.moving = null;
      this.moved = Collections.EMPTY_LIST;
      this.guides.clear();
   }
}
