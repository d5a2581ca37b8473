package app.graph.view;

/**
 * One undoable change: rollback undoes it, restore does it again.
 */
public interface UndoStep {
   void rollback();

   void restore();
}
