/*
 * Drop target that shows and places graph content dragged onto a canvas. dragEnter records the
 * pointer's world position, optionally builds a preview copy, positions the drop indicator and
 * starts a snapping session. dragOver then moves the preview by the pointer's offset from that
 * entry point, and drop turns the snapped or raw pointer into a final center and hands it to the
 * owner's dropNode. dragExit and drop both call endDrag, which removes the drawables and closes
 * the snapping session. offset, startPoint, hoverTarget and wasScaled are set in dragEnter and
 * read later, so dragOver and drop depend on a prior dragEnter.
 */
package app.graph.view;

import app.graph.geom.DoublePoint;
import app.graph.model.Vertex;
import app.graph.util.GeomUtil;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

class DragTracker implements DropTargetListener {
   /**
    * Groups the preview, the indicator and the snap drawable, so that one refresh repaints all
    * three.
    */
   private DrawableGroup dragSession;
   private DragPreview dragHandler;
   private Renderable dragTarget;
   /**
    * Preview graph created in dragEnter; it stays null until a drag enters with preview or
    * snapping enabled.
    */
   private Graph hoverTarget;
   /**
    * World position of the pointer when the drag entered.
    */
   private Point2D.Double offset;
   /**
    * Preview center at entry, or the entry pointer position when there is no preview; later
    * positions are this plus the pointer's movement since entry.
    */
   private Point2D.Double startPoint;
   /**
    * True when the indicator is enabled and the canvas used a grid at entry; the indicator then
    * follows the raw pointer, and drop passes the pointer as snap point.
    */
   private boolean wasScaled;
   private final DropSupport owner;
   private final DropIndicatorSupport dropTargetState;
   private final Node canvas;

   public DragTracker(DropSupport owner, Node canvas) {
      this.owner = owner;
      this.canvas = canvas;
      this.offset = new Point2D.Double();
      this.dragSession = new DrawableGroup(canvas);
      this.dragHandler = new DragPreview(this);
      this.dropTargetState = owner.createIndicatorSupport();
      this.dragTarget = this.dropTargetState.createIndicator();
      this.dragSession.add(this.dragHandler);
      this.dragSession.add(this.dragTarget);
      this.dragSession.add(DropSupport.getSnapContext(owner).getDrawable());
      this.startPoint = new Point2D.Double();
   }

   public void dragEnter(DropTargetDragEvent event) {
      // Reset so that a grid state from an earlier drag is not reused.
      this.wasScaled = false;
      Graph content = (Graph) DropSupport.getNodeTransfer(this.owner).getDragContent(event);
      // Content that is not available leaves the event neither accepted nor rejected, and no state
      // is set up.
      if(content != null) {
         this.acceptOrReject(event);
         Point location = event.getLocation();
         this.offset.x = this.canvas.toWorldX(location.x);
         this.offset.y = this.canvas.toWorldY(location.y);
         boolean usePreview = this.owner.previewEnabled || this.owner.snappingEnabled;
         if(usePreview) {
            GraphObject previewGraph = this.dragHandler.graph;
            previewGraph.clear();
            Graph copy = content.createCopy();
            // The copy is centered on the pointer, and startPoint is then read back from the graph
            // actually created.
            copy.setCenter(this.offset.x, this.offset.y);
            Vertex node = previewGraph.createNode(copy);
            this.hoverTarget = previewGraph.getGraphFor(node);
            this.startPoint.x = this.hoverTarget.getCenterX();
            this.startPoint.y = this.hoverTarget.getCenterY();
         }

         // Without a preview the start point is the pointer itself, so the delta formula in drop
         // reduces to the (snapped) pointer position.
         if(!usePreview || Graph.controlFlag) {
            this.startPoint.x = this.offset.x;
            this.startPoint.y = this.offset.y;
         }

         if(this.owner.previewEnabled) {
            this.canvas.addDrawable(this.dragHandler);
         }

         if(this.owner.isIndicatorEnabled()) {
            this.wasScaled = DropSupport.usesGrid(this.canvas);
            if(this.isDragActive()) {
               this.dropTargetState.updateIndicator(this.canvas, this.offset.x, this.offset.y, this.dragTarget);
               this.canvas.removeDrawable(this.dragTarget);
               this.canvas.addDrawable(this.dragTarget);
            }
         }

         // hoverTarget is non-null here because snapping also turns on the preview branch above.
         if(this.owner.snappingEnabled) {
            ArrayList nodes = new ArrayList(1);
            nodes.add(this.hoverTarget.getNode());
            DropSupport.getSnapContext(this.owner).bind(this.canvas);
            // The snap session starts at the entry point and moves only the preview's node, with
            // empty extra collections, bounded by the preview's frame.
            DropSupport.getSnapContext(this.owner).begin(new DoublePoint(this.offset.x, this.offset.y), nodes, Collections.EMPTY_LIST, Collections.EMPTY_SET, GeomUtil.toRect(new Rectangle2D.Double(this.hoverTarget.getX(), this.hoverTarget.getY(), this.hoverTarget.getWidth(), this.hoverTarget.getHeight())));
            this.dragSession.refresh();
         }
      }

   }

