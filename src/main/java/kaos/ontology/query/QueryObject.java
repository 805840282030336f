/*
 * Carries six public strings that describe one query, with no checks or logic of its own.
 */
package kaos.ontology.query;

import java.io.Serializable;

public class QueryObject implements Serializable {

	public String _kifQuery;
	public String _t1Str;
	public String _t2and;
	public String _t2or;
	public String _connector;
	public String _variable;

	public QueryObject(String kifQuery, String t1Str, String t2and,
					   String t2or, String connector, String variable) {
		_kifQuery = kifQuery;
		_t1Str = t1Str;
		_t2and = t2and;
		_t2or = t2or;
		_connector = connector;
		_variable = variable;
	}

	/**
	 * The new object shares the same string references. Reassigning a field on either copy leaves
	 * the other unchanged.
	 */
	public Object clone() {
		return new QueryObject(_kifQuery, _t1Str, _t2and, _t2or, _connector, _variable);
	}
}
