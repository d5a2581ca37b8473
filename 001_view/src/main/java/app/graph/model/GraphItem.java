package app.graph.model;

import app.graph.view.GraphObserver;

/**
 * An item that tells its observers when it changes.
 */
public interface GraphItem {
   void addObserver(GraphObserver observer);
}
