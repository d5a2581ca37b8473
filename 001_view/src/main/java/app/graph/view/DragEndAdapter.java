package app.graph.view;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

/**
 * Cleans up the DragController's state when a drag operation is ended.
 */
class DragEndAdapter extends DragSourceAdapter {
    
    private final Graph graph;
    
    private final DragController controller;
    
    /**
     * Creates a new instance of DragEndAdapter.
     * 
     * @param controller the drag controller.
     * @param graph the underlying graph.
     */
    DragEndAdapter(final DragController controller, final Graph graph) {
        this.controller = controller;
        this.graph      = graph;
    }
    
    /**
     * Notifies this listener about the end of a drag operation.
     */
    public void dragDropEnd(final DragSourceDropEvent dsde) {
        // The state is cleared only when the dragged item is this adapter's graph, so drags of
        // other graphs are left untouched.
        if(DragController.getDragged(controller) == graph) {
            DragController.setDragged(controller, null);
            DragController.setDragged(controller, null);
        }
    }

}
