/*
 * Builds and maintains a Swing tree of model objects grouped by domain, and keeps it in step with
 * domain model events. setRootDomains and setViewInDomainTree rebuild whole subtrees through the
 * recursive getRootNodeForDomain. Depending on two view flags, that method nests agents under
 * host, execution-environment and container nodes, lists them flat under their domain, or groups
 * them under per-domain role nodes. Each domain node it builds, and each domain node added later,
 * is recorded by name in _domainNodeTable, which the add, change and remove callbacks use to find
 * where to edit. The callbacks post their work with SwingUtilities.invokeLater and edit through
 * insertNodeInto, removeNodeFromParent and nodeChanged, so attached views receive per-node events.
 */
package kaos.kpat.applet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import kaos.core.csi.registration.Property;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelAgentContainerList;
import kaos.kpat.models.ModelAgentList;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelExecEnvList;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.models.iModelDomain;
import kaos.ontology.vocabulary.EntityConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Specialized DefaultTreeModel that organizes the model objects by domain and updates itself on domain model changes.
 */
public class DomainTreeModel
        extends DefaultTreeModel
        implements DomainListener {
    /**
     * When true and the detailed view is off, getRootNodeForDomain groups agents under one node
     * per role instead of listing them flat. It has no effect while _detailedView is true, because
     * that branch is tested first.
     */
    private boolean _showRoles = false;
    /**
     * Selects the nested layout: a "Running Entities" node with host, exec env and container
     * levels, a "Virtual Entities" node, and the PolicyManagement root domain. The add and remove
     * callbacks read it to decide which node shape to search or extend, so it must match the tree
     * currently built; setViewInDomainTree sets it and rebuilds in the same call.
     */
    private boolean _detailedView = false;

    /**
     * Maps a domain name to the tree node last built for it. getRootNodeForDomain fills it, and so
     * does modelObjectAdded for new domains. A rebuild overwrites entries with the same name
     * rather than clearing the map. The callbacks resolve domain and parent names through it, and
     * modelObjectChanged searches every node stored in it.
     */
    private HashMap _domainNodeTable = new HashMap();

    private Logger _logger = Logger.getLogger(DomainTreeModel.class);
    protected ModelObject obj;

    /**
     * Passes a null root to the superclass and then builds the real root at once. Both view flags
     * start false, so the first tree is the flat view without role groups.
     */
    public DomainTreeModel(ModelDomainList __rootDomains) {
        super(null);
        setRootDomains(__rootDomains);
    }

    /**
     * Rebuilds the whole tree from the given root domains under a new root node, applying the view
     * flags as they currently stand. modelRefreshed also uses it to redraw after a model refresh.
     */
    public void setRootDomains(ModelDomainList __rootDomains) {

        // The root node wraps a synthetic domain named "Root" holding the given list, so its user
        // object is a ModelDomain like every other domain node. It is not entered in
        // _domainNodeTable.
        ModelDomain rootDomain = new ModelDomain("Root", false, null, null, __rootDomains, null);
        SortableTreeNode _root = new SortableTreeNode(rootDomain);

        // Make nodes for each root domain of model
        for (ModelDomain _rootDomain : (Iterable<ModelDomain>) __rootDomains) {

            // The PolicyManagement root domain is only shown in the detailed view
            String policyManagementURI = "urn:KAoS#PolicyManagement";
            // Matching is by exact name. When this domain is skipped, getRootNodeForDomain is
            // never called for it, so neither it nor its subdomains get nodes in this build.
            if (_rootDomain.getName().equals(policyManagementURI)) {
                if (_detailedView) {
                    SortableTreeNode domainNode = getRootNodeForDomain(_rootDomain);
                    _root.add(domainNode);
                }
            } else {
                SortableTreeNode domainNode = getRootNodeForDomain(_rootDomain);
                _root.add(domainNode);
            }
        }


        // setRoot replaces the root and notifies listeners of the new structure, so views drop
        // every node shown before.
        setRoot(_root);
    }


    /**
     * Switches the layout flags and rebuilds the children of the existing root from __rootDoms.
     * Unlike setRootDomains it keeps the current root node and its user object, replaces only its
     * children, and then fires one structure-changed event for the root.
     */
    public void setViewInDomainTree(boolean __detailedView, ModelDomainList __rootDoms, boolean __showRoles) {

        _detailedView = __detailedView;
        _showRoles = __showRoles;

        SortableTreeNode _root = (SortableTreeNode) getRoot();
        // The new domain subtrees are all built first. The old children are removed only
        // afterwards, so the root is emptied and refilled in one step just before the event below.
        Vector nodesToAdd = new Vector();
        Iterator i = __rootDoms.iterator();

        // Make nodes for each root domain of model
        while (i.hasNext()) {
            ModelDomain _rootDomain = (ModelDomain) i.next();

            // The PolicyManagement root domain is only shown in the detailed view
            String policyManagementURI = "urn:KAoS#PolicyManagement";
            if (_rootDomain.getName().equals(policyManagementURI)) {
                if (_detailedView) {
                    SortableTreeNode domainNode = getRootNodeForDomain(_rootDomain);
                    nodesToAdd.add(domainNode);
                }
            } else {
                SortableTreeNode domainNode = getRootNodeForDomain(_rootDomain);
                nodesToAdd.add(domainNode);
            }
        }

        // Update Root
        _root.removeAllChildren();
        // Re-attaches the prepared subtrees with the node's own add. Like the removeAllChildren
        // just above, this fires no model events.
        Iterator j = nodesToAdd.iterator();
        while (j.hasNext()) {
            SortableTreeNode curNode = (SortableTreeNode) j.next();
            _root.add(curNode);
        }

        // A structure change with null child indices and children tells listeners that the entire
        // subtree under the root is invalid. Without it, views would keep showing the old nodes,
        // since the edits above were made on the node directly.
        fireTreeStructureChanged(this, new Object[]{_root}, null, null);


    }

    /**
     * Returns true while the nested detailed layout is active.
     */
    public boolean getCurrentDomainView() {
        return _detailedView;
    }

    /**
     * Builds one domain's subtree recursively and registers its node in _domainNodeTable under the
     * domain name. Children come in this order: the "Running Entities" group or the running
     * agents, then the "Virtual Entities" group or the virtual agents, then one node per subdomain
     * built by this same method. In the flat and role views, host, exec env and container nodes
     * are still created but never attached, so only agent or role nodes reach the domain node.
     */
    public SortableTreeNode getRootNodeForDomain(ModelDomain __domain) {


        // Role groups are tracked per call, so each domain gets its own role nodes. Agents of a
        // subdomain never land in a parent domain's role node.
        HashMap roleNodeTable = new HashMap();
        SortableTreeNode _domainNode = new SortableTreeNode(__domain);
        // A second domain with the same name overwrites this entry, and the table then resolves
        // that name to the later node only.
        _domainNodeTable.put(__domain.getName(), _domainNode);

        // Make nodes for all hosts in domain
        for (Iterator i = __domain.getHosts().iterator();
             i.hasNext() ;) {
            // The inner while consumes every host, so this outer loop body runs at most once. It
            // therefore creates a single "Running Entities" node, and only when the domain has at
            // least one host. For example, a domain with two hosts gets one group node holding two
            // host nodes.
            SortableTreeNode runNode = new SortableTreeNode("Running Entities");
            if (_detailedView) {
                _domainNode.add(runNode);
            }

            while (i.hasNext()) {
                ModelHost _host = (ModelHost) i.next();

                // Host, exec env and container nodes are built in every view but attached only in
                // the detailed view. In the other views they are discarded once the loops finish.
                SortableTreeNode hostNode = new SortableTreeNode(_host);
                if (_detailedView) {
                    runNode.add(hostNode);
                }


                for (ModelExecEnv _execEnv : (Iterable<ModelExecEnv>) _host.getExecEnvs()) {

                    SortableTreeNode execEnvNode = new SortableTreeNode(_execEnv);
                    if (_detailedView) {
                        hostNode.add(execEnvNode);
                    }

                    for (ModelAgentContainer _container : (Iterable<ModelAgentContainer>) _execEnv.getAgentContainers()) {

                        SortableTreeNode containerNode = new SortableTreeNode(_container);
                        if (_detailedView) {
                            execEnvNode.add(containerNode);
                        }

                        for (ModelAgent _agent : (Iterable<ModelAgent>) _container.getAgents()) {
                            // Each agent is placed in one of three ways: under its container node
                            // in the detailed view, under its role node when roles are shown, or
                            // otherwise directly under the domain node.
                            SortableTreeNode agentNode = new SortableTreeNode(_agent);

                            if (_detailedView) {
                                containerNode.add(agentNode);
                            } else if (_showRoles) {
                                addAgentToRoles(_agent,
                                        _agent.getAgentDescription(),
                                        _domainNode,
                                        roleNodeTable);
                            } else {
                                _domainNode.add(agentNode);
                            }
                        }
                    }

                    // Agents attached to the execution environment without a container sit beside
                    // the container nodes in the detailed view. In the other views they follow the
                    // same flat or role placement.
                    for (ModelAgent _agent : (Iterable<ModelAgent>) _execEnv.getAgents()) {
                        SortableTreeNode noContainerAgentNode = new SortableTreeNode(_agent);
                        if (_detailedView) {
                            execEnvNode.add(noContainerAgentNode);
                        } else if (_showRoles) {
                            addAgentToRoles(_agent,
                                    _agent.getAgentDescription(),
                                    _domainNode,
                                    roleNodeTable);
                        } else {
                            _domainNode.add(noContainerAgentNode);
                        }
                    }
                }
            }
        }

        // Add "Virtual Entities"
        ModelAgentList _virtualAgentList = __domain.getVirtualAgents();
        // As with hosts, the inner while loops consume the list, so the outer loop runs at most
        // once. It creates at most one "Virtual Entities" node, and none for a domain with no
        // virtual agents or outside the detailed view.
        for (Iterator i = _virtualAgentList.iterator(); i.hasNext();) {
            if (_detailedView) {
                SortableTreeNode virtualNode = new SortableTreeNode("Virtual Entities");
                _domainNode.add(virtualNode);
                while (i.hasNext()) {
                    ModelAgent _agent = (ModelAgent) i.next();
                    virtualNode.add(new SortableTreeNode(_agent));
                }
            } else {
                while (i.hasNext()) {
                    ModelAgent _agent = (ModelAgent) i.next();
                    if (_showRoles) {
                        addAgentToRoles(_agent,
                                _agent.getAgentDescription(),
                                _domainNode,
                                roleNodeTable);
                    } else {
                        _domainNode.add(new SortableTreeNode(_agent));
                    }
                }
            }
        }

        // Recurse on subdomains
        ModelDomain _subDomain = null;
        // Subdomain nodes are appended after the agent and group nodes. Each recursive call
        // registers its own node, so every nested domain built here can be found by name in
        // _domainNodeTable.
        ModelDomainList _subDomains = __domain.getSubdomains();
        Iterator j = _subDomains.iterator();
        while (j.hasNext()) {
            _subDomain = (ModelDomain) j.next();
            _domainNode.add(getRootNodeForDomain(_subDomain));
        }

        return (_domainNode);
    }


    /**
     * Places an agent under a role node of domainNode, creating that node on first use and
     * recording it in roleNodeTable, which the caller shares across one domain's build. An agent
     * whose description has no property table, or no role property, goes directly under domainNode
     * as in the flat view.
     */
    private void addAgentToRoles(ModelAgent agent,
                                 KAoSAgentDescription aDescription,
                                 SortableTreeNode domainNode,
                                 HashMap roleNodeTable) {
        HashSet roles = null;
        String role;
        Hashtable props = aDescription.getProperties();
        if (props != null) {
            // The property is looked up by the key from EntityConcepts.hasRole() and its value is
            // read as a single String. The set therefore holds at most one role, and each agent
            // gets at most one node here.
            Property prop = (Property) props.get(EntityConcepts.hasRole());
            if (prop != null) {
                roles = new HashSet();
                role = (String) prop.getValue();
                roles.add(role);
            }
        }
        if (roles == null) {
            domainNode.add(new SortableTreeNode(agent));
        } else {
            Iterator i = roles.iterator();
            while (i.hasNext()) {
                role = (String) i.next();
                // Role nodes are keyed by the full role string. For example, two agents of one
                // domain with the same role value share one role node, while the same role in
                // another domain gets a separate node because the table is per build call.
                SortableTreeNode roleNode =
                        (SortableTreeNode) roleNodeTable.get(role);
                if (roleNode == null) {
                    // The label is the shortened role name, but the key stays the full string. Two
                    // roles whose short names coincide still get separate nodes.
                    roleNode = new SortableTreeNode(KAoSPolicyBuilderUtil.getShortName(role));
                    roleNodeTable.put(role, roleNode);
                    // The role node is appended to the domain node when it is first created, so
                    // role groups appear in the order their first agent is met.
                    domainNode.add(roleNode);
                }
                roleNode.add(new SortableTreeNode(agent));
            }
        }
    }


    /**
     * Inserts nodes for a newly reported agent or domain; other object types are ignored. For an
     * agent, one node is inserted per domain name in its description, choosing the layout from
     * isEntityRunning and the current view flag. For a domain, a bare node is inserted under its
     * parent or the root and registered by name.
     */
    public void modelObjectAdded(final ModelObject _obj) {
        // The update is queued on the Swing event thread, so this edit runs there after the caller
        // returns, in order with other queued updates.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {


                if (_obj instanceof ModelAgent) {

                    ModelAgent _agent = (ModelAgent) _obj;
                    KAoSAgentDescription _aDesc = _agent.getAgentDescription();
                    // A running agent goes into the host and exec env layout; any other agent goes
                    // into the virtual layout.
                    if (_agent.getAgentDescription().isEntityRunning()) {


                        // Find appropriate domain nodes
                        for (Iterator i = _agent.getAgentDescription().getDomainNames().iterator();
                             i.hasNext();) {

                            // A fresh node is created per domain because a tree node has a single
                            // parent, so an agent in two domains gets two nodes.
                            SortableTreeNode _agentNode = new SortableTreeNode(_agent);

                            String um = (String) i.next();
                            // Names with no registered node are logged at level 2 and skipped, and
                            // the loop continues with the agent's other domains.
                            SortableTreeNode _domNode = (SortableTreeNode) _domainNodeTable.get(um);
                            if (_domNode == null) {
                                _logger.logMessage("modelObjectAdded: can't find domain node for domain " + um, 2);
                            } else {

                                // Find/Insert "Running Entities" node under domain node
                                SortableTreeNode _runningParent = null;
                                // The group node is recognised by its String label, compared with
                                // equals, and only the first match is used.
                                for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                    SortableTreeNode temp = (SortableTreeNode) j.nextElement();
                                    if (temp.getUserObject().equals("Running Entities")) {
                                        _runningParent = temp;
                                        break;
                                    }
                                }

                                SortableTreeNode _hostNode = null;
                                ModelHost _host = null;
                                SortableTreeNode _execEnvNode = null;
                                ModelExecEnv _execEnv = null;

                                // When there is no "Running Entities" node, a host and an
                                // execution environment are made from the agent description. The
                                // host's owner is the domain node's model object.
                                if (_runningParent == null) {
                                    _runningParent = new SortableTreeNode("Running Entities");

                                    // Build host and exec env from the agent description
                                    _host = new ModelHost(_aDesc.getHostName(),
                                            _aDesc.getHostAddress(),
                                            "",
                                            "",
                                            _aDesc.getGuardIDs(),
                                            new ModelPolicyList(),
                                            new ModelExecEnvList(),
                                            (ModelDomain) _domNode.getUserObject());


                                    _hostNode = new SortableTreeNode(_host);


                                    _execEnv = new ModelExecEnv(_aDesc.getExecutionEnv(),
                                            _aDesc.getGuardIDs(),
                                            new ModelPolicyList(),
                                            new ModelAgentContainerList(),
                                            new ModelAgentList(),
                                            _host);


                                    _execEnvNode = new SortableTreeNode(_execEnv);

                                    // In the detailed view the whole chain of group, host, exec
                                    // env and agent is assembled off-tree. It is then inserted
                                    // with one insertNodeInto, so listeners get a single insertion
                                    // event for the group node.
                                    if (_detailedView) {
                                        _runningParent.add(_hostNode);
                                        _hostNode.add(_execEnvNode);
                                        _execEnvNode.add(_agentNode);
                                        insertNodeInto(_runningParent, _domNode, _domNode.getChildCount());
                                    } else {
                                        // The tree built by getRootNodeForDomain has no "Running
                                        // Entities" node outside the detailed view, so running
                                        // agents normally land here. The agent is appended
                                        // directly under the domain node, even when role groups
                                        // are shown, and the host and exec env built above are
                                        // discarded.
                                        insertNodeInto(_agentNode, _domNode, _domNode.getChildCount());
                                    }
                                } else {
                                    SortableTreeNode nodeToInsertInto = null;
                                    // Host nodes are matched by ModelHost name against the
                                    // description's host name. For example, an agent on host h1
                                    // with an existing h1 node goes on to the exec env search
                                    // below.
                                    for (Enumeration j = _runningParent.children(); j.hasMoreElements();) {
                                        SortableTreeNode temp = (SortableTreeNode) j.nextElement();
                                        if (temp.getUserObject() instanceof ModelHost) {
                                            if (((ModelHost) temp.getUserObject()).getName().equals(_aDesc.getHostName())) {
                                                _hostNode = temp;
                                                _host = (ModelHost) temp.getUserObject();
                                                nodeToInsertInto = _hostNode;
                                                break;
                                            }
                                        }
                                    }


                                    // For an unknown host, a new host node holding a new exec env
                                    // node and the agent is built. It is inserted under the group
                                    // node in one event.
                                    if (nodeToInsertInto == null) {

                                        // Build host and exec env from the agent description
                                        _host = new ModelHost(_aDesc.getHostName(),
                                                _aDesc.getHostAddress(),
                                                "",
                                                "",
                                                _aDesc.getGuardIDs(),
                                                new ModelPolicyList(),
                                                new ModelExecEnvList(),
                                                (ModelDomain) _domNode.getUserObject());


                                        _hostNode = new SortableTreeNode(_host);


                                        _execEnv = new ModelExecEnv(_aDesc.getExecutionEnv(),
                                                _aDesc.getGuardIDs(),
                                                new ModelPolicyList(),
                                                new ModelAgentContainerList(),
                                                new ModelAgentList(),
                                                _host);


                                        _execEnvNode = new SortableTreeNode(_execEnv);

                                        _hostNode.add(_execEnvNode);
                                        _execEnvNode.add(_agentNode);


                                        insertNodeInto(_hostNode, _runningParent, _runningParent.getChildCount());
                                    } else {
                                        // Exec env nodes under the matched host are compared by
                                        // name with the description's execution environment. A
                                        // missing one is created under the existing host, with the
                                        // found host model object as its owner.
                                        for (Enumeration j = _hostNode.children(); j.hasMoreElements();) {
                                            SortableTreeNode temp = (SortableTreeNode) j.nextElement();

                                            if (temp.getUserObject() instanceof ModelExecEnv) {
                                                if (((ModelExecEnv) temp.getUserObject()).getName().equals(_aDesc.getExecutionEnv())) {
                                                    _execEnvNode = temp;
                                                    _execEnv = (ModelExecEnv) temp.getUserObject();
                                                    nodeToInsertInto = _execEnvNode;
                                                    break;
                                                }
                                            }
                                        }
                                        if (nodeToInsertInto == null) {
                                            _execEnv = new ModelExecEnv(_aDesc.getExecutionEnv(),
                                                    _aDesc.getGuardIDs(),
                                                    new ModelPolicyList(),
                                                    new ModelAgentContainerList(),
                                                    new ModelAgentList(),
                                                    _host);


                                            _execEnvNode = new SortableTreeNode(_execEnv);

                                            _execEnvNode.add(_agentNode);
                                            insertNodeInto(_execEnvNode, _hostNode, _hostNode.getChildCount());
                                        } else {
                                            // The agent is appended straight under the exec env
                                            // node, even when the environment's other agents sit
                                            // under container nodes.
                                            insertNodeInto(_agentNode, _execEnvNode, _execEnvNode.getChildCount());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Find appropriate domain nodes
                        for (Iterator i = _agent.getAgentDescription().getDomainNames().iterator();
                             i.hasNext();) {

                            SortableTreeNode _agentNode = new SortableTreeNode(_agent);

                            String um = (String) i.next();
                            SortableTreeNode _domNode = (SortableTreeNode) _domainNodeTable.get(um);
                            if (_domNode == null) {
                                _logger.logMessage("modelObjectAdded: can't find domain node for domain " + um, 2);
                            } else {

                                // Find/Insert "Virtual Entities" node under domain node
                                SortableTreeNode _virtualParent = null;
                                // Virtual agents use the same label lookup with "Virtual
                                // Entities", one level deep, since they have no host or exec env
                                // levels.
                                for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                    SortableTreeNode temp = (SortableTreeNode) j.nextElement();
                                    if (temp.getUserObject().equals("Virtual Entities")) {
                                        _virtualParent = temp;
                                        break;
                                    }
                                }

                                // In the detailed view, a missing group node is created with the
                                // agent already inside and inserted in one event. Otherwise the
                                // agent joins the existing group.
                                if (_detailedView) {
                                    if (_virtualParent == null) {
                                        _virtualParent = new SortableTreeNode("Virtual Entities");
                                        _virtualParent.add(_agentNode);
                                        insertNodeInto(_virtualParent, _domNode, _domNode.getChildCount());
                                    } else {
                                        insertNodeInto(_agentNode, _virtualParent, _virtualParent.getChildCount());
                                    }
                                } else {
                                    // Outside the detailed view the agent is appended directly
                                    // under the domain node, also when role groups are shown.
                                    insertNodeInto(_agentNode, _domNode, _domNode.getChildCount());
                                }

                            }
                        }
                    }
                } else if (_obj instanceof ModelDomain) {
                    ModelDomain _domain = (ModelDomain) _obj;
                    // The new domain node starts empty. Nothing below it is built from the
                    // domain's hosts, agents or subdomains here.
                    SortableTreeNode _domainNode = new SortableTreeNode(_domain);

                    // If domain has parent, add underneath it
                    String parentName = _domain.getDescription().getParentName();

                    // A null parent name marks a root domain, which is appended under the tree
                    // root. Otherwise the parent must already be registered by name.
                    if (parentName == null) {
                        // New root domain -- add to root
                        SortableTreeNode rootNode = (SortableTreeNode) getRoot();
                        insertNodeInto(_domainNode, rootNode, rootNode.getChildCount());
                    } else {
                        SortableTreeNode parentNode = (SortableTreeNode) _domainNodeTable.get(parentName);
                        if (parentNode == null) {
                            _logger.logMessage("could not find parent domain node " + parentName
                                    + " for domain " + _domain.getName(),
                                    2);
                            // The return leaves the domain neither inserted nor registered in
                            // _domainNodeTable.
                            return;
                        } else {
                            insertNodeInto(_domainNode, parentNode, parentNode.getChildCount());
                        }
                    }
                    // Registration follows insertion, so agent events processed later on the event
                    // thread can find this node by name.
                    _domainNodeTable.put(_domain.getName(), _domainNode);


                }
            }
        });
    }

    // Collects all nodes below nodeParent (including itself) whose user object is modelObject
    public List<SortableTreeNode> getNodesForModelObject(SortableTreeNode nodeParent, ModelObject modelObject) {
        List<SortableTreeNode> res = new ArrayList<SortableTreeNode>();

        // Matching uses reference identity, not equals, so only nodes holding this exact instance
        // are returned. The walk is depth-first, with each parent before its descendants.
        if (nodeParent.getUserObject() == modelObject) {
            res.add(nodeParent);
        }

        Enumeration nextChild = nodeParent.children();
        while (nextChild.hasMoreElements()) {
            res.addAll(getNodesForModelObject((SortableTreeNode) nextChild.nextElement(), modelObject));
        }
        return res;

    }

    /**
     * Fires nodeChanged for every node holding the given object, so views repaint it. The search
     * starts from every node in _domainNodeTable. A node under a nested domain is also reached
     * from each registered ancestor: with domain A and its subdomain B, an agent node under B is
     * found from both, so it is listed twice and gets repeated events.
     */
    public void modelObjectChanged(final ModelObject _obj) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                List<SortableTreeNode> allMatchingNodes = new ArrayList<SortableTreeNode>();

                // Search to find nodes that containing this user object
                for (SortableTreeNode domNode : (Collection<SortableTreeNode>) _domainNodeTable.values()) {
                    allMatchingNodes.addAll(getNodesForModelObject(domNode, _obj));
                }

                for (SortableTreeNode node : allMatchingNodes) {
                    // nodeChanged only reports that the node itself changed. It does not move the
                    // node, so the node keeps its position in the tree.
                    nodeChanged(node);
                }
            }
        });
    }


    /**
     * Removes the nodes of a reported agent or domain; other object types are ignored. An agent is
     * removed from each domain in its description, walking the shape the current view builds. In
     * some cases a whole branch is pruned instead of searched: the group node when the domain
     * model has no hosts or virtual agents left, and a host or exec env node with no children. A
     * missing node is logged at level 2 and ends the search for that domain.
     */
    public void modelObjectRemoved(final ModelObject _obj) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (_obj instanceof ModelAgent) {

                    ModelAgent _agent = (ModelAgent) _obj;

                    // Find appropriate domain node
                    if (_agent.getAgentDescription().isEntityRunning()) {
                        for (Iterator i = _agent.getAgentDescription().getDomainNames().iterator();
                             i.hasNext();) {
                            String um = (String) i.next();
                            SortableTreeNode _domNode = (SortableTreeNode) _domainNodeTable.get(um);

                            if (_domNode == null) {
                                _logger.logMessage("modelObjectRemoved: can't find domain node for domain " + um, 2);
                            } else {
                                // The domain's model object is consulted below: an empty host list
                                // means the whole running group is removed.
                                iModelDomain _domain = (iModelDomain) _domNode.getUserObject();

                                // Find running entities node under domain node
                                SortableTreeNode _runningNode = null;
                                if (_detailedView) {
                                    for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                        SortableTreeNode temp = (SortableTreeNode) j.nextElement();
                                        if (temp.getUserObject().equals("Running Entities")) {
                                            _runningNode = temp;
                                            break;
                                        }
                                    }
                                }


                                if (_detailedView) {

                                    if (_runningNode == null) {
                                        _logger.logMessage("modelObjectRemoved: can't find running entities node for domain " + um, 2);
                                    } else {


                                        // If the domain has no hosts left, remove the "Running Entities" node
                                        if (_domain.getHosts().isEmpty()) {
                                            // The group node is removed together with everything
                                            // under it, so any host, exec env or agent nodes still
                                            // there go in one event.
                                            removeNodeFromParent(_runningNode);
                                        } else {
                                            // Find node for host by comparing with agent host name
                                            SortableTreeNode _hostNode = null;
                                            // Hosts are matched by name against the agent's host
                                            // name, the same key modelObjectAdded uses when it
                                            // builds host nodes.
                                            for (Enumeration j = _runningNode.children(); j.hasMoreElements();) {
                                                SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                                if (curNode.getUserObject() instanceof ModelHost) {
                                                    if (((ModelHost) curNode.getUserObject()).getName().equals(_agent.getAgentDescription().getHostName())) {
                                                        _hostNode = curNode;
                                                        break;
                                                    }
                                                }
                                            }


                                            if (_hostNode == null) {
                                                _logger.logMessage("modelObjectRemoved: can't find host node for host " + _agent.getAgentDescription().getHostName(), 2);
                                            } else {

                                                // If the host node has no exec env nodes left, remove it
                                                if (_hostNode.getChildCount() == 0) {
                                                    // A host node with no exec env nodes is removed, and
                                                    // in that case the agent is not searched for.
                                                    removeNodeFromParent(_hostNode);
                                                } else {

                                                    // Find node for exec env by comparing with agent exec env
                                                    SortableTreeNode _execEnvNode = null;
                                                    for (Enumeration j = _hostNode.children(); j.hasMoreElements();) {
                                                        SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                                        if (curNode.getUserObject() instanceof ModelExecEnv) {
                                                            if (((ModelExecEnv) curNode.getUserObject()).getName().equals(_agent.getAgentDescription().getExecutionEnv())) {
                                                                _execEnvNode = curNode;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (_execEnvNode == null) {
                                                        _logger.logMessage("modelObjectRemoved: can't find node for execEnv " + _agent.getAgentDescription().getExecutionEnv(), 2);
                                                    } else {

                                                        // If the exec env node has no agent nodes left, remove it
                                                        if (_execEnvNode.getChildCount() == 0) {
                                                            // Removing the last agent below leaves its exec env
                                                            // node empty. That empty node is dropped here on a
                                                            // later removal for the same host and environment,
                                                            // and no agent node is searched for then.
                                                            removeNodeFromParent(_execEnvNode);
                                                        } else {

                                                            // Find node for agent in exec env node
                                                            SortableTreeNode _agentNode = null;
                                                            for (Enumeration j = _execEnvNode.children(); j.hasMoreElements();) {
                                                                SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                                                // An agent directly under the exec env is matched by
                                                                // identity. Agents inside containers are found by
                                                                // searching each container subtree, and the first
                                                                // match is removed.
                                                                if (curNode.getUserObject() == _agent) {
                                                                    _agentNode = curNode;
                                                                    break;
                                                                }
                                                                if (curNode.getUserObject() instanceof ModelAgentContainer) {
                                                                    List<SortableTreeNode> found = getNodesForModelObject(curNode, _agent);
                                                                    if (!found.isEmpty()) {
                                                                        _agentNode = found.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            }


                                                            if (_agentNode == null) {
                                                                _logger.logMessage("modelObjectRemoved: can't find node for agent " + _agent.getName(), 2);
                                                            } else {
                                                                removeNodeFromParent(_agentNode);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Find node for agent in domain node
                                    SortableTreeNode _agentNode = null;
                                    // Direct children of the domain node are searched, along with
                                    // the role nodes that hold agents in the role view.
                                    for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                        SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                        if (curNode.getUserObject() == _agent) {
                                            _agentNode = curNode;
                                            break;
                                        }
                                        // Here, String user objects mark role nodes, and their
                                        // subtree is searched for the same instance. Only the
                                        // agent node is removed, so a role node can be left
                                        // without children.
                                        if (curNode.getUserObject() instanceof String) {
                                            List<SortableTreeNode> found = getNodesForModelObject(curNode, _agent);
                                            if (!found.isEmpty()) {
                                                _agentNode = found.get(0);
                                                break;
                                            }
                                        }
                                    }


                                    if (_agentNode == null) {
                                        _logger.logMessage("modelObjectRemoved: can't find node for agent " + _agent.getName(), 2);
                                    } else {
                                        removeNodeFromParent(_agentNode);
                                    }
                                }
                            }
                        }
                    } else {
                        // Find appropriate domain node
                        for (Iterator i = _agent.getAgentDescription().getDomainNames().iterator();
                             i.hasNext();) {
                            String um = (String) i.next();
                            // Virtual agents are handled per domain name like running ones, but
                            // with only one group level in the detailed view.
                            SortableTreeNode _domNode = (SortableTreeNode) _domainNodeTable.get(um);
                            if (_domNode == null) {
                                _logger.logMessage("modelObjectRemoved: can't find domain node for domain " + um, 2);
                            } else {

                                // Find virtual entity node under domain node
                                if (_detailedView) {
                                    SortableTreeNode _virtualAgentParent = null;
                                    for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                        SortableTreeNode temp = (SortableTreeNode) j.nextElement();
                                        if (temp.getUserObject().equals("Virtual Entities")) {
                                            _virtualAgentParent = temp;
                                            break;
                                        }
                                    }

                                    if (_virtualAgentParent == null) {
                                        _logger.logMessage("modelObjectRemoved: can't find virtual agent node for domain " + um, 2);
                                    } else {

                                        // If the domain has no virtual agents left, remove the virtual entity parent node
                                        if (((ModelDomain) _domNode.getUserObject()).getVirtualAgents().isEmpty()) {
                                            // When the domain model has no virtual agents left,
                                            // the whole "Virtual Entities" node is removed in one
                                            // event, agent nodes included.
                                            removeNodeFromParent(_virtualAgentParent);
                                        } else {

                                            // Find node for agent in virtual entity node
                                            SortableTreeNode _agentNode = null;
                                            for (Enumeration j = _virtualAgentParent.children(); j.hasMoreElements();) {
                                                SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                                if (curNode.getUserObject() == _agent) {
                                                    _agentNode = curNode;
                                                    break;
                                                }
                                            }


                                            if (_agentNode == null) {
                                                _logger.logMessage("modelObjectRemoved: can't find agent node for agent " + _agent.getName(), 2);
                                            } else {
                                                removeNodeFromParent(_agentNode);
                                            }
                                        }
                                    }
                                } else {
                                    // Find node for agent in domain node
                                    SortableTreeNode _agentNode = null;
                                    // Only direct children of the domain node are compared here;
                                    // role nodes are not searched in this branch.
                                    for (Enumeration j = _domNode.children(); j.hasMoreElements();) {
                                        SortableTreeNode curNode = (SortableTreeNode) j.nextElement();
                                        if (curNode.getUserObject() == _agent) {
                                            _agentNode = curNode;
                                            break;
                                        }
                                    }


                                    if (_agentNode == null) {
                                        _logger.logMessage("modelObjectRemoved: can't find node for agent " + _agent.getName(), 2);
                                    } else {
                                        removeNodeFromParent(_agentNode);
                                    }
                                }
                            }
                        }
                    }
                } else if (_obj instanceof ModelDomain) {
                    // Find appropriate domain node
                    ModelDomain _domain = (ModelDomain) _obj;
                    // The domain is located only through _domainNodeTable, by name.
                    SortableTreeNode _domNode = (SortableTreeNode) _domainNodeTable.get(_domain.getName());
                    if (_domNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find domain node for domain "
                                + _domain.getName(),
                                2);
                        return;
                    } else {
                        // Removing the node takes its whole subtree, subdomains included, in one
                        // event.
                        removeNodeFromParent(_domNode);
                    }
                }
            }
        });
    }

    /**
     * Queues a full rebuild with setRootDomains on the Swing event thread. The current view and
     * role flags are kept, and the given list is the source for the new tree.
     */
    public void modelRefreshed(final ModelDomainList _rootDomains) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setRootDomains(_rootDomains);
            }
        });
    }


}
