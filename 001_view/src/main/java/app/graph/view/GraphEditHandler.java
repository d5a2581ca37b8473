/*
 * Callbacks for level-based graph edits: checks that can veto a level or a connection, together
 * with notices of level changes, added edges and removed nodes.
 */
package app.graph.view;

import U.base.Edge;
import app.graph.model.Vertex;

interface GraphEditHandler {
   void onLevelChanged(int level);

   boolean isLevelAllowed(int level);

   void onEdgeAdded(Vertex source, Edge edge, Vertex target, int level);

   boolean canConnect(Vertex source, Edge edge, Vertex target, int level);

   void onNodeRemoved(Vertex node);
}
