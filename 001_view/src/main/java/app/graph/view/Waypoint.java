package app.graph.view;

/**
 * Style part of a routing configuration, installed on a realizer when the configuration is
 * applied to it.
 */
public interface Waypoint {
   void install(Context2 realizer);
}
