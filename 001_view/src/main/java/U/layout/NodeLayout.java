package U.layout;

/**
 * Size of a node as a layout sees it.
 */
public interface NodeLayout {
   double getWidth();

   double getHeight();
}
