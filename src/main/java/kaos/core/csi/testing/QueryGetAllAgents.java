/*
 * Asks the directory for all registered agents over the tcp transport, either once or repeatedly
 * as a stress test, and turns any failure into a null result.
 */
package kaos.core.csi.testing;

import java.util.List;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;

public class QueryGetAllAgents extends Test {
    private QueryRegistration _query;


    public QueryGetAllAgents() {
        try {
            CSIFactory.setCurrentTransport(KAOS_TRANSPORT);
            _query = CSIFactory.getQueryRegistration();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public List getAllAgents() {
      try {
        return _query.getAllAgents();
      } catch (Exception ex) {
        // Any failure yields null, which the GUI shows as no directory service.
        return null;
      }
    }

    public static void stressTestQueryMechanism() {
      QueryGetAllAgents query = new QueryGetAllAgents();

      final int COUNTS_TO_NOTIFY = 10;
      int innerCount = COUNTS_TO_NOTIFY;
      int count = 0;

      try {
        while (true) {
          // Counts down from 10 and prints the running total before every tenth call: 10, 20, 30.
          --innerCount;
          if (innerCount == 0) {
            ++count;
            out("times called: " + (count * COUNTS_TO_NOTIFY));
            innerCount = COUNTS_TO_NOTIFY;
          }
          // The result is discarded; only the number of calls matters.
          query.getAllAgents();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }


    public static void main(String[] args) {
       if (args.length == 0) {
         QueryGetAllAgents query = new QueryGetAllAgents();
         List agents = query.getAllAgents();
         out("agents: " + agents);
       } else if (args[0].equals("stress")) {
         stressTestQueryMechanism();
       }
    }
}
