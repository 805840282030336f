/*
 * Base Swing panel that keeps a set of ChangeListener objects and passes a given ChangeEvent to
 * each of them; subclasses call notifyChangeListeners after their state changes.
 */
package kaos.kpat.gui.xmlSchema;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The shared superclass of all of the current *SchemaPanel classes.
 *
 *
 */
public abstract class XMLSchemaPanelImpl extends JPanel
	implements XMLSchemaPanel {
	
	/**
	 * A HashSet, so registering the same listener twice keeps one entry, and the order in which
	 * listeners are notified is unspecified.
	 */
	private HashSet<ChangeListener> _changeListeners;
	
	public XMLSchemaPanelImpl()
	{
		_changeListeners = new HashSet<ChangeListener>();
	}
	
	public void notifyChangeListeners( ChangeEvent event )
	{
		Iterator iter = _changeListeners.iterator();
		
		while ( iter.hasNext() == true )
		{
			ChangeListener listener = (ChangeListener)iter.next();
			listener.stateChanged( event );
		}
	}
	
	public void addChangeListener( ChangeListener listener )
	{
		_changeListeners.add( listener );
	}
}
