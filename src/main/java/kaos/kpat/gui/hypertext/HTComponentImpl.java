/*
 * Base class for hypertext components. It gives each component a generated id, a set of change
 * listeners, a display component, a popup menu and an optional link to a named hyperlink inside a
 * template editor. getDisplayText renders the component as HTML, either as its own text or as a
 * "Linked to" anchor, wrapped in an optional font tag, prefix and suffix. The template link is set
 * through setTemplateLink, which stores the link id and then calls setTemplateEditor. From then on
 * a document listener on the editor keeps the link name current and drops the link once the name
 * can no longer be found. Every visible change reaches listeners through fireTextChanged.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kaos.core.util.UniqueIdentifier;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.policy.builder.KAoSPolicyBuilder;

public abstract class HTComponentImpl implements HypertextComponent
{
	public static final String TEMPLATE_LINK_ID = "templateLinkId";
	/**
	 * Holds the HTML size index returned by ClassBuilderUtils, not a point size; -1 means no font
	 * tag is written.
	 */
	private int _fontSize = -1;
	private HypertextContainer _parent;
	protected HypertextComponent _peer;

	public HTComponentImpl()
	{
		// The id is also the href of the linked display text and the hyperlink the popup listener
		// matches, so replacing it through setId changes both.
		_id = UniqueIdentifier.GenerateUID();
	}

	public String getId()
	{
		return _id;
	}
	public void setId( String id )
	{
		_id = id;
	}
	public void addListener( HypertextListener l )
	{
		_listeners.add( l );
	}
	public void removeListener( HypertextListener l )
	{
		_listeners.remove( l );
	}
	public void setFontSize( int size )
	{
		_fontSize = ClassBuilderUtils.getHTMLFontSizeIndex( size );
	}
	public String getDisplayText()
	{
		String s;
		if ( null == _templateLinkName )
		{
			s = getText();
		}
		else
		{
			s = "<a href=\"" + getId() + "\" style=color:\"" + VISITED_LINK_RGB + "\">Linked to " + _templateLinkName + "</a>";
		}
		// The font tag opens before the prefix is added but closes after the suffix, so the prefix
		// sits outside the font. For example, prefix "A ", text "x", suffix " B" and size 3 give:
		// A <font size="3">x B</font>.
		if ( _fontSize >= 0 )
		{
			s = "<font size=\"" + _fontSize + "\">" + s;
		}
		if ( null != _prefix )
		{
			s = _prefix + s;
		}
		if ( null != _suffix )
		{
			s += _suffix;
		}
		if ( _fontSize >= 0 )
		{
			s += "</font>";
		}
		return s;
	}

	protected void fireTextChanged()
	{
		// Iterating over a copy lets a listener add or remove listeners during notification
		// without breaking the loop; the set keeps a listener once however often it is added, and
		// the call order is unspecified.
		HashSet clonedList = new HashSet( _listeners );
		for ( Iterator it = clonedList.iterator() ; it.hasNext() ; )
		{
			HypertextListener l = (HypertextListener)it.next();
			l.textChanged( this );
		}
	}
	public Component getDisplayComponent()
	{
		return _displayComponent;
	}
	public void setDisplayComponent( Component comp )
	{
		_displayComponent = comp;
		// Only a HypertextEditor gets a popup listener, and each call with such an editor adds
		// another one. The popup opens only when the clicked hyperlink equals this component's
		// current id and a popup menu has been set.
		if ( comp instanceof HypertextEditor )
		{
			( (HypertextEditor)comp ).addPopupListener( new HypertextEditor.PopupListener()
				{
					public void popupTriggered( String hyperlink, Point pt )
					{
						if ( hyperlink.equals( getId() ) && null != _popup )
						{
							Component comp = getDisplayComponent();
							_popup.setInvoker( comp );
							_popup.setLocation( pt );
							_popup.setVisible( true );
						}
					}

				} );
		}
	}
	public void setPeer( HypertextComponent peer )
	{
		_peer = peer;
	}

	public void setParent( HypertextContainer p )
	{
		_parent = p;
	}

	public HypertextContainer getParent()
	{
		return _parent;
	}
	public void setPopupMenu( JPopupMenu popup )
	{
		_popup = popup;
	}
	public JPopupMenu getPopupMenu()
	{
		return _popup;
	}
	public Point getRelativeLocation()
	{
		Point pt = new Point( 0, 0 );
		if ( _displayComponent instanceof HypertextEditor )
		{
			( (HypertextEditor)_displayComponent ).getDocument().getDefaultRootElement();
		}
		return pt;
	}
	public void setTemplateEditor( HypertextEditor editor )
	{
		// The document listener is moved only when the editor actually changes, so it is never
		// attached twice to the same document.
		if ( _templateEditor != editor )
		{
			if ( null != _templateEditor )
			{
				_templateEditor.getDocument().removeDocumentListener( _myDocumentListener );
			}
			_templateEditor = editor;
			if ( null != _templateEditor )
			{
				_templateEditor.getDocument().addDocumentListener( _myDocumentListener );
			}
		}
		// The previous name is kept so that listeners are told only when the resolved name really
		// changes. Old "A" and new null fire, null and null do not, "A" and "A" do not.
		String templateLinkName = _templateLinkName;
		if ( null == _templateEditor || null == _templateLinkId )
		{
			_templateLinkName = null;
		}
		else
		{
			_templateLinkName = _templateEditor.getNameForLink( _templateLinkId );
		}
		if ( null != templateLinkName )
		{
			if ( ! templateLinkName.equals( _templateLinkName ) )
			{
				fireTextChanged();
			}
		}
		else if ( null != _templateLinkName )
		{
			fireTextChanged();
		}
	}
	public void setTemplateLink( HypertextEditor te, String linkId )
	{
		// The id must be stored before setTemplateEditor runs, because that method resolves the
		// link name from _templateLinkId.
		_templateLinkId = linkId;
		setTemplateEditor( te );
	}
	public String getTemplateLink()
	{
		return _templateLinkId;
	}
	public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
	{
		throw new UnsupportedOperationException();

	}
	public void setState( Object state )
	{
		throw new UnsupportedOperationException();

	}
	public void setPrefix( String s )
	{
		_prefix = s;
		fireTextChanged();
	}
	public String getPrefix()
	{
		return _prefix;
	}
	public void setSuffix( String s )
	{
		_suffix = s;
		fireTextChanged();
	}

	/**
	 * Reacts to every edit of the template document. If the link name can no longer be resolved,
	 * it detaches itself, clears the editor, name and id, and fires. Otherwise it fires only when
	 * the name differs from the stored one.
	 */
	private DocumentListener _myDocumentListener = new DocumentListener()
	{
		private void textChanged()
		{
			if ( null != _templateEditor && null != _templateLinkId )
			{
				String name = _templateEditor.getNameForLink( _templateLinkId );
				boolean fire = true;
				if ( null == name )
				{
					_templateEditor.getDocument().removeDocumentListener( this );
					_templateEditor = null;
					_templateLinkName = null;
					_templateLinkId = null;
				}
				else
				{
					fire = ! name.equals( _templateLinkName );
				}
				if ( fire )
				{
					fireTextChanged();
				}
			}
		}
		public void insertUpdate( DocumentEvent evt )
		{
			textChanged();
		}

		public void removeUpdate( DocumentEvent evt )
		{
			textChanged();
		}

		public void changedUpdate( DocumentEvent evt )
		{
			textChanged();
		}

	};
	/**
	 * Looks for the nearest enclosing JDialog, starting at the display component, and offsets the
	 * new dialog 15 pixels right and down from it. An enclosing dialog at (100, 200) puts the new
	 * one at (115, 215). Without an enclosing dialog, the new one is placed relative to the
	 * display component.
	 */
	public void setDlgLocation( final JDialog dlg )
	{
		Component comp = getDisplayComponent();
		Point location = null;
		while( null != comp )
		{
			if ( comp instanceof JDialog )
			{
				location = comp.getLocation();
				break;
			}
			comp = comp.getParent();
		}
		if ( null != location )
		{
			dlg.setLocation( new Point( location.x + 15, location.y + 15 ) );
		}
		else
		{
			dlg.setLocationRelativeTo( getDisplayComponent() );
		}
	}


	/**
	 * Raw set of HypertextListener objects; it is notified only through fireTextChanged.
	 */
	protected HashSet _listeners = new HashSet();
	protected String _id;
	protected String _templateLinkName;
	protected HypertextEditor _templateEditor;
	protected String _templateLinkId;
	protected Component _displayComponent;
	protected String _prefix;
	protected String _suffix;
	public static final String VISITED_LINK_RGB = "rgb(128,0,128)";
	protected JPopupMenu _popup;
}
