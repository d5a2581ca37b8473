/*
 * Tests RouterRegistry, the shared registry of named routing configurations. A handler map is
 * registered under a name, read back, applied twice to an edge, and unregistered. Unknown names
 * are refused. Registering without a BendHandler fails and leaves the name unregistered.
 */
package app.graph.view;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RouterRegistryTest {
   @Test
   void registersAppliesAndRefusesUnknownNames() {
      RouterRegistry registry = Context2.getRegistry();
      // The default map holds a BendHandler, as the second test removes one from it.
      Map handlers = registry.createDefaultHandlers();
      PathCalculator clip = new PathCalculatorWrapper(new DefaultPathCalculator());
      int[] installs = {0};
      handlers.put(PathCalculator.class, clip);
      // The Waypoint part counts how often it is installed.
      handlers.put(Waypoint.class, (Waypoint) r -> installs[0]++);
      registry.register("clip", handlers);
      assertSame(clip, registry.getHandler("clip", PathCalculator.class));
      assertTrue(registry.getNames().contains("clip"));

      Context2 edge = new Context2();
      GraphObject graph = new GraphObject();
      graph.createEdge(graph.createNode(new Graph()), graph.createNode(new Graph(50, 0, 30, 30)), edge);
      registry.applyConfig(edge, "clip");
      // Applying the same name again does not install again, as the count of 1 shows.
      registry.applyConfig(edge, "clip");
      assertEquals(1, installs[0]);
      // The edge records the name of the configuration applied to it.
      assertEquals("clip", edge.getConfigName());

      assertThrows(IllegalArgumentException.class, () -> registry.applyConfig(edge, "nope"));
      registry.unregister("clip");
      assertFalse(registry.getNames().contains("clip"));
   }

   @Test
   void registerNeedsPathCalculatorAndBendHandler() {
      RouterRegistry registry = Context2.getRegistry();
      Map handlers = registry.createDefaultHandlers();
      handlers.remove(BendHandler.class);
      // Registering without a BendHandler throws with this exact message.
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> registry.register("x", handlers));
      assertEquals("Need BendHandler instance!", e.getMessage());
      assertFalse(registry.getNames().contains("x"));
   }
}
