package app.graph.view;

import U.base.Edge;
import U.layout.PointCalculator;
import app.graph.model.GraphItem;
import app.graph.model.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph: nodes and edges in creation order, each with its realizer. Observers hear of every
 * change; graph listeners hear which item was added, or null when the graph was cleared.
 */
public class GraphObject implements GraphItem {
   private final List nodes = new ArrayList();
   private final List edges = new ArrayList();
   private final Map realizers = new HashMap();
   private final Map edgeRealizers = new HashMap();
   private final List observers = new ArrayList();
   private final List listeners = new ArrayList();

   public Vertex createNode(Graph realizer) {
      Vertex node = new Vertex(this.nodes.size());
      realizer.node = node;
      realizer.owner = this;
      this.nodes.add(node);
      this.realizers.put(node, realizer);
      fireAdded(node);
      return node;
   }

   public Edge createEdge(Vertex source, Vertex target, EdgeRealizer realizer) {
      Edge edge = new Edge(source, target);
      source.addEdge(edge);
      if(target != source) {
         target.addEdge(edge);
      }
      realizer.edge = edge;
      realizer.owner = this;
      this.edges.add(edge);
      this.edgeRealizers.put(edge, realizer);
      fireAdded(edge);
      return edge;
   }

   public void clear() {
      this.nodes.clear();
      this.edges.clear();
      this.realizers.clear();
      this.edgeRealizers.clear();
      fireAdded(null);
   }

   public List nodes() {
      return Collections.unmodifiableList(this.nodes);
   }

   public List edges() {
      return Collections.unmodifiableList(this.edges);
   }

   public Graph getRealizer(Vertex node) {
      return (Graph) this.realizers.get(node);
   }

   public EdgeRealizer getRealizer(Edge edge) {
      return (EdgeRealizer) this.edgeRealizers.get(edge);
   }

   public Graph getGraphFor(Vertex node) {
      return getRealizer(node);
   }

   /**
    * Border points at the source end (or the target end) of the edge, falling back to the line from
    * the node's x/y when the walk along the direction meets no border.
    */
   public PointCalculator createPointCalculator(Edge edge, boolean atSource) {
      BendPointCalculator calculator = new BendPointCalculator(this, true, atSource);
      calculator.edgeModel = edge;
      return calculator;
   }

   public void addObserver(GraphObserver observer) {
      this.observers.add(observer);
   }

   public void addGraphListener(GraphListener listener) {
      this.listeners.add(listener);
   }

   private void fireAdded(Object item) {
      for(Object listener : new ArrayList(this.listeners)) {
         ((GraphListener) listener).onGraphEvent(this, item);
      }
      fireChanged();
   }

   void fireChanged() {
      for(Object observer : new ArrayList(this.observers)) {
         ((GraphObserver) observer).onChanged(this);
      }
   }
}
