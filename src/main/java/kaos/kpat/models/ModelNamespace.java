/*
 * Wraps a namespace URI and displays and orders it by its last "/"-separated segment.
 */
package kaos.kpat.models;

import java.util.StringTokenizer;

/**
 * Model for an URI Namespace.
 *
 */


public class ModelNamespace implements Comparable
{

    protected String _name;
    public ModelNamespace(String name){

	_name = name;
    }

    public String toString(){

	return ParseName(_name);
    }


    public String ParseName(String name){

	// For "a/b/core" the loop ends on "core"; "a/b/" gives "b" because empty tokens are skipped,
	// and an empty name yields the placeholder.
	StringTokenizer st = new StringTokenizer(name,"/");
	String parsedName = "error in ModelNamespace";

	 while(st.hasMoreTokens()){

	     parsedName = st.nextToken();
	 }

	 return parsedName;
    }

    public String getName(){

	return _name;
    }

    /**
     * Compares short segments only, so "x/core" and "y/core" compare as 0; a non-ModelNamespace
     * argument also returns 0.
     */
    public int compareTo(Object o){

	int result =0;
	if(o instanceof ModelNamespace){
	    ModelNamespace  objComp = (ModelNamespace)o;
	    result = this.toString().compareTo(objComp.toString());
	}
	return result;
    }
}
