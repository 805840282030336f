package kaos.robots.capabilities;

import java.util.HashMap;

import kaos.robots.util.SonarReading;

/**
 * The queries a robot with sonar sensors answers.
 */
public interface Sonar {

	public Integer GetNumberOfSonarSensors();

	public Double GetMaximumEffectiveSonarRange();

	/**
	 * Receives the properties of the requesting action, keyed by property name.
	 */
	public Double GetSonarRange(HashMap properties);

	public SonarReading GetSonarReading(HashMap properties);
}
