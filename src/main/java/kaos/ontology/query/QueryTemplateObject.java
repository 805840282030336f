/*
 * Pairs a QueryObject with a name, a description and a Hashtable, all kept in public fields.
 */
package kaos.ontology.query;

import java.io.Serializable;
import java.util.Hashtable;

public class QueryTemplateObject implements Serializable {

	public QueryObject _kifObject;
	public String _name;
	public String _description;
	public Hashtable _rangeLocationTable;

	/**
	 * Both arguments are stored by reference, so later changes to them show through this object.
	 */
	public QueryTemplateObject(QueryObject kifObject, String name, String description, Hashtable rangeLocationTable) {
		_kifObject = kifObject;
		_name = name;
		_description = description;
		_rangeLocationTable = rangeLocationTable;
	}

}
