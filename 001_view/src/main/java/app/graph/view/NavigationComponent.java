package app.graph.view;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Navigation panel of a view; it holds the fit-content toggle. The client property
 * "NavigationComponent.AnimateFitContent" set to "True" asks the toggle to animate.
 */
public class NavigationComponent extends JPanel {
   final GraphView view;
   private final Action fitContentAction;

   public NavigationComponent(GraphView view) {
      this.view = view;
      this.fitContentAction = new FitContentAction(this, null);
   }

   public Action getFitContentAction() {
      return this.fitContentAction;
   }
}
