/*
 * Checks drag and drop events against one data flavor and reads their transfer data, turning an
 * unsupported flavor or a failed read into null. Wrap builds the matching Transferable, so data
 * offered through it is read back by the same flavor.
 */
package app.graph.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

/**
 * Reads drag-and-drop data of one flavor.
 */
final class NodeTransfer {
   private final DataFlavor flavor;

   NodeTransfer(DataFlavor flavor) {
      this.flavor = flavor;
   }

   boolean isSupported(DropTargetDragEvent event) {
      return event.isDataFlavorSupported(this.flavor);
   }

   boolean isSupported(DropTargetDropEvent event) {
      return event.isDataFlavorSupported(this.flavor);
   }

   /**
    * Supported, and offered for copy or move.
    */
   boolean isAcceptable(DropTargetDragEvent event) {
      // ACTION_COPY_OR_MOVE holds both bits, so a copy alone or a move alone passes, while a link
      // alone fails.
      return isSupported(event) && (event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0;
   }

   Object getDragContent(DropTargetDragEvent event) {
      return isSupported(event) ? read(event.getTransferable()) : null;
   }

   Object getDropContent(DropTargetDropEvent event) {
      // No flavor check is made here; a drop of another flavor yields null through the catch in
      // read.
      return read(event.getTransferable());
   }

   private Object read(Transferable transferable) {
      try {
         return transferable.getTransferData(this.flavor);
      } catch (UnsupportedFlavorException | IOException e) {
         return null;
      }
   }

   /**
    * Offers data under this flavor only.
    */
   Transferable wrap(final Object data) {
      return new Transferable() {
         public DataFlavor[] getTransferDataFlavors() {
            // A new array on each call, so a caller that changes it does not change the flavors
            // offered later.
            return new DataFlavor[]{NodeTransfer.this.flavor};
         }

         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return NodeTransfer.this.flavor.equals(flavor);
         }

         // The flavor check is repeated because a caller may ask for data without first calling
         // isDataFlavorSupported.
         public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if(!isDataFlavorSupported(flavor)) {
               throw new UnsupportedFlavorException(flavor);
            }
            return data;
         }
      };
   }
}
