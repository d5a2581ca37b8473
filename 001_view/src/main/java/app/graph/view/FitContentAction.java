/*
 * Toggle action: the first press saves the current zoom and view point and fits the content, and
 * the next press restores what was saved. It listens to the canvas for zoom, view point and bounds
 * changes. Such a change made by anything other than this action clears the fitted state, so the
 * next press fits again. The updating flag marks the action's own changes so they are ignored.
 */
package app.graph.view;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class FitContentAction extends AbstractAction implements PropertyChangeListener {
   private double savedScale;
   private Point2D savedViewPoint;
   /**
    * True while the view shows the fitted content and the saved values can be restored.
    */
   private boolean fitting;
   /**
    * Set during actionPerformed so that property changes caused by the action itself do not clear
    * fitting.
    */
   private boolean updating;
   private boolean animate;
   private final NavigationComponent navigator;

   public FitContentAction(NavigationComponent navigator, Icon icon) {
      this.navigator = navigator;
      if(icon != null) {
         this.putValue("SmallIcon", icon);
      }

      this.putValue("ShortDescription", "Toggle Fit Content");
      navigator.view.getCanvasComponent().addPropertyChangeListener(this);
   }

   public void actionPerformed(ActionEvent e) {
      this.updating = true;
      Object animateProperty = this.navigator.getClientProperty("NavigationComponent.AnimateFitContent");
      // The animation setting is read from the client property on each press; when it is absent
      // the previous value stays, initially false.
      if(animateProperty != null) {
         this.animate = "True".equalsIgnoreCase(String.valueOf(animateProperty));
      }

      if(this.fitting) {
         // A new point is passed, so the view does not share the stored savedViewPoint instance.
         this.navigator.view.setZoomAndViewPoint(this.savedScale, new Point2D.Double(this.savedViewPoint.getX(), this.savedViewPoint.getY()), this.animate);
         this.fitting = false;
         this.navigator.view.updateView();
         if(!Graph.controlFlag) {
            this.updating = false;
            return;
         }
      }

      // The zoom and view point are saved before fitContent changes them, so the next press can
      // restore them.
      this.fitting = true;
      this.savedScale = this.navigator.view.getZoom();
      this.savedViewPoint = this.navigator.view.getViewPoint();
      this.navigator.view.fitContent(this.animate);
      this.navigator.view.updateView();
      this.updating = false;
   }

   public void propertyChange(PropertyChangeEvent e) {
      if(("Zoom".equals(e.getPropertyName()) || "ViewPoint".equals(e.getPropertyName()) || "Bounds".equals(e.getPropertyName())) && !this.updating) {
         this.fitting = false;
      }

   }
}
