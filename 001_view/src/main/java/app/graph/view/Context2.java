package app.graph.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Edge realizer whose path calculator and bend handler come from a routing configuration of the
 * shared RouterRegistry. A new one uses the registry's default configuration.
 */
public class Context2 extends EdgeRealizer {
   /**
    * The configurations store their handlers under these short class names. Each name stands for
    * the handler type that RouterRegistry casts its value to.
    */
   private static final Map KEYS = new HashMap();

   static {
      KEYS.put("U.F.JJ", Port.class);
      KEYS.put("U.F.rK", Node2.class);
      KEYS.put("U.F.F", Edge.class);
      KEYS.put("U.F.wD", Grid.class);
      KEYS.put("U.F.Hq", Obstacle.class);
      KEYS.put("U.F.k4", PathCalculator.class);
      KEYS.put("U.F.HQ", Bounds.class);
      KEYS.put("U.F.UT", Layer.class);
      KEYS.put("U.F.HE", Segment.class);
      KEYS.put("U.F.Hj", Corner.class);
      KEYS.put("U.F.Jo", BendHandler.class);
      KEYS.put("U.F.bU", Label.class);
      KEYS.put("U.F.U9", Route.class);
      KEYS.put("U.F.rO", Waypoint.class);
      KEYS.put("U.F.Ip", Region.class);
      KEYS.put("U.F.H9", Path.class);
   }

   static Class portClass;
   static Class nodeClass;
   static Class edgeClass;
   static Class gridClass;
   static Class obstacleClass;
   static Class pathCalculatorClass;
   static Class boundsClass;
   static Class layerClass;
   static Class segmentClass;
   static Class cornerClass;
   static Class bendHandlerClass;
   static Class labelClass;
   static Class routeClass;
   static Class waypointClass;
   static Class regionClass;
   static Class pathClass;

   private static final RouterRegistry REGISTRY = new RouterRegistry((RouterRegistryBuilder) null);

   private ViewContext config;

   public Context2() {
      this.config = REGISTRY.getDefaultConfig();
   }

   public static RouterRegistry getRegistry() {
      return REGISTRY;
   }

   /**
    * Unknown names throw IllegalArgumentException.
    */
   static Class loadClass(String name) {
      Class type = (Class) KEYS.get(name);
      if(type == null) {
         throw new IllegalArgumentException("No handler type for " + name);
      }
      return type;
   }

   static ViewContext getConfig(Context2 realizer) {
      return realizer.config;
   }

   static void setConfig(Context2 realizer, ViewContext config) {
      realizer.config = config;
   }

   public String getConfigName() {
      return this.config.name;
   }

   PathCalculator getPathCalculator() {
      return this.config.grid;
   }

   BendHandler getBendHandler() {
      return this.config.labeler;
   }

   /**
    * Recomputes the path with the current configuration and tells the graph.
    */
   public void refresh() {
      calcPath();
      repaint();
   }
}
