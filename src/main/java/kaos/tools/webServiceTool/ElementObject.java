package kaos.tools.webServiceTool;

import java.io.Serializable;

/**
 * Holds the attributes of one XML schema element as read from the schema, all kept as strings.
 */
public class ElementObject implements Serializable {
	
	
	public String _type;
	public String  _ref;
	/**
	 * Kept as raw text, so values are not parsed or checked.
	 */
	public String _maxOccur;
	public String _minOccur; //1=required, 0=optional
	public String _name;

	/*
	 *  Holds the attributes of an XML schema element.
	 */
	public ElementObject(String nm, String type, String ref, String maxOccur, String minOccur) {
		_name = nm;
		_type = type;
		_ref = ref;
		_maxOccur = maxOccur;
		_minOccur = minOccur;
	}
	
}
