package app.graph.view;

import javax.swing.JComponent;

/**
 * A Swing component shown on a view.
 */
public class ComponentWrapper {
   final JComponent component;

   public ComponentWrapper(JComponent component) {
      this.component = component;
   }
}
