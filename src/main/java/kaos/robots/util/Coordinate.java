package kaos.robots.util;

import java.io.Serializable;

/**
 * A point in the plane; precision is the number of decimals the coordinate is shown with.
 */
public class Coordinate implements Serializable {

	private static final long serialVersionUID = 5047425838612373290L;

	protected double _x;
	protected double _y;
	protected int _precision;

	public Coordinate(double x, double y, int precision) {
		_x = x;
		_y = y;
		_precision = precision;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	protected String format(double d) {
		// precision 1 gives "(1.0, 2.0)". String.format uses the default locale, so the decimal
		// separator can be a comma.
		return String.format("%." + _precision + "f", d);
	}

	public String toString() {
		return "(" + format(_x) + ", " + format(_y) + ")";
	}
}
