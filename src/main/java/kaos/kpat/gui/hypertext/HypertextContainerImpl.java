/*
 * Composes child hypertext components into one piece of hypertext, in list order. Adding a child
 * subscribes the container to its changes, shares the display component and parent link with it,
 * and scans the child's getText() for anchors so each href maps to that child in a link table. A
 * selected href is looked up there and handed either to an installed interceptor or to the owning
 * child. Any child change is re-broadcast as a change of this container, so notifications climb to
 * the top-level listener.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CompoundHypertext object is a hypertext object that is made
 * up of a composite of more primitive hypertext objects.
 */
public class HypertextContainerImpl extends HTComponentImpl implements HypertextContainer, HypertextListener
{
	private HyperlinkListener _interceptor;
	/**
	 * Maps href strings to the child whose text contains them; a later child with the same href
	 * replaces the earlier entry.
	 */
	private Hashtable _linkTable = new Hashtable();
	private Vector _components = new Vector();
	
	public void addComponent(HypertextComponent c)
	{
		addComponent(c, _components.size());
	}
	
	public void addComponent(HypertextComponent c, int index)
	{
		_components.insertElementAt(c, index);
		addToLinkTable(c);
		
		c.addListener(this);
		c.setDisplayComponent(getDisplayComponent());
		c.setParent(this);
		
		fireTextChanged();
	}
	
	public HypertextComponent getComponentForLink(String link)
	{
		return (HypertextComponent) _linkTable.get(link);
	}
	
	public boolean containsComponent(HypertextComponent c)
	{
		return _components.contains(c);
	}
	
	public int getComponentCount()
	{
		return _components.size();
	}

	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public HypertextComponent getComponentAt(int i)
	{
		if (_components.size() <= i)
		{
			return null;
		}
		return (HypertextComponent) _components.elementAt(i);
	}

	public void removeComponent(HypertextComponent c)
	{
		if (_components.remove(c))
		{
			c.removeListener(this);
			c.setDisplayComponent(null);
			c.setParent(null);
			fireTextChanged();
		}
	}

	public void removeComponentAt(int i)
	{
		removeComponent((HypertextComponent) _components.elementAt(i));
	}
	
	public String getText()
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator it = _components.iterator(); it.hasNext();)
		{
			HypertextComponent hc = (HypertextComponent) it.next();
			buf.append(hc.getDisplayText());
		}
		
		return buf.toString();
	}

	public void setDisplayComponent(Component c)
	{
		super.setDisplayComponent(c);

		for (Iterator it = _components.iterator(); it.hasNext();)
		{
			((HypertextComponent) it.next()).setDisplayComponent(c);
		}
	}

	public void setHyperlinkInterceptor(HyperlinkListener listener)
	{
		_interceptor = listener;
	}
	
	public void hyperlinkSelected(String link, Point p)
	{
		// Unknown hrefs are reported and dropped before the interceptor is consulted, so it only
		// sees hrefs that map to a child.
		HypertextComponent ht = (HypertextComponent) _linkTable.get(link);
		
		if (ht == null)
		{
			System.err.println("Could not find component for hyperlink " + link);
			return;
		}
		
		if (_interceptor != null)
		{
			_interceptor.hyperlinkSelected(link, p);
		}
		else
		{
			ht.hyperlinkSelected(link, p);
		}
	}
	
	private void addToLinkTable(HypertextComponent c)
	{
		String text = c.getText();
		Matcher m = Pattern.compile("<a href=\"[^>]*\">").matcher(text);
		while (m.find())
		{
			int start = m.start();
			int end = m.end();
			
			// The 9 skips the literal <a href=" and the 2 drops the closing quote and bracket, so
			// <a href="t1"> gives t1.
			String link = text.substring(start + 9, end - 2);
			
			_linkTable.put(link, c);
		}
	}
	
	public void textChanged(HypertextComponent c)
	{
		// Only containers are rescanned, since children added to them bring new hrefs that must
		// also resolve here.
		if (c instanceof HypertextContainer)
		{
			addToLinkTable(c);
		}
				
		fireTextChanged();
	}
	
	public HypertextComponent getComponentForTemplateLink(String templateId)
	{
		// The first match in depth-first order becomes the canonical component, and each later
		// match, in this list or below it, gets it as its peer; null means nothing matched.
		HypertextComponent canonicalTemplateComp = null;
		
		for (Iterator it = _components.iterator(); it.hasNext();)
		{
			HypertextComponent component = (HypertextComponent) it.next();
			if (templateId.equals(component.getTemplateLink()))
			{
				if (canonicalTemplateComp == null)
				{
					canonicalTemplateComp = component;
				}
				else
				{
					component.setPeer(canonicalTemplateComp);
				}
			}
			
			if (component instanceof HypertextContainer)
			{
				HypertextComponent templateComp = ((HypertextContainer) component).getComponentForTemplateLink(templateId);
				if (templateComp != null)
				{
					if (canonicalTemplateComp == null)
					{
						canonicalTemplateComp = templateComp;
					}
					else
					{
						templateComp.setPeer(canonicalTemplateComp);
					}
				}
			}
		}
		
		return canonicalTemplateComp;
	}

	public void setTemplateEditor(HypertextEditor ed)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setTemplateLink(HypertextEditor ed, String id)
	{
		throw new UnsupportedOperationException();
	}
}
