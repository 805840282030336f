/*
 * Holds the tree of actor classes in one of two modes. In expandable mode, from the first
 * constructor, nodes are ExpandableTreeNodes whose subclasses are fetched through the tunnel
 * client only when expandNode runs. In flat mode, setActorClasses rebuilds the whole list from the
 * applet. In both modes _actorClassNodes maps class name to node, and addActorClass uses it to
 * find each class's parent. Ontology-load notices either add one class or schedule a debounced
 * refreshModel.
 */
package kaos.kpat.applet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelActorClassList;
import kaos.kpat.models.ModelPolicyList;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActorConcepts;

public class ActorClassTreeModel extends DefaultTreeModel implements OntologyListener, RefreshListener {
    /**
     * True only for the rooted, lazily expanding form; every choice between ExpandableTreeNode and
     * SortableTreeNode below depends on it.
     */
    boolean _expandable = false;
    private final KPATApplet _kpat;
    /**
     * In expandable mode this is always an ExpandableTreeNode, since refreshModel and setRootActor
     * cast it.
     */
    private SortableTreeNode _rootNode;
    /**
     * Set when a refresh is scheduled and cleared on the event thread just before refreshModel, so
     * each scheduled task refreshes at most once.
     */
    private boolean _needsRefresh = false;

    /** we don't want to refresh whenever a new ontology is loaded, since we may be loading a lot. Instead let's
     * wait half a second in case there are more new ontologies, and only refresh if there haven't been any more.
     */
    private Timer _refreshTimer;
    private static final long REFRESH_DELAY = 500;

    /** used for dynamically inserting new nodes */
    private HashMap _actorClassNodes = new HashMap();


    /**
     * Flat mode shows every applet actor class while this equals ActorConcepts.Actor(), and
     * otherwise only its subclasses.
     */
    private String _rootActorClass = ActorConcepts.Actor();

    /** returns a tree model populated by expandable nodes with a single root given by rootActorClass... used this
     * if you want to load more subclasses as the user expands nodes. */
    public ActorClassTreeModel(ModelActorClass rootActorClass, KPATApplet kpat) {
        super(null);
        _kpat = kpat;
        _expandable = true;
        ExpandableTreeNode rootTreeNode = new ExpandableTreeNode(rootActorClass);
        _actorClassNodes.put(rootActorClass.getName(), rootTreeNode);
        setRoot(_rootNode = rootTreeNode);
    }

    /** returns a non-expandable model whose actor classes hang below a plain "Actor Classes" root node */
    public ActorClassTreeModel(KPATApplet kpat) {
        super(null);
        _kpat = kpat;
        // The root holds a label string, not a ModelActorClass, so it is never registered; classes
        // with no parent attach here.
        setRoot(_rootNode = new SortableTreeNode("Actor Classes"));
    }

    /**
     * Clears tree and registry, adds each class without per-node events, then fires one structure
     * change. Parents must come before their subclasses, since addActorClass drops a class whose
     * parent is not yet registered.
     */
    public void setActorClasses(ModelActorClassList actorClasses) {
        _rootNode.removeAllChildren();
        _actorClassNodes.clear();
        for (Iterator iterator = actorClasses.iterator(); iterator.hasNext();) {
            ModelActorClass actorClass = (ModelActorClass) iterator.next();
            addActorClass(actorClass, false);
        }
        this.nodeStructureChanged(_rootNode);
    }

    public SortableTreeNode addActorClass(ModelActorClass actorClass) {
        return addActorClass(actorClass, true);
    }

    public SortableTreeNode addActorClass(ModelActorClass actorClass, boolean updateTree) {
        return addActorClass(actorClass, updateTree, true);
    }

