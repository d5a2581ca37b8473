package U.layout;

import U.geom.Position;

/**
 * Finds a point on a node for a given offset and direction. The result is relative to the node's
 * x/y, or null when no point applies.
 */
public interface PointCalculator {
   Position calculate(NodeLayout layout, double offsetX, double offsetY, double dx, double dy);
}
