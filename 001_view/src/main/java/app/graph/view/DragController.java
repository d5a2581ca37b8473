package app.graph.view;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

/**
 * Drag source for a node realizer: each drag gesture drags a fresh copy of the template, which is
 * held as the dragged item until the drag ends.
 */
public class DragController implements DragGestureListener {
   private final Graph template;
   private Graph dragged;

   public DragController(Graph template) {
      this.template = template;
   }

   public void dragGestureRecognized(DragGestureEvent event) {
      this.dragged = this.template.createCopy();
      event.startDrag(null, new NodeTransfer(DropSupport.getNodeFlavor()).wrap(this.dragged), new DragEndAdapter(this, this.dragged));
   }

   static Graph getDragged(DragController controller) {
      return controller.dragged;
   }

   static void setDragged(DragController controller, Graph dragged) {
      controller.dragged = dragged;
   }
}
