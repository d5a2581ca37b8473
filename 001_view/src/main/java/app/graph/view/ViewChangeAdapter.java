/*
 * Refreshes the whole graph view on every change notification, regardless of which object changed.
 */
package app.graph.view;

class ViewChangeAdapter extends ObjectChangeAdapter {
	
	private final GraphView graphView;
	
	ViewChangeAdapter(GraphView graphView) {
		this.graphView = graphView;
	}
	
	public void onChanged(GraphObject parent) {
		graphView.refresh();
	}
}
