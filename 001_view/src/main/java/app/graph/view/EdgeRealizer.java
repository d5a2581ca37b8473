package app.graph.view;

import U.base.Edge;
import U.geom.Position;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Realizer of an edge: bends, color, optional label and the path computed through the bends.
 */
public class EdgeRealizer implements ColorSource, EdgeLayout {
   private static final PathCalculator DEFAULT_PATH = new DefaultPathCalculator();
   private static final BendHandler DEFAULT_BENDS = new DefaultBendHandler();

   Edge edge;
   GraphObject owner;
   private final List bends = new ArrayList();
   private Color lineColor = Color.BLACK;
   LabelItem label;
   private final GeneralPath path = new GeneralPath();

   public void addBend(double x, double y) {
      this.bends.add(new Position(x, y));
   }

   public int bendCount() {
      return this.bends.size();
   }

   public Position getBend(int index) {
      return (Position) this.bends.get(index);
   }

   public Color getColor() {
      return this.lineColor;
   }

   public void setLineColor(Color lineColor) {
      this.lineColor = lineColor;
   }

   public LabelItem setLabelText(String text) {
      this.label = new LabelItem(text);
      return this.label;
   }

   public Graph getSourceRealizer() {
      return this.owner.getRealizer(this.edge.source());
   }

   public Graph getTargetRealizer() {
      return this.owner.getRealizer(this.edge.target());
   }

   PathCalculator getPathCalculator() {
      return DEFAULT_PATH;
   }

   BendHandler getBendHandler() {
      return DEFAULT_BENDS;
   }

   /**
    * Lays the path from the source center through the bends to the target center with this
    * realizer's path calculator, and returns the calculator's result.
    */
   public byte calcPath() {
      Graph source = getSourceRealizer();
      Graph target = getTargetRealizer();
      this.path.reset();
      return getPathCalculator().calculate(this, this, this.path, new Point2D.Double(source.getCenterX(), source.getCenterY()), new Point2D.Double(target.getCenterX(), target.getCenterY()));
   }

   /**
    * The path of the last calcPath; empty before the first.
    */
   public GeneralPath getPath() {
      return this.path;
   }

   public void repaint() {
      if(this.owner != null) {
         this.owner.fireChanged();
      }
   }
}
