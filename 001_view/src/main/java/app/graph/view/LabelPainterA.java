/*
 * Paints a label solely through the base class's paintDefault routine.
 */
package app.graph.view;

import java.awt.Graphics2D;

class LabelPainterA extends LabelPainterBase {
	
	void paintLabel(Graphics2D g2d) {
		paintDefault(g2d);
	}
}
