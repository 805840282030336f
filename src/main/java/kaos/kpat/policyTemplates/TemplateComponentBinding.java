package kaos.kpat.policyTemplates;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The TemplateComponentBinding class represents a binding between a set of
 * TemplateComponentValues and a corresponding DisplayComponent in a PolicyTemplate.
 * The possible values collection defines the set of values that can
 * be represented by the DisplayComponent.
 */
public class TemplateComponentBinding implements ListSelectionListener {

	/**
	 * A collection of ListSelectionListener objects that are notified when the set of
	 * selected values in a GUI control changes.
	 */
	private Vector _listeners = new Vector();

	private List _possibleValues;
	
	
	private PolicyTemplate _template;
	
	/**
	 * Creates a TemplateComponentBinding instance for the specified collection of
	 * TemplateComponentValue objects.
	 * 
	 */
	public TemplateComponentBinding(PolicyTemplate template, List possibleValues) {
		_template = template;
		
		// The list is stored as given, not copied, so later changes to the caller's list show
		// through getPossibleValues.
		_possibleValues = possibleValues;

	}
	
	public void setPossibleValues(List possibleValues) {
		_possibleValues = possibleValues;
	}
	
	public List getPossibleValues() {
		return _possibleValues;
	}
	
	/**
	 * 
	 * @return
	 */
	public PolicyTemplate getTemplate() {
		return _template;
	}
	
	/**
	 * Registers a listener that is notified when a selected value changes
	 * in a GUI component.
	 * @param listener
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		// No duplicate check: a listener registered twice is notified twice for each event.
		_listeners.add(listener);
	}
	
	/**
	 * Forwards the event to all registered listeners.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Listeners are notified in the order they were registered, each receiving the same event
		// object.
		Enumeration itr = _listeners.elements();
		while(itr.hasMoreElements()) {
			ListSelectionListener listener = (ListSelectionListener)itr.nextElement();
			listener.valueChanged(e);
		}
	}
}
