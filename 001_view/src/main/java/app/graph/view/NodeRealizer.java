package app.graph.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Node realizer whose parts come from a named configuration of the shared NodeRealizerConfigs. A
 * new one uses the default configuration.
 */
public class NodeRealizer extends Graph {
   /**
    * The configurations store their parts under these short class names. Each name stands for the
    * part type that NodeRealizerConfigs casts its value to.
    */
   private static final Map KEYS = new HashMap();

   static {
      KEYS.put("U.F.qS", qS.class);
      KEYS.put("U.F.Ui", Ui.class);
      KEYS.put("U.F.wG", wG.class);
      KEYS.put("U.F._F", _F.class);
      KEYS.put("U.F.HD", HD.class);
      KEYS.put("U.F.F9", F9.class);
      KEYS.put("U.F.I_", I_.class);
      KEYS.put("U.F.Fk", Fk.class);
      KEYS.put("U.F._K", _K.class);
      KEYS.put("U.F.U4", U4.class);
      KEYS.put("U.F.Hl", Hl.class);
      KEYS.put("U.F.U.H", U.F.U.H.class);
      KEYS.put("U.F.Ix", Ix.class);
      KEYS.put("U.F.V", V.class);
      KEYS.put("U.F.P", P.class);
      KEYS.put("U.F._x", _x.class);
      KEYS.put("U.F.IZ", IZ.class);
   }

   private static final NodeRealizerConfigs FACTORY = new NodeRealizerConfigs();

   NodeConfig config = FACTORY.getDefaultConfig();

   public static NodeRealizerConfigs getFactory() {
      return FACTORY;
   }

   /**
    * Unknown names throw IllegalArgumentException.
    */
   static Class loadClass(String name) {
      Class type = (Class) KEYS.get(name);
      if(type == null) {
         throw new IllegalArgumentException("No part type for " + name);
      }
      return type;
   }

   public String getConfigName() {
      return this.config.name;
   }

   /**
    * A configuration may change what the label shows, so its size is measured again.
    */
   void refreshState() {
      if(this.label != null) {
         this.label.boundsInvalid = true;
      }
   }

   public Graph createCopy() {
      NodeRealizer copy = new NodeRealizer();
      copyInto(copy);
      copy.config = this.config;
      return copy;
   }
}
