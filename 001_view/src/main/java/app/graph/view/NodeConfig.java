package app.graph.view;

/**
 * One named node configuration: a part per slot, null where none was given.
 */
final class NodeConfig {
   final String name;
   qS painter;
   Ui factory;
   wG labelModel;
   _F portModel;
   HD decorator;
   F9 sizeModel;
   I_ editor;
   Fk handler;
   _K painterSet;
   U4 bounds;
   Hl tooltip;
   U.F.U.H style;
   Ix shape;
   V listener;
   P point;
   _x overlay;
   IZ extra;

   NodeConfig(String name) {
      this.name = name;
   }
}
