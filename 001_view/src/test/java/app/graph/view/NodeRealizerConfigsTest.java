/*
 * Tests named node configurations. A map holding a V part is stored as "red" and read back.
 * Applying it twice to one realizer calls V once, sets the fill and marks the label's bounds
 * invalid. An unknown name throws with the name quoted, and removal drops the name.
 */
package app.graph.view;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class NodeRealizerConfigsTest {
   @Test
   void appliesConfigOnceAndRefusesUnknownName() {
      NodeRealizerConfigs configs = NodeRealizer.getFactory();
      int[] calls = {0};
      V listener = r -> {
         calls[0]++;
         r.setFillColor(Color.RED);
      };
      Map parts = configs.createMap();
      parts.put(V.class, listener);
      configs.putConfig("red", parts);
      assertSame(listener, configs.getConfigPart("red", V.class));

      NodeRealizer r = new NodeRealizer();
      // Clears the label's invalid flag first, so the later check shows that applyConfig set it.
      r.setLabelText("a").boundsInvalid = false;
      configs.applyConfig(r, "red");
      // Applying the same name again does not call V again, as the count of 1 shows.
      configs.applyConfig(r, "red");
      assertEquals(1, calls[0]);
      assertEquals(Color.RED, r.fillColor);
      assertTrue(r.label.boundsInvalid);

      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> configs.applyConfig(r, "blue"));
      assertTrue(e.getMessage().contains("\"blue\""));
      configs.removeConfig("red");
      assertFalse(configs.getConfigNames().contains("red"));
   }
}
