/*
 * Callback that takes one graph item for each visit call.
 */
package app.graph.view;

import app.graph.model.GraphItem;

public interface ItemVisitor {
   void visit(GraphItem item);
}
