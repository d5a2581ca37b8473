/*
 * Mutable holder that pairs a text string with a Swing document element.
 */
package app.graph.view;

import javax.swing.text.Element;

final class ElementInfo {
   String text;
   Element element;

   private ElementInfo() {
   }

   ElementInfo(TextLayoutAccess access) {
      this();
   }
}
