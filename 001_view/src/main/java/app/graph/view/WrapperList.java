package app.graph.view;

import java.util.ArrayList;

/**
 * The wrappers of a registry, in the order they were added.
 */
final class WrapperList extends ArrayList {
   void addWrapper(ComponentWrapper wrapper) {
      add(wrapper);
   }

   void removeWrapper(ComponentWrapper wrapper) {
      remove(wrapper);
   }
}
