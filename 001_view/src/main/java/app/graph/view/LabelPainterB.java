/*
 * Paints a label solely through the base class's paintFramed routine.
 */
package app.graph.view;

import java.awt.Graphics2D;

class LabelPainterB extends LabelPainterBase {
	
	void paintLabel(Graphics2D g2d) {
		paintFramed(g2d);
	}
}
