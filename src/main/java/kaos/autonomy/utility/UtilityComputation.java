/*
 * Builds an influence diagram for one failed action from a FailedActionContext, compiles it with
 * Netica and returns the decision state with the highest expected utility. createInfluenceDiagram
 * runs four steps in a fixed order. It creates the per-resource and per-service status and cost
 * nodes, then the decision, optional delegation and adjustment cost, total cost, risk and utility
 * nodes, then links them and fills their tables. The node fields are shared instance state written
 * by those steps and read by selectBestAction and bestActionWithRisk, so an instance holds the
 * nodes of the last diagram it built.
 */
package kaos.autonomy.utility;

import kaos.autonomy.cost.CostComputation;
import kaos.autonomy.situation.ConstantRepository;
import kaos.autonomy.situation.FailedActionContext;

import norsys.netica.Environ;
import norsys.netica.Net;
import norsys.netica.NodeList;
import norsys.netica.Streamer;
import norsys.neticaEx.aliases.Node;

public class UtilityComputation
{
    ConstantRepository cr = new ConstantRepository();

    private Node[] _resourceStatusNode;
    private Node[] _serviceStatusNode;
    private Node[] _resourceCostNode;
    private Node[] _serviceCostNode;
    private Node _adjustmentChoiceNode;
    private Node _delegationCostNode;
    private Node _adjustmentCostNode;
    private Node _totalCostNode;
    private Node _riskNode;
    private Node _utilityNode;

    private InfluenceDiagramBuildingTools _netBuilder = new InfluenceDiagramBuildingTools();

    public UtilityComputation()
    {

    }

    /**
     * Resource and service status nodes take their states from the same
     * resourceAndServiceStateList. Each cost node gets costLevelNumber states with levels from
     * discretizeNode. The arrays stay null when their flag is off, and buildLink and
     * enterValueToNode check the same flags.
     */
    private void createVariantNode(Net tempNet, FailedActionContext tempContext)
    {
        if (tempContext.includeResourceNode)
        {
            _resourceStatusNode = new Node[tempContext.resourceNumber];
            _resourceCostNode = new Node[tempContext.resourceNumber];

            String tempStateList = _netBuilder.createStateList(tempContext.resourceAndServiceStateList);

            _netBuilder.instantiateNode(tempNet, _resourceStatusNode, tempContext.resourceList, tempStateList,
                tempContext.resourceNumber);
            _netBuilder.instantiateNode(tempNet, _resourceCostNode, tempContext.resourceList,
                tempContext.costLevelNumber, tempContext.resourceNumber);
            _netBuilder.discretizeNode(_resourceCostNode, tempContext.costLevelNumber, tempContext.maxCostValue);
        }

        if (tempContext.includeServiceNode)
        {
            _serviceStatusNode = new Node[tempContext.serviceNumber];
            _serviceCostNode = new Node[tempContext.serviceNumber];

            String tempStateList = _netBuilder.createStateList(tempContext.resourceAndServiceStateList);

            _netBuilder.instantiateNode(tempNet, _serviceStatusNode, tempContext.serviceList, tempStateList,
                tempContext.serviceNumber);
            _netBuilder.instantiateNode(tempNet, _serviceCostNode, tempContext.serviceList,
                tempContext.costLevelNumber, tempContext.serviceNumber);
            _netBuilder.discretizeNode(_serviceCostNode, tempContext.costLevelNumber, tempContext.maxCostValue);
        }
    }

