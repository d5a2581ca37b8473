package app.graph.view;

import U.base.Edge;
import app.graph.model.Vertex;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

/**
 * Shows a graph on a canvas component at a zoom, with the view point as the world point at the
 * canvas' top left corner. Zoom and view point changes fire "Zoom" and "ViewPoint" property
 * changes on the canvas component.
 */
public class GraphView {
   private static final double MARGIN = 10.0D;

   private final GraphObject graph;
   private final ViewCanvas canvas = new ViewCanvas();
   private final CanvasRenderer renderer = new LayerPainter();
   private double zoom = 1.0D;
   private final Point2D.Double viewPoint = new Point2D.Double();

   public GraphView(GraphObject graph) {
      this.graph = graph;
      this.renderer.target = this.canvas;
   }

   public GraphObject getGraph() {
      return this.graph;
   }

   public JComponent getCanvasComponent() {
      return this.canvas;
   }

   public CanvasRenderer getRenderer() {
      return this.renderer;
   }

   public double getZoom() {
      return this.zoom;
   }

   /**
    * A copy; changing it does not move the view.
    */
   public Point2D getViewPoint() {
      return new Point2D.Double(this.viewPoint.x, this.viewPoint.y);
   }

   /**
    * The change applies at once; this view does not animate.
    */
   public void setZoomAndViewPoint(double zoom, Point2D viewPoint, boolean animate) {
      double oldZoom = this.zoom;
      Point2D oldViewPoint = getViewPoint();
      this.zoom = zoom;
      this.viewPoint.setLocation(viewPoint);
      this.canvas.firePropertyChange("Zoom", oldZoom, zoom);
      this.canvas.fire("ViewPoint", oldViewPoint, getViewPoint());
   }

   /**
    * Zooms so that all nodes and edge paths, with a margin, fill the canvas, and centers them. An
    * empty graph leaves the view as it is.
    */
   public void fitContent(boolean animate) {
      Rectangle2D box = null;
      for(Object node : this.graph.nodes()) {
         Graph r = this.graph.getRealizer((Vertex) node);
         box = union(box, new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
      }
      for(Object edge : this.graph.edges()) {
         EdgeRealizer er = this.graph.getRealizer((Edge) edge);
         er.calcPath();
         box = union(box, er.getPath().getBounds2D());
      }
      if(box == null) {
         return;
      }
      double w = Math.max(1, this.canvas.getWidth());
      double h = Math.max(1, this.canvas.getHeight());
      double z = Math.min(w / (box.getWidth() + 2.0D * MARGIN), h / (box.getHeight() + 2.0D * MARGIN));
      setZoomAndViewPoint(z, new Point2D.Double(box.getCenterX() - w / z / 2.0D, box.getCenterY() - h / z / 2.0D), animate);
   }

   private static Rectangle2D union(Rectangle2D box, Rectangle2D more) {
      if(box == null) {
         return more;
      }
      box.add(more);
      return box;
   }

   public void updateView() {
      this.canvas.repaint();
   }

   /**
    * Measures the labels again and repaints.
    */
   public void refresh() {
      this.renderer.invalidate();
   }

   final class ViewCanvas extends JComponent {
      void fire(String name, Object oldValue, Object newValue) {
         firePropertyChange(name, oldValue, newValue);
      }

      protected void paintComponent(Graphics g) {
         Graphics2D g2 = (Graphics2D) g.create();
         g2.scale(GraphView.this.zoom, GraphView.this.zoom);
         g2.translate(-GraphView.this.viewPoint.x, -GraphView.this.viewPoint.y);
         GraphView.this.renderer.paint(g2, GraphView.this.graph);
         g2.dispose();
      }
   }
}
