package app.graph.view;

/**
 * One named routing configuration: a handler per slot, null where none was given.
 */
final class ViewContext {
   final String name;
   Port model;
   Node2 node;
   Edge hitTester;
   Grid editor;
   Obstacle painter;
   PathCalculator grid;
   Bounds router;
   Layer handles;
   Segment overview;
   Corner tooltip;
   BendHandler labeler;
   Label viewport;
   Route selector;
   Waypoint styles;
   Region tools;
   Path listeners;

   ViewContext(String name) {
      this.name = name;
   }
}
