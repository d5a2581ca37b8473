/*
 * Paints a straight segment stretched past both ends, plus a small X-shaped cross at each added
 * bend position. One routine, drawHead, produces all of this geometry and passes it to a
 * LineDrawer. paint gives it a drawer bound to the Graphics2D and restores the caller's color and
 * stroke afterwards. getBounds gives it a drawer that grows a rectangle, then pads the result.
 * Only the four-argument constructor enables the segment; otherwise crosses alone are drawn,
 * oriented upward.
 */
package app.graph.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import U.geom.Direction;
import U.geom.Position;

/**
 * Paints an extended line segment and a cross marker at each added point.
 */
class ArrowEdgePainter implements Renderable {
	
	private static final double ARROW_LENGTH = 10.0D;
	
	private static final double ARROW_WIDTH = 6.0D;
	
	private final double startX;
	
	private final double startY;
	
	private final double endX;
	
	private final double endY;
	
	private final List bends;
	
	private ColorSource colorSource;
	
	private boolean hasSegment;
	
	ArrowEdgePainter(double startX, double startY, double endX, double endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		bends       = new ArrayList(3);
		hasSegment = true;
	}
	
	ArrowEdgePainter() {
		startX     = 0.0D;
		startY     = 0.0D;
		endX       = 0.0D;
		endY       = 0.0D;
		bends      = new ArrayList(1);
		hasSegment = false;
	}
	
	public void paint(Graphics2D g2d) {
		Color oc = g2d.getColor();
		Stroke os = g2d.getStroke();
		g2d.setColor(getColor());
		g2d.setStroke(new BasicStroke());
		GraphicsLineDrawer gd = new GraphicsLineDrawer(this, g2d);
		drawHead(gd);
		g2d.setColor(oc);
		g2d.setStroke(os);
	}
	
	public Rectangle getBounds() {
		// Negative width and height mark the rectangle as still empty. The 2-unit padding per side
		// is applied only if drawing left a non-negative size, e.g. (5,5,10,10) becomes
		// (3,3,14,14).
		Rectangle2D bounds = new Rectangle2D.Double(0.0D, 0.0D, -1D, -1D);
		LineDrawer bd = new BoundsLineDrawer(this, bounds);
		drawHead(bd);
		if(bounds.getWidth() >= 0.0D && bounds.getHeight() >= 0.0D) {
			double x = bounds.getX();
			double y = bounds.getY();
			double w = bounds.getWidth();
			double h = bounds.getHeight();
			double dx = 2D;
			double dy = 2D;
			bounds.setFrame(x - dx, y - dy, w + 2D * dx, h + 2D * dy);
		}
		return bounds.getBounds();
	}
	
	void addBend(Position p) {
		bends.add(p);
	}
	
	void setColorSource(ColorSource colorSource) {
		this.colorSource = colorSource;
	}
	
	Color getColor() {
		return colorSource != null ? colorSource.getColor() : Color.LIGHT_GRAY;
	}

    void drawHead(LineDrawer d) {
    	boolean z = Graph.flowFlag;
    	Line2D.Double head = new Line2D.Double();
    	Direction n;
    	if(hasSegment) {
    		// A segment from (0,0) to (10,0) gives unit direction (1,0), so the drawn line runs
    		// from (-10,0) to (20,0).
    		n = new Direction(endX - startX, endY - startY);
    		n.normalize();
    		double head1 = n.getDx() * ARROW_LENGTH;   
    		double head2 = n.getDy() * ARROW_LENGTH;  
    		head.setLine(startX-head1, startY-head2, endX+head1, endY+head2);
    		d.draw(head);
    		if(z) 
    			n = new Direction(0D, -1D);
    	}else {
    		n = new Direction(0D, -1D);
    	}
    	double abx = n.getDx();
    	double aby = n.getDy();
    	if(bends.isEmpty()) {
    		return;
    	}else {
    		Iterator i = bends.iterator();
    		double lx;
    		double ly;
    		do {
    			if(!i.hasNext()) {
    				break;
    			}
    			Position p = (Position)i.next();
    			// The cross is centered on p, with half-size 3 along the direction and its normal.
    			// For direction (0,-1) the two strokes are (px-3,py+3)-(px+3,py-3) and
    			// (px-3,py-3)-(px+3,py+3).
    			lx = p.getX() - 3D * (abx - aby);
    	    	ly = p.getY() - 3D * (abx + aby);
    	    	double x2 = lx + 6D * abx;
    	    	double y2 = ly + 6D * aby;
    	    	double x3 = lx + 6D * abx - 6D * aby;
    	    	double y3 = ly + 6D * aby + 6D * abx;
    	    	double x4 = lx - 6D * aby;
    	    	double y4 = ly + 6D * abx;
    	    	head.setLine(lx, ly, x3, y3);
    	    	d.draw(head);
    	    	head.setLine(x2, y2, x4, y4);
    	    	d.draw(head);
    	    	// When Graph.flowFlag is set, only the first bend receives a cross.
    	    	if(z) 
    	    		break;
    		}while(!z);
    	}
    }
}
