package app.graph.view;

import java.awt.Graphics2D;

/**
 * Paints a cross in the edge's color on every bend.
 */
public class DefaultBendHandler implements BendHandler {
   public void paintBends(Graphics2D g, EdgeRealizer er) {
      ArrowEdgePainter crosses = new ArrowEdgePainter();
      crosses.setColorSource(er);
      for(int i = 0; i < er.bendCount(); i++) {
         crosses.addBend(er.getBend(i));
      }
      crosses.paint(g);
   }
}