    /**
     * Returns the class's node, or null when it cannot be placed. An existing node with the same
     * name keeps its place and only takes the new user object. Otherwise a new node goes under its
     * parent's node, or under the root when there is no parent.
     */
    public SortableTreeNode addActorClass(ModelActorClass actorClass, boolean updateTree, boolean expanded) {
        SortableTreeNode actorClassNode = (SortableTreeNode) _actorClassNodes.get(actorClass.getName());
        if (actorClassNode != null) {
            // node already exists for some reason, set its user object
            actorClassNode.setUserObject(actorClass);
            SortableTreeNode parentNode = (SortableTreeNode) actorClassNode.getParent();
            if (updateTree) {
                this.nodeStructureChanged(parentNode);
            }
        } else {
            // need to add a new node
            if (_expandable) {
                actorClassNode = new ExpandableTreeNode(actorClass, expanded);
            } else {
                actorClassNode = new SortableTreeNode(actorClass);
            }

            // determine where to insert it
            SortableTreeNode parentNode;
            if (actorClass.getParent() != null) {
                parentNode = (SortableTreeNode) _actorClassNodes.get(actorClass.getParent().getName());
                if (parentNode == null) {
                    System.err.println("Could not find parent node " + actorClass.getParent().getName() +
                                       " for actor class " + actorClass.getName());
                    return null;
                }
                // Children of a parent whose subclasses were not fetched are not added now; they
                // arrive when expandNode loads that parent.
                if (parentNode instanceof ExpandableTreeNode &&
                    !((ExpandableTreeNode) parentNode).isExpanded()) {
                    return null;
                }
            } else {
                parentNode = _rootNode;
            }
            parentNode.add(actorClassNode);
            _actorClassNodes.put(actorClass.getName(), actorClassNode);
            if (updateTree) {
                // The index is read back after add rather than assumed, so the event names the
                // node's actual position.
                this.nodesWereInserted(parentNode, new int[]{parentNode.getIndex(actorClassNode)});
            }
        }

        return actorClassNode;
    }

    /**
     * Debounces refreshes: each call cancels any pending timer and schedules a new one. Example:
     * loads at 0, 200 and 400 ms cancel the first two timers and refresh once, at about 900 ms.
     */
    public void ontologyLoaded(String ontologyName) {
        if (_refreshTimer != null) {
            _refreshTimer.cancel();
        }
        // A fresh Timer is needed because a cancelled one cannot schedule again; daemon, so a
        // pending refresh does not keep the JVM alive.
        _refreshTimer = new Timer("refreshActorClassModel", true); // use a daemon thread
        _needsRefresh = true;
        _refreshTimer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            // Runs refreshModel on the Swing event thread, where tree changes
                            // belong; the timer thread waits until it ends.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                        public void run() {
                                            if (_needsRefresh) {
                                                _needsRefresh = false;
                                                refreshModel();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, REFRESH_DELAY);
    }

