package app.graph.view;

import U.geom.Position;

/**
 * The bends of an edge, in order from source to target.
 */
public interface EdgeLayout {
   int bendCount();

   Position getBend(int index);
}
