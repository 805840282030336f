/*
 * Helper routines for assembling a Netica network: they create arrays of nodes named from a list
 * of entity names, give cost nodes numeric levels, add parent links, and step through every
 * combination of parent states. nextStates is the shared odometer that getParentStateList runs
 * twice, first to count combinations and then to label each one as a comma-joined string of state
 * names. createStateList produces the same comma-joined form for a node's state list.
 */
package kaos.autonomy.utility;

import norsys.netica.Net;
import norsys.netica.NeticaException;
import norsys.netica.NodeList;
import norsys.neticaEx.aliases.Node;

public class InfluenceDiagramBuildingTools {

    /**
     * Creates num nodes in tempNet, each named nodeType[i] plus "Status" and given the
     * comma-separated states. num must not exceed the length of either array, and a node that
     * fails to build is printed and its slot is not assigned.
     */
    public void instantiateNode(Net tempNet, Node[] tempNode, String[] nodeType, String states, int num) {
        for (int i = 0; i < num; i++) {
            StringBuffer tempNodeName = new StringBuffer();

            try {
                tempNode[i] = new Node(tempNodeName.append(nodeType[i]).append("Status").toString(), states, tempNet);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same as the overload above, but each node is named with "Cost" and given size states instead
     * of a state list.
     */
    public void instantiateNode(Net tempNet, Node[] tempNode, String[] nodeType, int size, int num) {
        for (int i = 0; i < num; i++) {
            StringBuffer tempNodeName = new StringBuffer();

            try {
                tempNode[i] = new Node(tempNodeName.append(nodeType[i]).append("Cost").toString(), size, tempNet);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gives every node the same levels 0, 1, ..., num-2 followed by maxCostValue, so num 4 and max
     * 50 give {0, 1, 2, 50}. num must be at least 1, or levels[num - 1] throws outside the try.
     */
    public void discretizeNode(Node[] tempNode, int num, double maxCostValue) {
        double[] levels = new double[num];

        for (int i = 0; i < tempNode.length; i++) {
            for (int j = 0; j < num - 1; j++) {
                levels[j] = j;
            }

            levels[num - 1] = maxCostValue;

            try {
                tempNode[i].setLevels(levels);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void discretizeNode(Node tempNode, int num, double maxCostValue) {
        double[] levels = new double[num];

        for (int i = 0; i < num - 1; i++) {
            levels[i] = i;
        }

        levels[num - 1] = maxCostValue;

        try {
            tempNode.setLevels(levels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes parentNode[i] a parent of childNode[i], so parentNode needs at least as many entries.
     * One try wraps the whole loop, so a failure stops every link after it.
     */
    public void buildIndividualLink(Node[] childNode, Node[] parentNode) {
        try {
            for (int i = 0; i < childNode.length; i++) {
                childNode[i].addLink(parentNode[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buildIndividualLink(Node[] childNode, Node parentNode) {
        try {
            for (int i = 0; i < childNode.length; i++) {
                childNode[i].addLink(parentNode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buildIndividualLink(Node childNode, Node[] parentNode) {
        try {
            for (int i = 0; i < parentNode.length; i++) {
                childNode.addLink(parentNode[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buildIndividualLink(Node childNode, Node parentNode) {
        try {
            childNode.addLink(parentNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean nextStates(int[] states, NodeList nodeList)
                       throws NeticaException {

        // Advances states like an odometer, last index fastest, and returns true only after the
        // whole array wraps back to zeros. With state counts 2 and 3 it goes [0,0], [0,1], [0,2],
        // [1,0] ... [1,2], then returns true at [0,0]. An empty list returns true at once.
        for (int n = nodeList.size() - 1; n >= 0; n--) {
            Node node = (Node) nodeList.get(n);

            if (++states[n] < node.getNumStates()) {
                return false;
            }

            states[n] = 0;
        }

        return true;
    }

    public String createStateList(String[] states) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < states.length; i++)
            buffer = buffer.append(states[i]).append(",");

        // Drops the trailing comma, so {a, b} becomes "a,b".
        buffer = buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    public String[] getParentStateList(NodeList parents) {
        InfluenceDiagramBuildingTools netBuilder = new InfluenceDiagramBuildingTools();
        int[] parentStateIndex = new int[parents.size()];
        int[] dummyIndex = new int[parents.size()];
        String[] stateList = null;
        int index = 0;
        int listNumber = 0;

        try {
            // Counts the combinations, e.g. 2 x 3 = 6. The final call leaves the indices at zeros,
            // so the second loop starts again from the first combination.
            do
                listNumber++;
            while (!netBuilder.nextStates(parentStateIndex, parents));

            stateList = new String[listNumber];

            do {
                String[] parentState = new String[parents.size()];

                for (int i = 0; i < parents.size(); i++) {
                    Node node = (Node) parents.get(i);
                    parentState[i] = node.state(parentStateIndex[i])
                                         .toString();
                }

                stateList[index++] = createStateList(parentState);
            } while (!netBuilder.nextStates(parentStateIndex, parents));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stateList;
    }

}