    /**
     * Adds one newly loaded actor-class ontology without a full refresh. In expandable mode the
     * parent is linked only when the main superclass already has a registered node.
     */
    public void ontologyLoaded(SerializableOntModelImpl om) {
        if (KPATApplet.isActorClass(om)) {
            final ModelActorClass actorClass = new ModelActorClass(om.getOntologyStructureId(), true,
                                                                   new ModelPolicyList(), new ModelActorClassList());

            if (_expandable) {
                KAoSOntClassBuilder classBuilder = new KAoSOntClassBuilderImpl(om);
                try {
                    SortableTreeNode parentNode = (SortableTreeNode)
                            _actorClassNodes.get(classBuilder.getMainSuperClass());
                    if (parentNode != null) {
                        actorClass.setParent((ModelActorClass) parentNode.getUserObject());
                    }
                } catch (ValueNotSet valueNotSet) {
                    valueNotSet.printStackTrace();
                }
            }


            // Node insertion is deferred to the event thread; the insert event fires, and expanded
            // false is passed to the new node.
            SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addActorClass(actorClass, true, false);
                        }
                    });
        }
    }

    public void refreshOccurred() {
        // change to match whatever is in _kpat
        refreshModel();
    }

    /**
     * Expandable mode marks the root unexpanded, empties the registry except for the root's class,
     * and reloads the root's subclasses with one level of lookahead. Flat mode rebuilds from all
     * applet classes or from the tunnel's subclasses of _rootActorClass.
     */
    public void refreshModel() {
        if (_expandable) {
            ((ExpandableTreeNode) _rootNode).setExpanded(false);
            // Also makes any expandNode still running for another class discard its results, since
            // finished checks that its class is still registered.
            _actorClassNodes.clear();
            ModelActorClass rootActorClass = (ModelActorClass) _rootNode.getUserObject();
            if (rootActorClass != null) {
                _actorClassNodes.put(rootActorClass.getName(), _rootNode);
            }
            nodeStructureChanged(_rootNode);
            expandNode((ExpandableTreeNode) _rootNode, true);
        } else {
            if (_rootActorClass.equals(ActorConcepts.Actor())) {
                setActorClasses(_kpat.getAllActorClasses());
            } else {
                try {
                    Set subclasses = KPATApplet._tunnelClient.getSubClassesOf(_rootActorClass);
                    ModelActorClassList modelActorClasses = new ModelActorClassList();
                    for (Iterator iterator = subclasses.iterator(); iterator.hasNext();) {
                        String classURI = (String) iterator.next();
                        ModelActorClass actorClass = _kpat.getActorClass(classURI);
                        modelActorClasses.add(actorClass);
                    }
                    setActorClasses(modelActorClasses);
                } catch (Exception e) {
                    _kpat.showException("Problem getting subclasses of " + _rootActorClass, e);
                }
            }
        }
    }

    /**
     * In expandable mode a registered node is reused as the new root, or a new node is built from
     * the applet's model. If the applet has no such class, the root stays as it was. Flat mode
     * just rebuilds the list.
     */
    public void setRootActor(String actorClassName) {
        _rootActorClass = actorClassName;
        if (_expandable) {
            ExpandableTreeNode newRootNode = (ExpandableTreeNode) _actorClassNodes.get(actorClassName);
            if (newRootNode == null) {
                ModelActorClass modelActorClass = _kpat.getActorClass(actorClassName);
                if (modelActorClass == null) {
                    System.err.println("could not find modelActorClass for " + actorClassName);
                    return;
                }
                newRootNode = new ExpandableTreeNode(modelActorClass);
                _actorClassNodes.put(modelActorClass.getName(), newRootNode);
            }
            setRoot(_rootNode = newRootNode);
            if (!newRootNode.isExpanded()) {
                expandNode(newRootNode, true);
            }
        } else {
            refreshModel();
        }
    }

    /**
     * Fetches the immediate subclasses of node's class and adds them as children. fetchChildren
     * true runs the same load with false on each new child, so the recursion stops one level down.
     */
    public void expandNode(ExpandableTreeNode node, boolean fetchChildren) {
        final ModelActorClass mac = (ModelActorClass) node.getUserObject();
        final ExpandableTreeNode parentNode = node;
        final boolean expandChild = fetchChildren;
        // Marked before the lookup so addActorClass accepts the children and the expansion
        // listener treats a reopen as loaded; a failed lookup resets it.
        node.setExpanded(true);
        new SwingWorker() {
            public Object construct() {
                if (!_actorClassNodes.containsKey(mac.getName())) {
                    return null;
                }
                try {
                    return KPATApplet._tunnelClient.getImmediateSubClassesOf(mac.getName());
                } catch (Exception e) {
                    parentNode.setExpanded(false);
                    _kpat.showException("Problem getting subclasses for " + mac.getName(), e);
                }
                return null;
            }

            public void finished() {
                // Checked again because the registry may have been cleared while the lookup ran.
                if (!_actorClassNodes.containsKey(mac.getName())) {
                    return;
                }
                Set subClasses = (Set) this.get();
                // Null means the class was unregistered or the lookup failed; construct has
                // already reported any failure.
                if (subClasses == null) {
                    return;
                }
                for (Iterator iterator = subClasses.iterator(); iterator.hasNext();) {
                    String className = (String) iterator.next();
                    ModelActorClass newActorClass = new ModelActorClass(className, true,
                                                                        new ModelPolicyList(), new ModelActorClassList());
                    newActorClass.setParent(mac);
                    mac.getSubclasses().add(newActorClass);
                    // The cast holds because this mode creates only ExpandableTreeNodes; a null
                    // return means no node was placed, so there is nothing to expand.
                    ExpandableTreeNode childTreeNode = (ExpandableTreeNode) addActorClass(newActorClass);
                    if (expandChild && childTreeNode != null) {
                        expandNode(childTreeNode, false);
                    }
                }
                // remove the "loading" node
                DefaultMutableTreeNode firstChild = parentNode.getFirstLeaf();
                if (firstChild instanceof ExpandableTreeNode.LoadingNode) {
                    removeNodeFromParent(firstChild);
                }
            }
        }.start();
    }

}
