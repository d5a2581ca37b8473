package app.graph.view;

import app.graph.geom.DoublePoint;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetListener;

/**
 * Lets node realizers be dropped onto a canvas. Install getDropTargetListener on a DropTarget of
 * the canvas component. Drops show a preview copy while dragging; the drop indicator and snapping
 * are off until enabled.
 */
public class DropSupport {
   private static final DataFlavor PRIMARY_FLAVOR = new DataFlavor(GraphObject.class, "Graph");
   private static final DataFlavor NODE_FLAVOR = new DataFlavor(Graph.class, "Node realizer");

   public boolean previewEnabled = true;
   public boolean snappingEnabled;
   public boolean indicatorEnabled;

   private final SnapContext snapContext = new SnapContext();
   private final NodeTransfer primaryTransfer = new NodeTransfer(PRIMARY_FLAVOR);
   private final NodeTransfer nodeTransfer = new NodeTransfer(NODE_FLAVOR);
   private DropTargetListener activeListener;
   private final DropDispatcher dispatcher;

   public DropSupport(Node canvas) {
      this.dispatcher = new DropDispatcher(this, null);
      this.dispatcher.registerListener(NODE_FLAVOR, new DragTracker(this, canvas));
   }

   public DropTargetListener getDropTargetListener() {
      return this.dispatcher;
   }

   public boolean isIndicatorEnabled() {
      return this.indicatorEnabled;
   }

   DropIndicatorSupport createIndicatorSupport() {
      return new DropIndicatorSupport(this);
   }

   /**
    * Adds a copy of the realizer centered at (x, y). On a grid, the center goes to the grid point
    * nearest the pointer of the drop.
    */
   public boolean dropNode(Node canvas, Graph realizer, double x, double y) {
      Graph copy = realizer.createCopy();
      if(usesGrid(canvas) && canvas.snapPoint != null) {
         x = Math.round(canvas.snapPoint.x / canvas.gridSpacing) * canvas.gridSpacing;
         y = Math.round(canvas.snapPoint.y / canvas.gridSpacing) * canvas.gridSpacing;
      }
      copy.setCenter(x, y);
      canvas.getGraph().createNode(copy);
      return true;
   }

   public void dropCompleted(Node canvas) {
      canvas.updateView();
   }

   static SnapContext getSnapContext(DropSupport support) {
      return support.snapContext;
   }

   static NodeTransfer getNodeTransfer(DropSupport support) {
      return support.nodeTransfer;
   }

   static NodeTransfer getPrimaryTransfer(DropSupport support) {
      return support.primaryTransfer;
   }

   static DataFlavor getPrimaryFlavor() {
      return PRIMARY_FLAVOR;
   }

   static DataFlavor getNodeFlavor() {
      return NODE_FLAVOR;
   }

   static DropTargetListener getActiveListener(DropSupport support) {
      return support.activeListener;
   }

   static void setActiveListener(DropSupport support, DropTargetListener listener) {
      support.activeListener = listener;
   }

   static boolean usesGrid(Node canvas) {
      return canvas.gridSpacing > 0.0D;
   }

   static void setSnapPoint(Node canvas, DoublePoint point) {
      canvas.snapPoint = point;
   }
}
