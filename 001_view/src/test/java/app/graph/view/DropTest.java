/*
 * Tests dropping and dragging on a canvas. A node dragged in with the node flavor and dropped near
 * an existing node gets its center snapped and is added to the graph. DragEndAdapter clears the
 * dragged graph of its controller only when that graph is its own. The drop target is allocated
 * without its constructor so events can be built headless.
 */
package app.graph.view;

import app.graph.model.Vertex;
import org.junit.jupiter.api.Test;
import sun.misc.Unsafe;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.lang.reflect.Field;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.*;

class DropTest {
   /** Headless AWT builds no DropTarget: allocated without its constructor. */
   static class Target extends DropTarget {
      /**
       * One shared panel, returned as the target's component.
       */
      static final Component COMPONENT = new JPanel();

      public Component getComponent() {
         return COMPONENT;
      }

      /**
       * Exposes the protected createDropTargetContext so the test can build events on it.
       */
      DropTargetContext context() {
         return createDropTargetContext();
      }
   }

   @Test
   void dropSnapsToNodeCenterAndAddsNode() throws Exception {
      // Reads Unsafe's theUnsafe field reflectively to get the instance whose allocateInstance
      // makes the Target.
      Field u = Unsafe.class.getDeclaredField("theUnsafe");
      u.setAccessible(true);
      DropTargetContext ctx = ((Target) ((Unsafe) u.get(null)).allocateInstance(Target.class)).context();
      GraphObject graph = new GraphObject();
      // The existing node is 20 by 20 at (90,90), so its center is (100,100).
      graph.createNode(new Graph(90, 90, 20, 20));
      Node canvas = new Node(graph);
      DropSupport support = new DropSupport(canvas);
      // Snapping is on, so the drop point can be moved onto another node's center.
      support.snappingEnabled = true;
      // The dropped item is a 20 by 20 node wrapped in a transfer of the drop support's node
      // flavor.
      Transferable data = new NodeTransfer(DropSupport.getNodeFlavor()).wrap(new Graph(0, 0, 20, 20));
      DropTargetListener listener = support.getDropTargetListener();
      // The event answers flavor and transferable queries straight from data instead of through
      // the context.
      listener.dragEnter(new DropTargetDragEvent(ctx, new Point(95, 40), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return data.isDataFlavorSupported(flavor);
         }

         public Transferable getTransferable() {
            return data;
         }
      });
      boolean[] completed = {false};
      // The drop lands at (96,60); dropComplete records the reported success so it can be checked
      // after the call.
      listener.drop(new DropTargetDropEvent(ctx, new Point(96, 60), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return data.isDataFlavorSupported(flavor);
         }

         public Transferable getTransferable() {
            return data;
         }

         public void dropComplete(boolean success) {
            completed[0] = success;
         }
      });
      assertTrue(completed[0]);
      // The dropped node is the second node in graph order.
      assertEquals(2, graph.nodes().size());
      Graph dropped = graph.getRealizer((Vertex) graph.nodes().get(1));
      // x snapped from 96 to the other node's center 100; y is 40 from any center and stays
      assertEquals(100.0, dropped.getCenterX(), 1e-9);
      assertEquals(60.0, dropped.getCenterY(), 1e-9);
   }

   @Test
   void dragEndClearsOnlyItsOwnGraph() {
      Graph mine = new Graph();
      DragController controller = new DragController(mine);
      // The controller starts with its own graph marked as dragged.
      DragController.setDragged(controller, mine);
      // A drag ending for another graph leaves the dragged graph in place.
      new DragEndAdapter(controller, new Graph()).dragDropEnd(null);
      assertSame(mine, DragController.getDragged(controller));
      // A drag ending for the controller's own graph clears it.
      new DragEndAdapter(controller, mine).dragDropEnd(null);
      assertNull(DragController.getDragged(controller));
   }
}
