/*
 * Decorates a PathCalculator: the inner one computes the path, then PathHelper.postProcess adjusts
 * it, and the inner result byte is returned unchanged.
 */
package app.graph.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class PathCalculatorWrapper
	implements PathCalculator {

	private PathCalculator inner;
	
	public PathCalculatorWrapper(PathCalculator inner) {
		this.inner = inner;
	}
	
	public PathCalculator getInner() {
		return inner;
	}
	
	public void setInner(PathCalculator inner) {
		this.inner = inner;
	}

	public byte calculate(EdgeRealizer er, EdgeLayout layout, GeneralPath path, Point2D sp, Point2D tp) {
		// Read once so the null check and the call use the same instance.
		PathCalculator inner = this.inner;
		if (inner != null) {
			byte result = inner.calculate(er, layout, path, sp, tp);
			PathHelper.postProcess(er, path);
			return result;
		}
		throw new IllegalStateException("Inner PathCalculator is null.");
	}

}
