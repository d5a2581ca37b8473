/*
 * Keeps a rectangle as its top-left corner and size in public final fields; each center is the
 * corner plus half the size, so x=10 and width=4 give a center x of 12.
 */
package app.graph.geom;

/**
 * Immutable axis-parallel rectangle.
 */
public final class Bounds {
   public final double x;
   public final double y;
   public final double width;
   public final double height;

   public Bounds(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public double getCenterX() {
      return this.x + this.width / 2.0D;
   }

   public double getCenterY() {
      return this.y + this.height / 2.0D;
   }

   /**
    * With closed set, points on the border count as inside.
    */
   public boolean contains(double px, double py, boolean closed) {
      // The two modes differ only on the border: with x=0 and width=10, px=10 is inside when
      // closed but outside when open.
      return closed
         ? px >= this.x && py >= this.y && px <= this.x + this.width && py <= this.y + this.height
         : px > this.x && py > this.y && px < this.x + this.width && py < this.y + this.height;
   }
}
