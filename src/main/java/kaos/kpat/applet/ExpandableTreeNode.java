/*
 * A tree node whose children are loaded on demand: it starts with a placeholder LoadingNode child
 * so the tree shows it as expandable. setExpanded(false) discards the loaded children and puts the
 * placeholder back, so the next expansion starts from the placeholder again.
 */
package kaos.kpat.applet;

public class ExpandableTreeNode extends SortableTreeNode
{
    public static class LoadingNode extends SortableTreeNode {
	public LoadingNode() {
	    super("Loading...");
	}

	/**
	 * Always -1, so sorting by compareTo places the placeholder before its siblings.
	 */
	public int compareTo(Object o) {
	    return -1;
	}
    }

    /**
     * False means no placeholder, both at construction and after a collapse.
     */
    public boolean _addLoadingNode = true;
    private boolean _expanded = false;

    public ExpandableTreeNode(Object userObj) {
	this(userObj, true);
    }

    public ExpandableTreeNode(Object userObj, boolean addLoadingNode) {
	super(userObj);
	_addLoadingNode = addLoadingNode;
	if(addLoadingNode) {
	    add(new LoadingNode());
	}
    }

    public boolean isExpanded() {
	return _expanded;
    }
    
    public void setExpanded(boolean expanded) {
	_expanded = expanded;
	if(!expanded) {
	    removeAllChildren();
	    if(_addLoadingNode) {
		add(new LoadingNode());
	    }
	}
    }
}
