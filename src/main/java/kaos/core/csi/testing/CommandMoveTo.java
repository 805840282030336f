/*
 * Command-line test that sends a MoveTo request with a random target coordinate to a named agent
 * over the tcp transport and prints the result; main can repeat this without end.
 */
package kaos.core.csi.testing;

import java.util.HashMap;

import kaos.core.csi.request.RequestManager;
import kaos.core.csi.request.RequestManagerImpl;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Coordinate;

public class CommandMoveTo extends Test {
    private RequestManager _command;
    private Object _result;


    public CommandMoveTo(String agentID) {
        try {
            _command = RequestManagerImpl.getInstance(KAOS_TRANSPORT);
        }


        catch (Exception ex) {
            out("Failed to make command.");
        }

        String action = RobotActionConcepts.MoveTo;
        HashMap properties = new HashMap();

        // x and y come from Math.random, so each lies in [0, 1).
        properties.put(RobotActionConcepts.hasCoordinate, new Coordinate(Math.random(), Math.random(), 2));

        try {
          _result = _command.sendHashMapRequest(agentID, action, properties);

          out("Result: " + _result);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Object getResult() {
        return _result;
    }

    public static void main(String[] args) {
        if (args.length == 0)
            fail("Need a bot name.");

        if (args.length < 2) {
            new CommandMoveTo(args[0]);
            return;
        }

        // A second argument other than "iterate" ends without sending anything; "iterate" sends
        // new requests in an endless loop.
        if (args[1].equals("iterate")) {
            while (true) {
                new CommandMoveTo(args[0]);
            }
        }
    }


}
