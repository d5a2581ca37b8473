/*
 * Linearly blends two colors channel by channel, alpha included. of() accepts a null end and
 * substitutes a fully transparent copy of the other color.
 */
package app.graph.view;

import java.awt.Color;

final class ColorGradient {
	
	static final int RED_INDEX   = 0;
	static final int GREEN_INDEX = 1;
	static final int BLUE_INDEX  = 2;
	static final int ALPHA_INDEX = 3;
	
	final int[] fromRgba;
	final int[] toRgba;
	
	public ColorGradient(final Color from, final Color to) {
		fromRgba = new int[]{from.getRed(), from.getGreen(), from.getBlue(), from.getAlpha()};
		toRgba   = new int[]{to.getRed(), to.getGreen(), to.getBlue(), to.getAlpha()};
	}
	
	/**
	 * alpha 0 yields from and 1 yields to. At 0.25, a channel going from 200 to 0 gives (int)150.0
	 * = 150. Values outside 0..1 may push channels beyond 0..255, which Color rejects.
	 */
	public Color interpolate(final double alpha) {
		final double beta = 1 - alpha;
		return new Color((int)(beta * fromRgba[RED_INDEX] + alpha * toRgba[RED_INDEX]),
		(int)(beta * fromRgba[GREEN_INDEX] + alpha * toRgba[GREEN_INDEX]),
		(int)(beta * fromRgba[BLUE_INDEX] + alpha * toRgba[BLUE_INDEX]),
		(int)(beta * fromRgba[ALPHA_INDEX] + alpha * toRgba[ALPHA_INDEX]));
	}
	
	static ColorGradient of(final Color from, final Color to) {
		if(null != from) {
			return null != to
			?new ColorGradient(from, to)
			:new ColorGradient(from, transparentOf(from));
		}else{
			return null != to
			?new ColorGradient(transparentOf(to), to):null;
		}
	}

	private static Color transparentOf(final Color color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
	}
}
