/*
 * Test robot that registers under the given name by passing "-register -name <name>" to init, then
 * reports every connect as successful and does nothing on disconnect.
 */
package kaos.core.csi.testing;

import kaos.robots.core.KAoSRobotCommandImpl;

public class MinimalStubBot extends KAoSRobotCommandImpl {

    public MinimalStubBot(String name) {
        String[] args = new String[]{"-register", "-name", name};

        super.init(args);
        registerWithKAoS();
    }

    public boolean connect() {
        return true;
    }


    public void disconnect() {
    }

    public static void main(String[] args) {
        if (args.length == 0)
            Test.fail("You need to provide a name for your robot.");

        new MinimalStubBot(args[0]);

        Test.slumber();
    }


}
