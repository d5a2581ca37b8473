package app.graph.view;

/**
 * Parameter type that only opens a package constructor; it is always passed as null.
 */
final class CanvasRendererAccess {
   private CanvasRendererAccess() {
   }
}