   /**
    * Rejects the drag when the transfer is not acceptable; otherwise it leaves the event's state
    * as it is.
    */
   private void acceptOrReject(DropTargetDragEvent event) {
      if(!DropSupport.getNodeTransfer(this.owner).isAcceptable(event)) {
         event.rejectDrag();
      }

   }

   public void drop(DropTargetDropEvent event) {
      boolean controlFlag = Graph.controlFlag;
      Point location = event.getLocation();
      double worldX = this.canvas.toWorldX(location.x);
      double worldY = this.canvas.toWorldY(location.y);
      DoublePoint position;
      // Snapping moves the pointer to the nearest snap position before it is used for placement.
      if(this.owner.snappingEnabled) {
         position = DropSupport.getSnapContext(this.owner).snap(new DoublePoint(worldX, worldY));
         if(controlFlag) {
            position = new DoublePoint(worldX, worldY);
         }
      } else {
         position = new DoublePoint(worldX, worldY);
      }

      // Visuals are removed before the support check, so a rejected drop still clears the preview
      // and indicator.
      this.endDrag();
      if(!DropSupport.getNodeTransfer(this.owner).isSupported(event)) {
         event.rejectDrop();
         return;
      }

      try {
         event.acceptDrop(event.getDropAction());
         Graph vertex = (Graph) DropSupport.getNodeTransfer(this.owner).getDropContent(event);
         if(vertex == null) {
            event.dropComplete(false);
            return;
         }

         double x;
         double y;
         if(this.owner.previewEnabled || this.owner.snappingEnabled) {
            // The node moves by the same delta as the pointer: offset (100,50), startPoint
            // (110,60), position (130,70) give x=140, y=80.
            x = this.startPoint.x + position.x - this.offset.x;
            y = this.startPoint.y + position.y - this.offset.y;
            if(controlFlag) {
               x = worldX;
               y = worldY;
            }
         } else {
            x = worldX;
            y = worldY;
         }

         DoublePoint scaleFactor;
         // With a grid the raw pointer is handed over as snap point; otherwise null is set.
         if(this.wasScaled) {
            scaleFactor = new DoublePoint(worldX, worldY);
         } else {
            scaleFactor = null;
         }

         DropSupport.setSnapPoint(this.canvas, scaleFactor);
         // The owner decides whether the node is inserted; only a true result completes the drop
         // successfully.
         boolean dropped = this.owner.dropNode(this.canvas, vertex, x, y);
         if(dropped) {
            event.dropComplete(true);
            this.owner.dropCompleted(this.canvas);
            if(!controlFlag) {
               return;
            }
         }

         // Reached when dropNode returns false, and reports a failed drop.
         event.dropComplete(false);
         if(controlFlag) {
            event.dropComplete(false);
         }
      } catch (RuntimeException e) {
         event.dropComplete(false);
         throw e;
      }
   }

   /**
    * Shared cleanup for drop and dragExit: both drawables are removed, the renderer is
    * invalidated, and any snapping session is ended.
    */
   private void endDrag() {
      this.canvas.removeDrawable(this.dragTarget);
      this.canvas.removeDrawable(this.dragHandler);
      this.canvas.getRenderer().invalidate();
      if(this.owner.snappingEnabled) {
         DropSupport.getSnapContext(this.owner).end();
         this.dragSession.refresh();
      }

   }

   public void dragExit(DropTargetEvent event) {
      this.endDrag();
   }

   public void dropActionChanged(DropTargetDragEvent event) {
      this.acceptOrReject(event);
   }

   public void dragOver(DropTargetDragEvent event) {
      Graph preview = this.hoverTarget;
      boolean dragActive = this.isDragActive();
      // Work is done only when a preview exists or the indicator is active; acceptance is checked
      // either way.
      if(this.owner.previewEnabled && preview != null || dragActive) {
         Point location = event.getLocation();
         double worldX = this.canvas.toWorldX(location.x);
         double worldY = this.canvas.toWorldY(location.y);
         DoublePoint position;
         if(this.owner.previewEnabled && preview != null) {
            if(this.owner.snappingEnabled) {
               position = DropSupport.getSnapContext(this.owner).snap(new DoublePoint(worldX, worldY));
               if(Graph.controlFlag) {
                  position = new DoublePoint(worldX, worldY);
               }
            } else {
               position = new DoublePoint(worldX, worldY);
            }

            // Without a grid the indicator follows the snapped position; with a grid it keeps the
            // raw pointer.
            if(!this.wasScaled) {
               worldX = position.x;
               worldY = position.y;
            }

            // Same delta formula as in drop, so the preview sits exactly where the node would
            // land.
            preview.setCenter(this.startPoint.x + position.x - this.offset.x, this.startPoint.y + position.y - this.offset.y);
         }

         if(dragActive) {
            this.dropTargetState.updateIndicator(this.canvas, worldX, worldY, this.dragTarget);
         }

         this.dragSession.refresh();
      }

      this.acceptOrReject(event);
   }

   private boolean isDragActive() {
      return this.dropTargetState.isEnabled();
   }
}
