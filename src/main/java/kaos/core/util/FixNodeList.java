/*
 * A NodeList backed by its own Vector: the copy constructor takes a snapshot of another list's
 * nodes, so later changes to the source list don't show here.
 */
package kaos.core.util;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class FixNodeList implements NodeList
{
	private Vector vNodes_;
	
	public FixNodeList()
	{
		vNodes_ = new Vector();
	}

	public FixNodeList(NodeList nodes)
	{
		vNodes_ = new Vector();
		for (int i = 0; i < nodes.getLength(); ++i)
		{
			vNodes_.addElement(nodes.item(i));
		}
	}

	public synchronized void add(Node n)
	{
		vNodes_.addElement(n);
	}

	public synchronized Node item(int index)
	{
		// An index outside 0 to getLength()-1 throws ArrayIndexOutOfBoundsException rather than
		// returning null.
		return (Node)vNodes_.elementAt(index);
	}
	
	public synchronized int getLength()
	{
		return vNodes_.size();
	}
}
