/*
 * Scale that reports the wrapped scale's X and Y; dividing by 1.0 leaves the values unchanged.
 */
package app.graph.view;

import app.graph.util.Scale;

class UnitScale implements Scale {
   private final Scale scale;
   private final ScaledRenderer owner;

   UnitScale(ScaledRenderer owner, Scale scale) {
      this.owner = owner;
      this.scale = scale;
   }

   public double getX() {
      return this.scale.getX() / 1.0D;
   }

   public double getY() {
      return this.scale.getY() / 1.0D;
   }
}
