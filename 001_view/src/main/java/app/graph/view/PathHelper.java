package app.graph.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

final class PathHelper {
   private PathHelper() {
   }

   /**
    * Cuts the first segment where it leaves the source node and the last where it enters the
    * target node. An end that does not start inside its node is kept.
    */
   static void postProcess(EdgeRealizer er, GeneralPath path) {
      List points = points(path);
      if(points.size() < 2) {
         return;
      }
      int last = points.size() - 1;
      clip(er.getSourceRealizer(), points, 0, 1);
      clip(er.getTargetRealizer(), points, last, last - 1);
      path.reset();
      for(int i = 0; i <= last; i++) {
         Point2D p = (Point2D) points.get(i);
         if(i == 0) {
            path.moveTo(p.getX(), p.getY());
         } else {
            path.lineTo(p.getX(), p.getY());
         }
      }
   }

   private static void clip(Graph node, List points, int end, int next) {
      Point2D e = (Point2D) points.get(end);
      Point2D n = (Point2D) points.get(next);
      Point2D hit = new Point2D.Double();
      if(node.findIntersection(e.getX(), e.getY(), n.getX(), n.getY(), hit)) {
         points.set(end, hit);
      }
   }

   /**
    * The end points of the path's straight segments, in order.
    */
   static List points(GeneralPath path) {
      List points = new ArrayList();
      double[] coords = new double[6];
      for(PathIterator i = path.getPathIterator(null); !i.isDone(); i.next()) {
         int type = i.currentSegment(coords);
         if(type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
            points.add(new Point2D.Double(coords[0], coords[1]));
         }
      }
      return points;
   }
}
