/*
 * Serializable holder for the parallel vectors that describe an operation's parameters, kept by
 * reference in public fields. MIBFilesHandler fills the first four with parameter names and access
 * or XSD strings, and it passes empty vectors for the occurrence bounds.
 */
package kaos.tools.webServiceTool;

import java.io.Serializable;
import java.util.Vector;

public class ParametersObject implements Serializable {

	public Vector<String> _wsdlParam;
	public Vector<String> _wsdlTypes;
	public Vector<String> _owlPropertyName;
	public Vector<String> _owlPropertyRange;
	/**
	 * MIBFilesHandler always passes empty vectors for both occurrence bounds.
	 */
	public Vector<String> _minOcParam;
	public Vector<String> _maxOcParam;
	/**
	 * For table columns, this holds the matching textual-convention names or XSD types, one per
	 * column.
	 */
	public Vector<Object> _sequencesVector;

	public ParametersObject(
			Vector<String> wsdlParam, 
			Vector<String> wsdlTypes, 
			Vector<String> owlPropertyName, 
			Vector<String> owlPropertyRange, 
			Vector<String> minOcParam, 
			Vector<String> maxOcParam,
			Vector<Object> sequencesVector){
		_wsdlParam = wsdlParam;
		_wsdlTypes = wsdlTypes;
		_owlPropertyName =  owlPropertyName;
		_owlPropertyRange = owlPropertyRange;
		_minOcParam = minOcParam;
		_maxOcParam = maxOcParam;
		_sequencesVector = sequencesVector;
	}
  }
