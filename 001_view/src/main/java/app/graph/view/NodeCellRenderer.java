/*
 * Supplies a Swing component used to render a given node of a graph.
 */
package app.graph.view;

import javax.swing.JComponent;

public interface NodeCellRenderer {
	
	public abstract JComponent getNodeCellRendererComponent(Node node, Graph graph, Object obj, boolean flag);
}
