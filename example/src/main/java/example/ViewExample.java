/*
 * The run method does all the work in one pass. The node and edge helpers make realizers and add
 * them to the GraphObject. The routing registry and the node configuration factory then gain a
 * named configuration each. Finally the same graph is painted to a PNG, asked for a border point
 * and shown in a GraphView. Order matters: the headless property is set before any AWT object
 * exists, and each configuration is registered before applyConfig names it.
 */
package example;

import U.base.Edge;
import U.geom.Position;
import U.layout.PointCalculator;
import app.graph.model.Vertex;
import app.graph.view.CanvasRenderer;
import app.graph.view.Context2;
import app.graph.view.DefaultPathCalculator;
import app.graph.view.GraphObject;
import app.graph.view.GraphView;
import app.graph.view.LabelItem;
import app.graph.view.NavigationComponent;
import app.graph.view.NodeRealizer;
import app.graph.view.NodeRealizerConfigs;
import app.graph.view.PathCalculator;
import app.graph.view.PathCalculatorWrapper;
import app.graph.view.RouterRegistry;
import app.graph.view.V;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Builds a small graph, applies a routing and a node configuration, paints it into the PNG named
 * by args[0], computes an edge end's border point and toggles fit-content twice.
 */
public final class ViewExample {
   private ViewExample() {
   }

   public static void run(String[] args) {
      // java.awt.headless is read when the AWT graphics environment first starts, so it is set
      // before any Color or image is made; otherwise it may have no effect.
      System.setProperty("java.awt.headless", "true");
      // With no argument the image goes to view.png in the working directory.
      String png = args.length > 0 ? args[0] : "view.png";

      GraphObject graph = new GraphObject();
      NodeRealizer start = node(graph, 80, 60, "Start");
      NodeRealizer parse = node(graph, 330, 60, "Parse");
      NodeRealizer check = node(graph, 330, 240, "Check");
      NodeRealizer done = node(graph, 80, 240, "Done");
      Context2 read = edge(graph, start, parse, "read");
      Context2 ok = edge(graph, parse, check, "ok");
      // These two bends send 'ok' out to x = 420, to the right of Parse and Check (centre x 330,
      // width 80, so right sides at 370).
      ok.addBend(420, 60);
      ok.addBend(420, 240);
      Context2 retry = edge(graph, check, start, "retry");
      retry.addBend(240, 190);
      retry.addBend(180, 110);
      // A null text makes edge() skip the label, so this edge has none.
      edge(graph, check, done, null);

      // Routing: the default handlers with a path calculator that cuts the path at the node borders.
      RouterRegistry routes = Context2.getRegistry();
      // This is a raw Map, so the put below is not type-checked. The default handlers are kept,
      // and only the PathCalculator.class entry is set.
      Map handlers = routes.createDefaultHandlers();
      handlers.put(PathCalculator.class, new PathCalculatorWrapper(new DefaultPathCalculator()));
      routes.register("clipped", handlers);
      read.calcPath();
      System.out.println("routing configs: " + routes.getNames());
      System.out.println("edge 'read' starts at " + first(read) + " with " + read.getConfigName());
      // Every edge in this graph was made by edge(), so the cast to Context2 holds; a realizer of
      // another class would throw ClassCastException here.
      for(Object e : graph.edges()) {
         routes.applyConfig((Context2) graph.getRealizer((Edge) e), "clipped");
      }
      // Printed again after 'clipped' is applied, so the two lines compare the first path point
      // before and after the change.
      System.out.println("edge 'read' starts at " + first(read) + " with " + read.getConfigName());

      // Node configuration: a listener that gives the realizer a gradient fill.
      NodeRealizerConfigs configs = NodeRealizer.getFactory();
      Map parts = configs.createMap();
      // The lambda is cast to V so it matches the V.class key it is stored under.
      parts.put(V.class, (V) r -> {
         r.setFillColor(new Color(255, 236, 160));
         r.setFillColor2(new Color(235, 120, 40));
      });
      configs.putConfig("highlight", parts);
      configs.applyConfig(check, "highlight");
      System.out.println("node configs: " + configs.getConfigNames() + "; 'Check' uses " + check.getConfigName());
      try {
         // "missing" was never registered. Only an IllegalArgumentException is caught and printed;
         // any other exception ends run.
         configs.applyConfig(done, "missing");
      } catch (IllegalArgumentException e) {
         System.out.println("refused: " + e.getMessage());
      }

      // At 470 by 300 the image holds the bends at x = 420 and the lowest node edge at y = 240 +
      // 15 = 255.
      BufferedImage image = new BufferedImage(470, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      // A TYPE_INT_RGB image starts with all pixels black, so it is filled white before painting.
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      new CanvasRenderer().paint(g, graph);
      // The Graphics2D is released before writing, once painting is done.
      g.dispose();
      try {
         ImageIO.write(image, "png", new File(png));
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      System.out.println("wrote " + png);

      // Border point of the 'read' edge at its source, coming in from the right along -x.
      PointCalculator border = graph.createPointCalculator((Edge) graph.edges().get(0), true);
      // Start has centre (80, 60) and size 80 by 30, so its corner is at (40, 45).
      Position p = border.calculate(start, 120, 15, -1, 0);
      System.out.println("border point of 'read' at 'Start', relative to its corner: " + p);

      GraphView view = new GraphView(graph);
      view.getCanvasComponent().setSize(200, 150);
      NavigationComponent navigation = new NavigationComponent(view);
      System.out.println("view: " + describe(view));
      // actionPerformed is called with a null event. The second call shows whether fitting an
      // already fitted view changes zoom or view point.
      navigation.getFitContentAction().actionPerformed(null);
      System.out.println("fit content: " + describe(view));
      navigation.getFitContentAction().actionPerformed(null);
      System.out.println("fit content again: " + describe(view));
   }

   private static NodeRealizer node(GraphObject graph, double x, double y, String text) {
      NodeRealizer r = new NodeRealizer();
      r.setSize(80, 30);
      r.setCenter(x, y);
      r.setFillColor(new Color(200, 225, 255));
      r.setFillColor2(new Color(120, 170, 240));
      r.setLabelText(text);
      graph.createNode(r);
      return r;
   }

   private static Context2 edge(GraphObject graph, NodeRealizer from, NodeRealizer to, String text) {
      Context2 r = new Context2();
      r.setLineColor(new Color(60, 60, 140));
      if(text != null) {
         r.setLabelText(text).setStyle(LabelItem.FILLED);
      }
      graph.createEdge(from.getNode(), to.getNode(), r);
      return r;
   }

   private static String first(Context2 edge) {
      edge.calcPath();
      // currentSegment can write up to six coordinates, one cubic segment's worth, so the array
      // must hold six.
      double[] c = new double[6];
      // A null transform leaves the points untransformed. The first segment of a path starts it,
      // so c[0] and c[1] give its first point.
      edge.getPath().getPathIterator(null).currentSegment(c);
      return "(" + Math.round(c[0]) + ", " + Math.round(c[1]) + ")";
   }

   private static String describe(GraphView view) {
      Point2D vp = view.getViewPoint();
      return String.format("zoom %.3f, view point (%.1f, %.1f)", view.getZoom(), vp.getX(), vp.getY());
   }
}
