/*
 * Paints a GraphObject in three passes: each edge's path, then its bend crosses and label unless
 * the CONTENT_HINT is SKETCH; then each node's body and label; then the overlay, so nodes cover
 * edges and the overlay covers everything. The valid flag links invalidate and paint. After
 * invalidate, the next paint marks each node label's bounds as stale, so measure runs the label's
 * layout handler again against the graphics' font render context before the label is drawn.
 */
package app.graph.view;

import U.base.Edge;
import app.graph.model.Vertex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import javax.swing.JComponent;

/**
 * Paints a graph in world coordinates: edges with their bend crosses and labels first, then nodes,
 * then the overlay.
 */
public class CanvasRenderer {
   /**
    * Rendering hint key; its values are ContentHintValue.FULL and SKETCH.
    */
   public static final RenderingHints.Key CONTENT_HINT = new ContentHintKey();

   private static final Stroke DEFAULT_STROKE = new BasicStroke(1.0F);

   private final Overlay overlay = new Overlay();
   /**
    * LabelItem.style indexes this array, so a style outside 0 to 2 makes paintLabel throw
    * ArrayIndexOutOfBoundsException.
    */
   private final LabelPainterBase[] labelPainters = new LabelPainterBase[]{new LabelPainterA(), new LabelPainterB(), new LabelPainterC()};
   private boolean valid;
   /**
    * Repainted on invalidate when set.
    */
   JComponent target;

   public Overlay getOverlay() {
      return this.overlay;
   }

   /**
    * Labels are measured again on the next paint.
    */
   public void invalidate() {
      this.valid = false;
      if(this.target != null) {
         this.target.repaint();
      }
   }

   public void paint(Graphics2D g, GraphObject graph) {
      // Only node labels are flagged here; an edge label is measured again only when its own
      // boundsInvalid is set.
      if(!this.valid) {
         for(Object node : graph.nodes()) {
            NodeLabelItem label = graph.getRealizer((Vertex) node).label;
            if(label != null) {
               label.boundsInvalid = true;
            }
         }
         this.valid = true;
      }
      for(Object edge : graph.edges()) {
         paintEdge(g, graph.getRealizer((Edge) edge));
      }
      paintNodes(g, graph);
      this.overlay.paint(g);
   }

   void paintNodes(Graphics2D g, GraphObject graph) {
      for(Object node : graph.nodes()) {
         paintGraph(g, graph.getRealizer((Vertex) node));
      }
   }

   void paintEdge(Graphics2D g, EdgeRealizer realizer) {
      // The path is computed again on every paint, so moved nodes or bends show without a separate
      // update.
      realizer.calcPath();
      g.setColor(realizer.getColor());
      g.setStroke(DEFAULT_STROKE);
      g.draw(realizer.getPath());
      if(isSketch(g)) {
         return;
      }
      realizer.getBendHandler().paintBends(g, realizer);
      LabelItem label = realizer.label;
      if(label != null) {
         // Measured before placing, because the position uses contentWidth and contentHeight.
         measure(g, label);
         // The label sits on the middle of the path's middle segment.
         List points = PathHelper.points(realizer.getPath());
         // The segment is chosen by point count: with 5 points i=2, so points 2 and 3 are used;
         // with 2 points i=0; with one point, a and b are the same.
         int i = (points.size() - 1) / 2;
         Point2D a = (Point2D) points.get(i);
         Point2D b = (Point2D) points.get(Math.min(i + 1, points.size() - 1));
         // Centers the label box on the segment's midpoint: a=(0,0), b=(100,0) and a width of 20
         // give x=40.
         label.x = (a.getX() + b.getX() - label.contentWidth) / 2.0D;
         label.y = (a.getY() + b.getY() - label.contentHeight) / 2.0D;
         paintLabel(g, label);
      }
   }

   public void paintGraph(Graphics2D g, Graph realizer) {
      paintNode(g, realizer.getView());
   }

   public void paintNode(Graphics2D g, NodeView view) {
      paintBody(g, view);
      if(view.isEnabled() && !isSketch(g)) {
         paintLabel(g, view.getRealizer().label);
      }
   }

   /**
    * A second fill color gives a top-to-bottom gradient, painted one unit row at a time.
    */
   void paintBody(Graphics2D g, NodeView view) {
      if(!view.isEnabled()) {
         return;
      }
      Graph r = view.getRealizer();
      Rectangle2D box = new Rectangle2D.Double(r.x, r.y, r.width, r.height);
      // A primary style color replaces both fill colors and turns off the gradient; a null plain
      // fill leaves the body unfilled but still draws the outline.
      if(view.getPrimaryStyle() != null || r.fillColor2 == null) {
         Color fill = view.getPrimaryStyle() != null ? view.getPrimaryStyle() : r.fillColor;
         if(fill != null) {
            g.setColor(fill);
            g.fill(box);
         }
      } else {
         ColorGradient gradient = ColorGradient.of(r.fillColor, r.fillColor2);
         // One row per unit of height, rounded up: a height of 30.5 gives 31 rows, the last one
         // 0.5 high, with the color fraction going from 0 to 1.
         int rows = Math.max(1, (int) Math.ceil(r.height));
         for(int i = 0; i < rows; i++) {
            g.setColor(gradient.interpolate(rows > 1 ? (double) i / (rows - 1) : 0.0D));
            g.fill(new Rectangle2D.Double(r.x, r.y + i, r.width, Math.min(1.0D, r.height - i)));
         }
      }
      g.setColor(r.lineColor);
      g.setStroke(view.getSecondaryStyle() != null ? view.getSecondaryStyle() : DEFAULT_STROKE);
      g.draw(box);
      // Resets to the one-unit stroke so a custom secondary stroke does not carry into later
      // painting.
      g.setStroke(DEFAULT_STROKE);
   }

   /**
    * The label's style picks painter A, B or C.
    */
   void paintLabel(Graphics2D g, LabelItem label) {
      if(label == null) {
         return;
      }
      measure(g, label);
      this.labelPainters[label.style].paint(g, label);
   }

   private static void measure(Graphics2D g, LabelItem label) {
      if(label.boundsInvalid) {
         label.getLayoutHandler().adjustBounds(label, g.getFontRenderContext());
      }
   }

   static boolean isSketch(Graphics2D g) {
      // No hint at all, like FULL, counts as full painting.
      return g.getRenderingHint(CONTENT_HINT) == ContentHintValue.SKETCH;
   }
}