    private void createStaticNode(Net tempNet, FailedActionContext tempContext)
    {
        // One try covers every node here, so a failure leaves all later fields unset.
        try
        {
            // Counts the optional delegation and adjustment cost nodes so Total_Cost can size
            // itself for each cost node that feeds it.
            int specialCostNodeNumber = 0;

            String tempStateList = _netBuilder.createStateList(tempContext.adjustmentChoiceList);
            _adjustmentChoiceNode = new Node("Action_Choice", tempStateList, tempNet);

            if (tempContext.includeDelegationCostNode)
            {
                specialCostNodeNumber++;

                System.out.println("\n Delegation cost node is added...");
                _delegationCostNode = new Node("Delegation_Cost", tempContext.costLevelNumber, tempNet);
                _netBuilder.discretizeNode(_delegationCostNode, tempContext.costLevelNumber, tempContext.maxCostValue);
            }

            if (tempContext.includeAdjustmentCostNode)
            {
                specialCostNodeNumber++;

                System.out.println("\n Autonomy adjustment management cost node is added...");
                _adjustmentCostNode = new Node("AA_Management_Cost", tempContext.costLevelNumber, tempNet);
                _netBuilder.discretizeNode(_adjustmentCostNode, tempContext.costLevelNumber, tempContext.maxCostValue);
            }

            // Total_Cost gets costLevelNumber states per cost parent: 3 levels, 2 resources, 1
            // service and delegation on give 3 x 4 = 12 states, with levels 0..10 then
            // maxCostValue.
            _totalCostNode = new Node("Total_Cost", tempContext.costLevelNumber * (tempContext.resourceNumber
                + tempContext.serviceNumber + specialCostNodeNumber), tempNet);
            _netBuilder.discretizeNode(_totalCostNode, tempContext.costLevelNumber
                * (tempContext.resourceNumber + tempContext.serviceNumber + specialCostNodeNumber),
                tempContext.maxCostValue);

            _riskNode = new Node("Risk", tempContext.riskLevelNumber, tempNet);
            // Risk levels also end in maxCostValue, so its top state sits on the cost scale.
            _netBuilder.discretizeNode(_riskNode, tempContext.riskLevelNumber, tempContext.maxCostValue);

            // Created with no states; its values come from the equation set in enterValueToNode.
            _utilityNode = new Node("Utility", 0, tempNet);

            // decision node kind
            _adjustmentChoiceNode.setKind(203);
            // utility node kind
            _utilityNode.setKind(204);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildLink(FailedActionContext tempContext)
    {
        try
        {
            if (tempContext.includeResourceNode)
            {
                // Each cost node gets the decision as its first parent and its status node second.
                // getParentStateList lists parents in this order, so the strings passed to
                // computeCost read "choice,status", and reordering these calls changes them.
                _netBuilder.buildIndividualLink(_resourceCostNode, _adjustmentChoiceNode);
                _netBuilder.buildIndividualLink(_resourceCostNode, _resourceStatusNode);
                _netBuilder.buildIndividualLink(_totalCostNode, _resourceCostNode);
            }

            if (tempContext.includeServiceNode)
            {
                _netBuilder.buildIndividualLink(_serviceCostNode, _adjustmentChoiceNode);
                _netBuilder.buildIndividualLink(_serviceCostNode, _serviceStatusNode);
                _netBuilder.buildIndividualLink(_totalCostNode, _serviceCostNode);
            }

            _netBuilder.buildIndividualLink(_riskNode, _adjustmentChoiceNode);

            if (tempContext.includeDelegationCostNode)
            {
                _netBuilder.buildIndividualLink(_delegationCostNode, _adjustmentChoiceNode);
            }

            if (tempContext.includeAdjustmentCostNode)
            {
                _netBuilder.buildIndividualLink(_adjustmentCostNode, _adjustmentChoiceNode);
            }

            if (tempContext.includeDelegationCostNode)
            {
                _netBuilder.buildIndividualLink(_totalCostNode, _delegationCostNode);
            }

            if (tempContext.includeAdjustmentCostNode)
            {
                _netBuilder.buildIndividualLink(_totalCostNode, _adjustmentCostNode);
            }

            // Risk is linked before Total_Cost, matching the argument order of the utility
            // equation.
            _netBuilder.buildIndividualLink(_utilityNode, _riskNode);

            _netBuilder.buildIndividualLink(_utilityNode, _totalCostNode);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void enterValueToResourceAndServiceStatus(Node[] tempNode, String[] tempStatus)
    {
        try
        {
            for (int i = 0; i < tempNode.length; i++)
            {
                // Status nodes are treated as two-state and certain: "available" puts all
                // probability on the first state and anything else puts it on the second. The
                // status string must also be a state name for enterFinding.
                if (tempStatus[i].equals("available"))
                {
                    tempNode[i].setCPTable(1.0, 0.0);
                }
                else
                {
                    tempNode[i].setCPTable(0.0, 1.0);
                }

                tempNode[i].enterFinding(tempStatus[i]);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void enterValueToVariantCostNode(FailedActionContext tempContext, Node[] tempNode, double[] tempCost)
    {
        try
        {
            for (int i = 0; i < tempNode.length; i++)
            {
                NodeList parents = tempNode[i].getParents();

                // The parents are the decision and this node's status, as set by buildLink.
                String[] parentStateList = _netBuilder.getParentStateList(parents);

                CostComputation costCalc = new CostComputation();
                // computeCost returns one cost per parent combination, using tempCost[i] as this
                // node's base figure. cost needs an entry for each combination, and each is stored
                // under that combination's comma-joined state names.
                double[] cost = costCalc.computeCost(tempContext, parentStateList, tempCost[i]);

                for (int j = 0; j < parentStateList.length; j++)
                {
                    tempNode[i].setRealFuncTable(parentStateList[j], cost[j]);
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void enterValueToStaticNode(Node tempNode, String[] adjustmentChoice, double[] tempCost)
    {
        try
        {
            // The node's only parent is the decision, so each choice name addresses one table
            // entry, and tempCost needs an entry per choice.
            for (int i = 0; i < adjustmentChoice.length; i++)
            {
                tempNode.setRealFuncTable(adjustmentChoice[i], tempCost[i]);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * For every combination of parent states, stores the sum of each parent's level at its current
	 * state, capped at maxValue. Parents at levels 1 and 50 with maxValue 40 give an entry of 40.
	 * It relies on the parents' levels, which discretizeNode sets when the nodes are made.
	 */
	void enterValueToNodeFromParents(Node tempNode, double maxValue) {
		
        try {
            NodeList parents    = tempNode.getParents();
            int[]    parentStates = new int[parents.size()];
            
            do {
                double nodeValue = 0;
                
                for(int i =0; i< parents.size(); i++) {
                    double[] levels = parents.getNode(i).getLevels();
                    nodeValue = nodeValue + levels[parentStates[i]];
                }
                if(nodeValue > maxValue)
                    nodeValue = maxValue;
                tempNode.setRealFuncTable(parentStates, nodeValue);

            } while (! _netBuilder.nextStates(parentStates, parents));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Runs only after buildLink, since every table here is indexed by the parents it set up.
     */
    private void enterValueToNode(FailedActionContext tempContext)
    {
        if (tempContext.includeResourceNode)
        {
            enterValueToResourceAndServiceStatus(_resourceStatusNode, tempContext.resourceStatus);
            enterValueToVariantCostNode(tempContext, _resourceCostNode, tempContext.resourceCost);
        }

        if (tempContext.includeServiceNode)
        {
            enterValueToResourceAndServiceStatus(_serviceStatusNode, tempContext.serviceStatus);
            enterValueToVariantCostNode(tempContext, _serviceCostNode, tempContext.serviceCost);
        }

        if (tempContext.includeDelegationCostNode)
        {
            enterValueToStaticNode(_delegationCostNode, tempContext.adjustmentChoiceList, tempContext.delegationCost);
        }

        if (tempContext.includeAdjustmentCostNode)
        {
            enterValueToStaticNode(_adjustmentCostNode, tempContext.adjustmentChoiceList, tempContext.adjustmentCost);
        }

        enterValueToStaticNode(_riskNode, tempContext.adjustmentChoiceList, tempContext.riskCost);
		
		try {
			enterValueToNodeFromParents(_totalCostNode, tempContext.maxCostValue);
			
        	// Negating risk plus total cost gives the cheapest, least risky choice the highest
        	// expected utility.
        	_utilityNode.setEquation("Utility(Risk,Total_Cost)=-(Risk+Total_Cost)");
            _utilityNode.equationToTable(1,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void createInfluenceDiagram(Net net, FailedActionContext tempContext)
    {
        try
        {
            // The net takes the failed action's name. Nodes must exist before links, and links
            // before tables, hence this order.
            net.setName(tempContext.failedAction);
            createVariantNode(net,tempContext);
            createStaticNode(net, tempContext);
            buildLink(tempContext);
            enterValueToNode(tempContext);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void checkBooleanControlVariable(FailedActionContext tempContext)
    {
        // Having both flags set ends the JVM with exit status 0; having neither set passes.
        if (tempContext.quantitativeRisk && tempContext.qualitativeRisk)
        {
            System.out.println("Risk should be either quantitative or qualitative, but not both at a time");
            System.exit(0);
        }
    }

    /**
     * For each choice, enters it as a finding, computes expected risk as the sum of level times
     * belief, prints it, then retracts the finding so the next choice starts without it. Levels
     * {0, 1, 10} with beliefs {0.5, 0.3, 0.2} give 2.3. The net must already be compiled.
     */
    private void bestActionWithRisk(float[] utils) throws Exception
    {
        for(int i=0; i<_adjustmentChoiceNode.getNumStates(); i++)
        {
            _adjustmentChoiceNode.enterFinding(_adjustmentChoiceNode.state(i).toString());

            float[] belief = _riskNode.getBeliefs();
            double[] levels = _riskNode.getLevels();
            double riskCost = 0.0;

            for(int j=0; j<belief.length; j++)
            {
                riskCost = riskCost + levels[j]*belief[j];
            }

            System.out.println("\n Risk of "+_adjustmentChoiceNode.state(i)+" is "+riskCost);

            _adjustmentChoiceNode.retractFindings();
        }
    }

    public String selectBestAction(FailedActionContext tempContext)
    {
        String bestAction = null;
        int currentBestActionIndex = 0;
        // Starting below every float lets the first choice win even when all utilities are
        // negative, as the utility equation makes them.
        float currentBestActionUtils = -Float.MAX_VALUE;

        checkBooleanControlVariable(tempContext);

        try
        {
            // Set before any node is made, so Netica builds nodes of the alias Node class used
            // throughout.
            Node.setConstructorClass("norsys.neticaEx.aliases.Node");
            Environ env = new Environ("NETICA_LICENSE_KEY_PLACEHOLDER");
            Net net = new Net();

            createInfluenceDiagram(net, tempContext);
            net.compile();

            // The compiled net is written to kaa.dne, a path relative to the working directory,
            // before utilities are read.
            Streamer stream = new Streamer("kaa.dne");
            net.write(stream);

            float[] utils = _adjustmentChoiceNode.getExpectedUtils();

            for(int i=0; i<_adjustmentChoiceNode.getNumStates(); i++)
            {
                System.out.println("\n Expected utility of "+_adjustmentChoiceNode.state(i)+" is "+utils[i]);

                // Strict > keeps the earliest choice on ties: utilities {-5, -3, -3} pick index 1.
                if (utils[i] > currentBestActionUtils)
                {
                    currentBestActionIndex = i;
                    currentBestActionUtils = utils[i];
                }

            }

            bestAction = _adjustmentChoiceNode.state(currentBestActionIndex).toString();
            // bestAction is already set here, so an exception while printing risks still returns
            // the chosen action.
            bestActionWithRisk(utils);

            stream.finalize();
            net.finalize();
            env.finalize();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Any failure before a choice is found yields this message instead of null, so callers
        // must tell it apart from a real state name.
        if (bestAction == null)
        {
            return "Failed to find the best action...";
        }
        else
        {
            return bestAction;
        }
    }
}
