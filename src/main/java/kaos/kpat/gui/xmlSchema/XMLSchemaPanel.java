/*
 * Contract for restriction editor panels: build restrictions on OK, load and return them, save and
 * restore state, and report changes.
 */
package kaos.kpat.gui.xmlSchema;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeListener;

public interface XMLSchemaPanel {

    public String doOKSelected();
    public void setRestrictions(Vector vRestrict);
    public Vector getRestrictions();
    public Hashtable getState();
    public void setState(Map<String, String> state);

    public void addChangeListener(ChangeListener l);


}
