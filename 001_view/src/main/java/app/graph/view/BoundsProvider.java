/*
 * Declares a source for two bounds of a view: an outer one and an inner one.
 */
package app.graph.view;

import app.graph.geom.Bounds;

public interface BoundsProvider {
   Bounds getOuterBounds();

   Bounds getInnerBounds();
}
