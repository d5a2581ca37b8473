/*
 * Stores a fixed x/y pair; toString writes it with Java's default double format, for example
 * "(1.5, 2.0)".
 */
package U.geom;

/**
 * Immutable point in world coordinates.
 */
public final class Position {
   private final double x;
   private final double y;

   public Position(double x, double y) {
      this.x = x;
      this.y = y;
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public String toString() {
      return "(" + this.x + ", " + this.y + ")";
   }
}
