/*
 * Paints a label with paintFilled, then paintOutlined, so the outline lands on top.
 */
package app.graph.view;

import java.awt.Graphics2D;

class LabelPainterC extends LabelPainterBase {
	
	void paintLabel(Graphics2D g2d) {
		paintFilled(g2d);
		paintOutlined(g2d);
	}
}
