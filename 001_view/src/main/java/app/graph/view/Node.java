package app.graph.view;

import app.graph.geom.DoublePoint;

/**
 * Canvas view that takes drops: it converts pointer positions to world coordinates, shows
 * drawables above the graph and may place dropped nodes on a grid.
 */
public class Node extends GraphView {
   /**
    * 0 for no grid.
    */
   double gridSpacing;
   /**
    * The unsnapped pointer of the last drop, set only while a grid was in use.
    */
   DoublePoint snapPoint;

   public Node(GraphObject graph) {
      super(graph);
   }

   public void setGridSpacing(double gridSpacing) {
      this.gridSpacing = gridSpacing;
   }

   public double toWorldX(int x) {
      return getViewPoint().getX() + x / getZoom();
   }

   public double toWorldY(int y) {
      return getViewPoint().getY() + y / getZoom();
   }

   public void addDrawable(Renderable drawable) {
      getRenderer().getOverlay().add(drawable);
      updateView();
   }

   public void removeDrawable(Renderable drawable) {
      getRenderer().getOverlay().remove(drawable);
      updateView();
   }
}
