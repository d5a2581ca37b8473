package app.graph.util;

/**
 * Scale factors of the two axes.
 */
public interface Scale {
   double getX();

   double getY();
}
