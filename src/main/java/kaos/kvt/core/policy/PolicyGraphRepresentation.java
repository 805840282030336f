package kaos.kvt.core.policy;

import Pixies.Logger.Logger;
import Pixies.Registry.Registry;
import Pixies.Registry.RegistryException;
import Pixies.Widget.Graph.Link2D;
import Pixies.Widget.Graph.Node2D;

/**
 * Graph representation of a policy
 */
public class PolicyGraphRepresentation implements IPolicyRepresentation {

    /**
     * Static, so every representation shares its nodes: two policies with the same actor name get
     * the same actor node.
     */
    private static Registry<Node2D> _nodes = new Registry<Node2D>();
    private Node2D _policy = null;
    private Node2D _actor = null;
    private Node2D _action = null;
    private Link2D _policy_actor = null;
    private Link2D _policy_action = null;
    private Link2D _actor_action = null;

    /**
     * cosntructor : build a PolicyGRaphRepresentation
     *   nodes are stored, so if there are created with a name that is already defined
     *   the node already registered will be reused
     *
     *   link is always created from the objects given
     *
     * @param policy : policy's name
     * @param actor  : actor's name
     * @param action : action's name
     */
    public PolicyGraphRepresentation(String policy, String actor, String action) {
        // Each node comes from the shared registry, so a name already seen keeps the class it was
        // first made with, even when another class is asked for here.
        _policy = _getNode(policy, Node2D.class);
        _actor = _getNode(actor, ActorNode.class);
        _action = _getNode(action,Node2D.class);

        // Links are new on every call, even when their end nodes are shared.
        _policy_actor = new Link2D(_policy, _actor);
        _policy_action = new Link2D(_policy, _action);
        _actor_action = new Link2D(_actor, _action);
    }

    /**
     * get the policy node
     * @return policy node
     */
    public Node2D getPolicyNode() {
        return _policy;
    }

    /**
     * get the actor node
     * @return actor node
     */
    public Node2D getActorNode() {
        return _actor;
    }

    /**
     * get the action node
     * @return action node
     */
    public Node2D getActionNode() {
        return _action;
    }

    /**
     * get the policy actor link
     * @return  Link2D : policy <-> actor
     */
    public Link2D getPolicyActorLink() {
        return _policy_actor;
    }

    /**
     * get the policy action link
     * @return  Link2D : policy <-> action
     */
    public Link2D getPolicyActionLink() {
        return _policy_action;
    }


    /**
     * get the actor action link
     * @return  Link2D : actor <-> action
     */
    public Link2D getActorActionLink() {
        return _actor_action;
    }

    /**
     * get a node , typically from the registered one
     * Create it as it doesn't exist
     *
     * @param node_name : node name
     * @param cl : class of the node to create, must have a String constructor
     * @return Node2D, ActorNode, ...
     */
    private Node2D _getNode(String node_name,  Class cl) {
        // Logs the whole registry on every lookup.
        Logger.logout(_nodes);
        Node2D ret = null;
        try {
        if (_nodes.isRegistered(node_name))
            ret  = _nodes.getRegisteredObj(node_name);
        else {
                //TODO : a better factory !
                try {
               // Looks up the public (String) constructor; a class without one fails here and ret
               // stays null.
               Class[] proto = new Class[1]; proto[0] = String.class;
               Object[] param = new Object[1]; param[0] = node_name;
               ret = (Node2D) cl.getConstructor(proto).newInstance(param);
                } catch (Exception ex) {
                   Logger.logout(ex);
                }
            // Registers even a null result, so a name whose creation failed keeps returning null
            // on later lookups.
            _nodes.register(node_name,ret);
        }
        } catch (RegistryException rex) {
            Logger.logout(rex);
        }
        return ret;
    }
}
