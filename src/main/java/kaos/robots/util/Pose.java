package kaos.robots.util;

/**
 * A position with the heading (theta) the robot faces.
 */
public class Pose extends Coordinate {

	private static final long serialVersionUID = -1862457211785930424L;

	protected double _theta;

	public Pose(double x, double y, double theta, int precision) {
		super(x, y, precision);
		_theta = theta;
	}

	public double getTheta() {
		return _theta;
	}

	/**
	 * theta uses the same precision: Pose(1, 2, 3, 1) prints "(1.0, 2.0, 3.0)".
	 */
	public String toString() {
		return "(" + format(_x) + ", " + format(_y) + ", " + format(_theta) + ")";
	}
}
