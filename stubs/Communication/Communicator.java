/*
 * Stand-in for Communication.Communicator, the client of an external JPL/Prolog policy-conflict
 * resolver (reached by the guard only with -Denable.jpl=true). No such resolver is served, so this
 * stand-in cannot be constructed: the guard logs the failure and leaves the conflict unresolved,
 * as it does whenever the resolver is unreachable.
 */
package Communication;

import java.io.IOException;
import java.util.ArrayList;

public class Communicator {

	public Communicator() throws IOException {
		throw new IOException("no JPL conflict resolver is available in this build");
	}

	/** Sends the conflicting policy ids and the state vector (OWL) of the guard to the resolver. */
	public String sendPoliciesEnvironmentVector(String guardId, ArrayList<String> policyIds,
			ArrayList<String> stateVectorOWL, String startTime, String endTime) {
		throw new IllegalStateException("no JPL conflict resolver");
	}

	/** Asks the resolver for the policies left active for the guard. */
	public String getResolvedActivePolicies(String guardId) {
		throw new IllegalStateException("no JPL conflict resolver");
	}
}
