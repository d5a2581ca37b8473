/*
 * Rendering hint key whose only allowed values are ContentHintValue instances.
 */
package app.graph.view;

import java.awt.RenderingHints;

final class ContentHintKey extends RenderingHints.Key {
   ContentHintKey() {
      // RenderingHints.Key refuses a second live key of this class with the same id.
      super(443556);
   }

   public final boolean isCompatibleValue(Object val) {
      return val instanceof ContentHintValue;
   }
}
