/*
 * Renders a clickable anchor whose href is this component's id and whose body is the given name.
 * Selections of that id go to every registered HyperlinkListener in the order they were added, and
 * setLinkName rebuilds the anchor and fires a text change.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * HTLink implements a link.
 * 
 */

public class HTLink extends HTComponentImpl {
    private Vector _listeners = new Vector();
    private String _text;
    private String _linkName;

    public HTLink(String name) {
        this(name, null);
    }

    public HTLink(String name, String id) {
        // A null id keeps the id the component already has, so the href falls back to getId().
        if (id != null) _id = id;
        _text = "<a href=\"" + getId() + "\">" + name + "</a>"; 
    }
    
    public void setLinkName(String name) {
        _linkName = name;
        _text = "<a href=\"" + getId() + "\">" + name + "</a>"; 
        fireTextChanged();
    }
    
    /**
     * Returns null until setLinkName is called, because the constructor's name only goes into the
     * anchor text.
     */
    public String getLinkName() {
        return _linkName;
    }
    
    public String getText() {
        return _text;
    }
    
    public void hyperlinkSelected(String id, Point clickPt) {
        // Ids other than this link's own are reported to standard error and dropped.
        if (!id.equals(getId())) {
            System.err.println("HTLink::hyperlinkSelected -- unknown link " + id);
            return;
        }
        for (Iterator it = _listeners.iterator(); it.hasNext();) {
            HyperlinkListener hl = (HyperlinkListener) it.next();
            hl.hyperlinkSelected(id, clickPt);
        }
    }
    
    public void addListener(HyperlinkListener hyperlinkListener) {
        _listeners.add(hyperlinkListener);
    }

    public void removeListener(HyperlinkListener hyperlinkListener) {
        _listeners.remove(hyperlinkListener);
    }
}
