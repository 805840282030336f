package kaos.robots.util;

import java.io.Serializable;

/**
 * One sonar echo: the range, the bearing and height it came from, and whether it is valid.
 */
public class SonarReading implements Serializable {

	private static final long serialVersionUID = 2893114765061264870L;

	private double _range;
	private double _bearing;
	private double _height;
	private boolean _valid;

	public SonarReading(double range, double bearing, double height, boolean valid) {
		_range = range;
		_bearing = bearing;
		_height = height;
		_valid = valid;
	}

	public double getRange() {
		return _range;
	}

	public double getBearing() {
		return _bearing;
	}

	public double getHeight() {
		return _height;
	}

	public boolean isValid() {
		return _valid;
	}

	public String toString() {
		// Values print in full, with no precision. SonarReading(1.5, 0, 0.2, false) gives
		// "SonarReading[range 1.5, bearing 0.0, height 0.2, invalid]".
		return "SonarReading[range " + _range + ", bearing " + _bearing + ", height " + _height
				+ (_valid ? "]" : ", invalid]");
	}
}
