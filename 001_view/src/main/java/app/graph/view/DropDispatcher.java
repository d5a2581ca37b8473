/*
 * Routes drag-and-drop events to one of several listeners registered per DataFlavor. On dragEnter,
 * if the owner has no active listener yet, one is chosen from the event's transfer types and
 * stored in the owner. Later events are passed to that active listener. drop always clears it,
 * while dragExit clears it only if this dispatcher chose it on enter. When no listener is active,
 * drags are rejected and drops are completed as failed.
 */
package app.graph.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.HashMap;
import java.util.Map;

final class DropDispatcher implements DropTargetListener {
   private final DropSupport owner;
   private boolean selectedOnEnter;
   /**
    * Maps a DataFlavor to the DropTargetListener that handles it; a flavor has at most one
    * listener.
    */
   private final Map listeners;

   private DropDispatcher(DropSupport owner) {
      this.owner = owner;
      this.listeners = new HashMap();
   }

   /**
    * A non-null listener replaces any earlier one for the flavor; a null listener removes the
    * flavor's mapping.
    */
   public void registerListener(DataFlavor flavor, DropTargetListener listener) {
      if(listener != null) {
         this.listeners.put(flavor, listener);
         if(!Graph.controlFlag) {
            return;
         }
      }

      this.listeners.remove(flavor);
   }

   public void clearListeners() {
      this.listeners.clear();
   }

   public void dragEnter(DropTargetDragEvent event) {
      // Records whether this dispatcher picked the listener, so a listener set elsewhere survives
      // dragExit.
      this.selectedOnEnter = DropSupport.getActiveListener(this.owner) == null;
      if(this.selectedOnEnter) {
         DropSupport.setActiveListener(this.owner, this.findListener(event));
      }

      if(DropSupport.getActiveListener(this.owner) != null) {
         DropSupport.getActiveListener(this.owner).dragEnter(event);
         if(!Graph.controlFlag) {
            return;
         }
      }

      // No listener could be found for the offered data, so the drag is refused.
      event.rejectDrag();
   }

   public void dragExit(DropTargetEvent event) {
      if(DropSupport.getActiveListener(this.owner) != null) {
         DropSupport.getActiveListener(this.owner).dragExit(event);
      }

      if(this.selectedOnEnter) {
         this.selectedOnEnter = false;
         DropSupport.setActiveListener(this.owner, null);
      }

   }

   public void dragOver(DropTargetDragEvent event) {
      if(DropSupport.getActiveListener(this.owner) != null) {
         DropSupport.getActiveListener(this.owner).dragOver(event);
      }

   }

   public void drop(DropTargetDropEvent event) {
      if(DropSupport.getActiveListener(this.owner) != null) {
         DropSupport.getActiveListener(this.owner).drop(event);
         // Cleared after every drop, so the next drag selects a listener again.
         DropSupport.setActiveListener(this.owner, null);
         if(!Graph.controlFlag) {
            return;
         }
      }

      event.dropComplete(false);
   }

   public void dropActionChanged(DropTargetDragEvent event) {
      if(DropSupport.getActiveListener(this.owner) != null) {
         DropSupport.getActiveListener(this.owner).dropActionChanged(event);
         if(!Graph.controlFlag) {
            return;
         }
      }

      event.rejectDrag();
   }

   /**
    * Checks in order the primary transfer, then the node transfer, then each offered flavor; the
    * first one with a registered listener wins. For example, offered flavors [A, B] with both
    * registered, and neither special transfer supported, select A's listener.
    */
   private DropTargetListener findListener(DropTargetDragEvent event) {
      boolean controlFlag = Graph.controlFlag;
      DropTargetListener listener;
      if(DropSupport.getPrimaryTransfer(this.owner).isSupported(event)) {
         listener = this.listenerFor(DropSupport.getPrimaryFlavor());
         if(listener != null) {
            return listener;
         }
      }

      if(DropSupport.getNodeTransfer(this.owner).isSupported(event)) {
         listener = this.listenerFor(DropSupport.getNodeFlavor());
         if(listener != null) {
            return listener;
         }
      }

      DataFlavor[] flavors = event.getCurrentDataFlavors();

      for(int index = 0; index < flavors.length; ++index) {
         listener = this.listenerFor(flavors[index]);
         if(listener != null) {
            return listener;
         }

         if(controlFlag) {
            break;
         }
      }

      return null;
   }

   /**
    * Returns null for a flavor with no registered listener.
    */
   private DropTargetListener listenerFor(DataFlavor flavor) {
      return (DropTargetListener)this.listeners.get(flavor);
   }

   DropDispatcher(DropSupport owner, DropSupportAccess access) {
      this(owner);
   }
}
