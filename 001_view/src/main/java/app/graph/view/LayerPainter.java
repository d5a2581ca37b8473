package app.graph.view;

import app.graph.model.Vertex;

import java.awt.Graphics2D;

/**
 * Paints nodes in two layers: every body first, then every label, so no node covers the label of
 * another.
 */
class LayerPainter extends CanvasRenderer {
   static final int BODY = 0;
   static final int LABEL = 1;

   void paintNodes(Graphics2D g, GraphObject graph) {
      for(int layer = BODY; layer <= LABEL; layer++) {
         for(Object node : graph.nodes()) {
            paintLayer(g, layer, graph.getRealizer((Vertex) node));
         }
      }
   }

   void paintLayer(Graphics2D g, int layer, NodeView view) {
      if(layer == BODY) {
         paintBody(g, view);
      } else if(layer == LABEL && view.isEnabled() && !isSketch(g)) {
         paintLabel(g, view.getRealizer().label);
      }
   }

   void paintLayer(Graphics2D g, int layer, Graph realizer) {
      paintLayer(g, layer, realizer.getView());
   }
}
