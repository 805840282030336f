package kaos.robots.capabilities;

import java.util.HashMap;

import kaos.robots.util.Coordinate;
import kaos.robots.util.Pose;

/**
 * The commands a robot that moves carries out; each is requested by the action of that name.
 */
public interface MobileRobot {

	/**
	 * MoveTo and TurnTo receive the request's property values, keyed by property name.
	 */
	public void MoveTo(HashMap properties) throws Exception;

	public void TurnTo(HashMap properties) throws Exception;

	public void Stop() throws Exception;

	public Coordinate GetCoordinate() throws Exception;

	public Pose GetPose() throws Exception;

	public boolean IsMoving() throws Exception;
}
