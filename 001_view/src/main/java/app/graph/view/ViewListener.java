/*
 * Callback pair notified with a graph item on its addition and on its removal.
 */
package app.graph.view;

import app.graph.model.GraphItem;

public interface ViewListener {
	
	void onAdded(GraphItem item);
	
	void onRemoved(GraphItem item);
}
