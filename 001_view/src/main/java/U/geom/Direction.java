package U.geom;

/**
 * Mutable direction vector.
 */
public final class Direction {
   private double dx;
   private double dy;

   public Direction(double dx, double dy) {
      this.dx = dx;
      this.dy = dy;
   }

   /**
    * Scales the vector to length 1. A zero vector stays zero.
    */
   public void normalize() {
      double length = Math.sqrt(this.dx * this.dx + this.dy * this.dy);
      if(length > 0.0D) {
         this.dx /= length;
         this.dy /= length;
      }
   }

   public double getDx() {
      return this.dx;
   }

   public double getDy() {
      return this.dy;
   }
}
