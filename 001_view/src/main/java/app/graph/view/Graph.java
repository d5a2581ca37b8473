package app.graph.view;

import U.layout.NodeLayout;
import app.graph.model.Vertex;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Realizer of a node: position, size, colors and label. Its box is closed, so points on the
 * border count as inside.
 */
public class Graph implements NodeLayout {
   /**
    * Leftovers of the obfuscator. All three stay false; every normal path reads them as false.
    */
   public static boolean flowFlag;
   public static boolean controlFlag;
   public static boolean enabled;

   double x;
   double y;
   double width = 30.0D;
   double height = 30.0D;
   Color fillColor = Color.WHITE;
   /**
    * With a second fill color, the body is filled with a vertical gradient from fillColor.
    */
   Color fillColor2;
   Color lineColor = Color.BLACK;
   NodeLabelItem label;
   Vertex node;
   GraphObject owner;
   private NodeView view;

   public Graph() {
   }

   public Graph(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public double getWidth() {
      return this.width;
   }

   public double getHeight() {
      return this.height;
   }

   public double getCenterX() {
      return this.x + this.width / 2.0D;
   }

   public double getCenterY() {
      return this.y + this.height / 2.0D;
   }

   public void setCenter(double cx, double cy) {
      this.x = cx - this.width / 2.0D;
      this.y = cy - this.height / 2.0D;
   }

   public void setSize(double width, double height) {
      this.width = width;
      this.height = height;
   }

   public boolean contains(double px, double py) {
      return px >= this.x && py >= this.y && px <= this.x + this.width && py <= this.y + this.height;
   }

   /**
    * Finds where the segment from an inside point to an outside point leaves the box. Returns false,
    * leaving result alone, unless the first point is inside and the second is not.
    */
   public boolean findIntersection(double ix, double iy, double ox, double oy, Point2D result) {
      if(!contains(ix, iy) || contains(ox, oy)) {
         return false;
      }
      for(int i = 0; i < 48; i++) {
         double mx = (ix + ox) / 2.0D;
         double my = (iy + oy) / 2.0D;
         if(contains(mx, my)) {
            ix = mx;
            iy = my;
         } else {
            ox = mx;
            oy = my;
         }
      }
      result.setLocation(ix, iy);
      return true;
   }

   public Vertex getNode() {
      return this.node;
   }

   public void setFillColor(Color fillColor) {
      this.fillColor = fillColor;
   }

   public void setFillColor2(Color fillColor2) {
      this.fillColor2 = fillColor2;
   }

   public NodeLabelItem setLabelText(String text) {
      this.label = new NodeLabelItem(this, text);
      return this.label;
   }

   public NodeView getView() {
      if(this.view == null) {
         this.view = new NodeView(this);
      }
      return this.view;
   }

   /**
    * A copy that belongs to no graph yet.
    */
   public Graph createCopy() {
      Graph copy = new Graph();
      copyInto(copy);
      return copy;
   }

   void copyInto(Graph copy) {
      copy.x = this.x;
      copy.y = this.y;
      copy.width = this.width;
      copy.height = this.height;
      copy.fillColor = this.fillColor;
      copy.fillColor2 = this.fillColor2;
      copy.lineColor = this.lineColor;
      if(this.label != null) {
         copy.setLabelText(this.label.text).style = this.label.style;
         copy.label.sizePolicy = this.label.sizePolicy;
      }
   }

   /**
    * Tells the owning graph's observers that this realizer changed.
    */
   public void repaint() {
      if(this.owner != null) {
         this.owner.fireChanged();
      }
   }
}
