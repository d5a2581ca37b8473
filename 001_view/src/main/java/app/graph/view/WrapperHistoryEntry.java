/*
 * Undo step for one wrapper in a registry: rollback adds the wrapper to the registry's list and
 * then notifies wrapperAdded, while restore notifies wrapperRemoved and then removes it. Because
 * of this order, the listener finds the wrapper in the list during both callbacks.
 */
package app.graph.view;

class WrapperHistoryEntry implements UndoStep {
   private final ComponentWrapper wrapper;
   private final WrapperRegistry registry;

   WrapperHistoryEntry(WrapperRegistry registry, ComponentWrapper wrapper) {
      this.registry = registry;
      this.wrapper = wrapper;
   }

   public void rollback() {
      WrapperRegistry.getWrapperList(this.registry).addWrapper(this.wrapper);
      // Listener calls are skipped when the registry has none; the list changes either way.
      if(this.registry.listener != null) {
         this.registry.listener.wrapperAdded(this.wrapper);
      }

   }

   public void restore() {
      if(this.registry.listener != null) {
         this.registry.listener.wrapperRemoved(this.wrapper);
      }

      WrapperRegistry.getWrapperList(this.registry).removeWrapper(this.wrapper);
   }
}
