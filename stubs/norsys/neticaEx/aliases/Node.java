// Stand-in for the Netica-J API (norsys.neticaEx.aliases.Node, the convenience node class): see
// norsys.netica.NeticaException. Table entry and inference need the engine, which is not present.
package norsys.neticaEx.aliases;

import norsys.netica.NeticaException;
import norsys.netica.Net;

public class Node extends norsys.netica.Node {

	private static String __constructorClass;

	public static void setConstructorClass(String className) throws NeticaException {
		__constructorClass = className;
	}

	public Node(String name, String states, Net net) throws NeticaException {
		super(name, states, net);
	}

	public Node(String name, int numStates, Net net) throws NeticaException {
		super(name, numStates, net);
	}

	public void setCPTable(double... probs) throws NeticaException {
		throw noEngine("the probability table");
	}

	public void setRealFuncTable(String parentStates, double value) throws NeticaException {
		throw noEngine("the function table");
	}

	public void setRealFuncTable(int[] parentStates, double value) throws NeticaException {
		throw noEngine("the function table");
	}

	public void setEquation(String equation) throws NeticaException {
		throw noEngine("the equation");
	}

	public void equationToTable(int numSamples, boolean sampUncertainty, boolean addExist) throws NeticaException {
		throw noEngine("the equation table");
	}

	public void enterFinding(String state) throws NeticaException {
		throw noEngine("a finding");
	}

	/**
	 * Empty in this stub, unlike Netica-J, which retracts the node's findings; the table,
	 * equation, finding, belief and utility calls here throw rather than computing.
	 */
	public void retractFindings() throws NeticaException {
	}

	public float[] getBeliefs() throws NeticaException {
		throw noEngine("the beliefs");
	}

	public float[] getExpectedUtils() throws NeticaException {
		throw noEngine("the expected utilities");
	}
}
