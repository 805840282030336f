/*
 * Fake robot for testing. It registers under a given name as MinimalStubBot does and answers the
 * mobile-robot and sonar calls with log lines, fixed values or random numbers instead of hardware.
 * main keeps the process alive so that requests can arrive.
 */
package kaos.core.csi.testing;

import java.util.HashMap;

import kaos.robots.capabilities.MobileRobot;
import kaos.robots.capabilities.Sonar;
import kaos.robots.util.Coordinate;
import kaos.robots.util.Pose;
import kaos.robots.util.SonarReading;

public class StubBot extends MinimalStubBot implements MobileRobot, Sonar {

    public StubBot(String name) {
        super(name);
    }


    // MobileRobot
    public void MoveTo(HashMap properties) throws Exception {
        Test.out("*** Got move to command. ***");
    }


    // MobileRobot
    public void TurnTo(HashMap properties) throws Exception {
        Test.out("*** Got turn to command. ***");
    }


    // MobileRobot
    public void Stop() throws Exception {
        Test.out("*** Got stop command.");
    }


    // MobileRobot
    public Coordinate GetCoordinate() throws Exception {
        // Returns the random pose itself, which serves as the coordinate.
        return GetPose();
    }


    // MobileRobot
    public Pose GetPose() throws Exception {
        return new Pose(Math.random(), Math.random(), Math.random(), 2);
    }


    // MobileRobot
    public boolean IsMoving() throws Exception {
        return false;
    }


    // Sonar
    public Integer GetNumberOfSonarSensors() {
        // Fixed values: four sensors and a 3.0 maximum range, while GetSonarRange gives a random
        // value in [0, 1).
        return new Integer(4);
    }


    // Sonar
    public Double GetMaximumEffectiveSonarRange() {
        return new Double(3.0);
    }


    // Sonar
    public Double GetSonarRange(HashMap properties) {
        return new Double(Math.random());
    }


    // Sonar
    public SonarReading GetSonarReading(HashMap properties) {
        return new SonarReading(Math.random(), Math.random(), Math.random(), true);
    }


    public static void main(String[] args) {
        if (args.length == 0)
            Test.fail("You need to provide a name for your robot.");

        new StubBot(args[0]);

        Test.slumber();
    }

}
