/*
 * Supplies a single color; EdgeRealizer returns its line color here.
 */
package app.graph.view;

import java.awt.Color;

public interface ColorSource {
   Color getColor();
}
