/*
 * Displays a hypertext component as read-only HTML and turns clicks on its anchors into calls back
 * into that component. setHypertext must be called first: it subscribes to the component and
 * renders getDisplayText(), and every later textChanged re-renders the whole page. Activated links
 * are passed to the component together with the link's screen position. Popup-trigger mouse events
 * over an anchor are sent, with the click's screen position, to the registered PopupListeners.
 * setLinkVisited recolours matching anchors by editing the document's attributes directly.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class HypertextEditor extends JEditorPane implements HypertextListener, javax.swing.event.HyperlinkListener
{
	/**
	 * When true the content is wrapped in pre, so whitespace and line breaks in the text are kept.
	 */
	private boolean _preserveFormat = false;
	private Vector _popupListeners = new Vector();
	private HypertextComponent _component;
	
	public HypertextEditor()
	{	
		super();
		
    	setEditable(false);
    	setContentType("text/html");
    	addHyperlinkListener(this);
    	
    	addMouseListener(new MouseAdapter()
    			{
    				public void mouseClicked(MouseEvent e)
    				{
    					handleMouseEvent(e);
    				}
    				
    				public void mousePressed(MouseEvent e)
    				{
    					handleMouseEvent(e);
    				}
    				
    				public void mouseReleased(MouseEvent e)
    				{
    					handleMouseEvent(e);
    				}
    			});
	}

	public void setPreserveFormatting(boolean preserveFormat)
	{
		_preserveFormat = preserveFormat;
	}
	
	public HypertextComponent getHypertext()
	{
		return _component;
	}
	
    public void setHypertext(HypertextComponent hypertext)
    {
    	_component = hypertext;
    	_component.addListener(this);
    	// Children use this editor as the owner for their dialogs and popups.
    	_component.setDisplayComponent(this);
    	StringBuffer bufHtml = new StringBuffer("<html>");
    	if (_preserveFormat)
    	{
    		bufHtml.append("<pre>");
    	}
    	bufHtml.append(_component.getDisplayText());
    	if (_preserveFormat)
    	{
    		bufHtml.append("</pre>");
    	}
        bufHtml.append("</html>");
        
        this.setText(bufHtml.toString());
    }
    
    public void setLinkVisited(String ref, boolean visited)
    {
    	HTMLDocument doc = (HTMLDocument) getDocument();
        Element html_body = doc.getDefaultRootElement();
        
        // Assumes the default HTML layout: child 1 of the root is body (child 0 is head), and all
        // text sits in body's first block, whose leaves are the text runs.
        Element body = html_body.getElement(1);
        Element text = body.getElement(0);
        
        for (int i = 0; i < text.getElementCount(); i++)
        {
            Element para = text.getElement(i);
            
            AttributeSet as = para.getAttributes();
            // Anchor runs carry the A tag as an attribute whose value is a set holding the href.
            Object o = as.getAttribute(HTML.Tag.A);
            if (o != null && o instanceof AttributeSet)
            {
                SimpleAttributeSet attrs = (SimpleAttributeSet) o;
                
                String name = (String) attrs.getAttribute(HTML.Attribute.HREF);
                if (ref.equals(name))
                {
                	if (visited)
                	{
                		doc.getStyleSheet().addCSSAttributeFromHTML(attrs, CSS.Attribute.COLOR, "rgb(128,0,128)");
                	}
                	else
                	{
                		attrs.removeAttribute(HTML.Attribute.STYLE);
                	}
                }
            }
        }
        
		// Setting a blank document and then the old one again makes the view rebuild, so the
		// changed colour is painted.
		setDocument(new HTMLDocument());
		setDocument(doc);
    }
    
	/**
	 * Returns the text inside the first anchor whose href equals link, "error" if that text can't
	 * be read, and "unknown" when no anchor matches.
	 */
	public String getNameForLink(String link)
	{
		HTMLDocument doc = (HTMLDocument) getDocument();
		HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
		while (iter.isValid())
		{
			String name = (String) iter.getAttributes().getAttribute(HTML.Attribute.HREF);
	    	if (link.equals(name))
	    	{
	    		int start = iter.getStartOffset();
	    		int end = iter.getEndOffset();
	        	
	    		try
	    		{
		    		return doc.getText(start, end - start);
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    			return "error";
	    		}
	    	}
	    	
	    	iter.next();
		}
		
		return "unknown";
	}
	
	/**
	 * Like setHypertext, this keeps the pre wrapper, so preserve formatting survives a
	 * change.
	 */
	public void textChanged(HypertextComponent c)
	{
		setText("<html>" + (_preserveFormat ? "<pre>" : "") + _component.getDisplayText()
				+ (_preserveFormat ? "</pre>" : "") + "</html>");
	}
    
	protected Cursor getDefaultCursor()
	{
		// A null cursor makes the editor inherit its parent's cursor when the pointer leaves a
		// link.
		return null;
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		}
		else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
		{
			setCursor(getDefaultCursor());
		}

		else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			Point p = null;
			
			try
			{
				// Screen position of the link's first character: editor origin (100, 200) plus
				// link offset (30, 15) gives (130, 215); p stays null if the offset has no view.
				Rectangle r = modelToView(e.getSourceElement().getStartOffset());
				Point point = r.getLocation();
				Point origin = getLocationOnScreen();
				p = new Point((int) (origin.getX() + point.getX()), (int) (origin.getY() + point.getY()));
			}
			catch (BadLocationException ee)
			{
				ee.printStackTrace();
			}
			
			// The description is the raw href string; for a container it is the key of its link
			// table.
			_component.hyperlinkSelected(e.getDescription(), p);
		}
	}

	public void addPopupListener(PopupListener listener)
	{
		_popupListeners.add(listener);
	}
	
	public void removePopupListener(PopupListener listener)
	{
		_popupListeners.remove(listener);
	}

	private void handleMouseEvent(MouseEvent e)
	{
		// Checked in the click, press and release handlers because platforms raise the popup
		// trigger on different ones.
		if (e.isPopupTrigger())
		{
			Point locationInEditor = e.getPoint();
			
			// viewToModel returns -1 when the point maps to no position.
			int pos = viewToModel(locationInEditor);
			
			if (pos >= 0)
			{
				Element html_body = getDocument().getDefaultRootElement();
		        
		        // Same body-and-first-block layout assumed by setLinkVisited.
		        Element body = html_body.getElement(1);
		        Element text = body.getElement(0);

		        int index = text.getElementIndex(pos);
		        if (index >= 0)
		        {
		            Element para = text.getElement(index);
				    
				    AttributeSet as = para.getAttributes();
				    Object o = as.getAttribute(HTML.Tag.A);
				    if (o != null && o instanceof AttributeSet)
				    {
		            
				    	AttributeSet attrs = (AttributeSet) o;
					
					    String name = (String) attrs.getAttribute(HTML.Attribute.HREF);
					    if (name != null)
					    {
					    	// Listeners get screen coordinates, found by adding the editor's
					    	// screen origin to the click point.
					    	Point origin = getLocationOnScreen();
					    	Point locationOnScreen = new Point((int) (origin.getX() + locationInEditor.getX()),
					    										(int) (origin.getY() + locationInEditor.getY()));
					    	
					    	for (Iterator it = _popupListeners.iterator(); it.hasNext();)
					    	{
					    		((PopupListener) it.next()).popupTriggered(name, locationOnScreen);
					    	}
					    }
				    }
		        }
			}
		}
	}
	
	public static void main(String[] args)
	{
		// Demo: shows a label followed by a combo box of twelve letters in a modal dialog.
		JDialog dlg = new JDialog();
		dlg.setModal(true);
		HypertextEditor ed = new HypertextEditor();
		
		HypertextContainer container = new HypertextContainerImpl();
		container.addComponent(new HTLabel("The chosen value is "), 0);
		
		HTComboBox temp = new HTComboBox();
		Vector v = new Vector();
		v.add("a");
		v.add("b");
		v.add("c");
		v.add("d");
		v.add("e");
		v.add("f");
		v.add("g");
		v.add("h");
		v.add("i");
		v.add("j");
		v.add("k");
		v.add("l");
		temp.setValues(v);
		container.addComponent(temp,1);
		
		ed.setHypertext(container);
		
		dlg.add(ed);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	public static class MyPoint extends Point
	{
		public Point _rel;
		
		public MyPoint(Point p, Point q)
		{
			super(p);
			_rel = q;
		}
	}
	
	public interface PopupListener
	{
		public void popupTriggered(String href, Point p);
	}
}
