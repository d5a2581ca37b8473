package app.graph.view;

import java.util.Collections;
import java.util.List;

/**
 * The component wrappers of a view. Removal hands back the undo step that puts the wrapper back.
 */
public class WrapperRegistry {
   private final WrapperList wrappers = new WrapperList();
   WrapperListener listener;

   public void setListener(WrapperListener listener) {
      this.listener = listener;
   }

   public List getWrappers() {
      return Collections.unmodifiableList(this.wrappers);
   }

   public void add(ComponentWrapper wrapper) {
      this.wrappers.addWrapper(wrapper);
      if(this.listener != null) {
         this.listener.wrapperAdded(wrapper);
      }
   }

   public UndoStep remove(ComponentWrapper wrapper) {
      UndoStep step = new WrapperHistoryEntry(this, wrapper);
      step.restore();
      return step;
   }

   static WrapperList getWrapperList(WrapperRegistry registry) {
      return registry.wrappers;
   }
}
