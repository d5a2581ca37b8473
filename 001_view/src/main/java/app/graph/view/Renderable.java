package app.graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something that paints itself in world coordinates and knows the area it covers.
 */
public interface Renderable {
   void paint(Graphics2D g);

   Rectangle getBounds();
}
