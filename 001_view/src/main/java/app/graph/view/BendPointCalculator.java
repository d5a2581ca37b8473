/*
 * Finds where a ray meets the border of an edge's end node and returns that point as an offset
 * from the node's x/y, or null. It returns null when the offset already lies inside the node or
 * the node's size differs from the layout's. Otherwise it steps along (dx,dy) one unit at a time,
 * starting five steps before the offset point, for up to 2*(10+max(width,height)) steps.
 */
package app.graph.view;

import java.awt.geom.Point2D;

import U.base.Edge;
import U.geom.Position;
import U.layout.NodeLayout;
import U.layout.PointCalculator;

final class BendPointCalculator implements PointCalculator {
	/**
	 * Must be assigned before calculate, which dereferences it; the constructor leaves it null.
	 */
	Edge edgeModel;
	private GraphObject owner;
	private boolean preferHorizontal;
	private boolean useFallback;
	/**
	 * Output buffer for findIntersection, reused across calls.
	 */
	Point2D.Double hitPoint = new Point2D.Double();
	
	BendPointCalculator(GraphObject owner, boolean fb, boolean preferHorizontal) {
		this.owner = owner;
		this.preferHorizontal = preferHorizontal;
		this.useFallback = fb;
	}
	
	public Position calculate(NodeLayout configuration, double ox, double oy, double dx, double dy) {
		boolean z = Graph.flowFlag;
		Graph trafo;
		if (preferHorizontal) {
			trafo = owner.getRealizer(edgeModel.source());
			if (z) {
				trafo = owner.getRealizer(edgeModel.target());
			}
		} else {
			trafo = owner.getRealizer(edgeModel.target());
		}
		double cx0 = trafo.getX();
		double cy0 = trafo.getY();
		if (trafo.contains(cx0 + ox, cy0 + oy)) {
			return null;
		} else if (trafo.getWidth() == configuration.getWidth() && trafo
		.getHeight() == configuration.getHeight()) {
			double tx = cx0 + ox - dx * 5.0;
			double ty = cy0 + oy - dy * 5.0;
			double ll = 10.0 + Math.max(trafo.getWidth(), trafo
			.getHeight());
			double inX = cx0;
			double inY = cy0;
			boolean inside = false;
			
			// walk along the direction until the first point inside the node is met
			for(double i = 0 ; i<ll*2 ; i++) {
				double x = tx + dx*i;
				double y = ty + dy*i;
				boolean hit = trafo.contains(x, y);
				if(z) {
					inside = hit;
					break;
				}
				if(hit) {
					inX = x;
					inY = y;
					// The border lies between the first inside sample and this point two steps
					// back.
					tx = inX - dx*2.0;
					ty = inY - dy*2.0;
					inside = true;
					break;
				}
			}
			
			if(inside) {
				if(trafo.findIntersection(inX, inY, tx, ty, hitPoint)) {
					return new Position(hitPoint.x - cx0, hitPoint.y - cy0);
				}else{
					return new Position(ox, oy);
				}
			}else if(useFallback) {
				// The fallback intersects the line from the node's x/y to the offset point; with
				// no hit, the offset is returned unchanged.
				if(trafo.findIntersection(cx0, cy0, cx0 + ox, cy0 + oy, hitPoint)) {
					return new Position(hitPoint.x - cx0, hitPoint.y - cy0);
				}else{
					return new Position(ox, oy);
				}
			}else{
				
				return null;
			}   
		}else {
				return null;
		}	
	}
}
