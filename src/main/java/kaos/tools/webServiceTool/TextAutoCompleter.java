package kaos.tools.webServiceTool;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;

/**
 * Creates a new Auto Completer object which adds an Auto Completion utility for the 
 * textfields of the WebServices Tool
 */

public class TextAutoCompleter extends AutoCompleter {

	protected String FILE_BREAK = System.getProperty("file.separator");

	protected boolean _usingParamsTable = false;

	protected int _columnSelected;

	protected int _rowSelected;

	protected String[] _masterItemsList = null;

	protected Map<String,ServicesObject> _mainServicesMap;

	protected Map<String,OntologyService> _ontologyRepMap;
	
	protected ServicesManagementTool.WsdlDataTableModel _wsdlTableModel;
	
	protected ServicesManagementTool _servicesTool;
	
	protected JTextComponent _textComp;
	
	/**
	 * Constructs a TextAutoCompleter object
	 * 
	 * @param text
	 *            The JTextComponent from the unique textfield ina textdocument
	 * @param usingParamsTable
	 *            Boolean that represents if the Parameters Table is being used
	 *            or not 
	 * @param mainServicesMap
	 * 			  Map that represents the services that were converted into ontologies
	 * @param ontologyRepMap  
	 * 			   Map that represents the ontologies reasoners used internally to managed ontologies information
	 * @param columnSelected
	 * 			Integer representing the column within a table that was selected, if any 
	 * @param rowSelected
	 * 			Integer representing the row within a table that was selected, if any 
	 * @param servTool
	 * 			ServicesManagementTool object to let this class access objects and methods of the WebServices Tool
	 */
	public TextAutoCompleter(
			JTextComponent text, 
			boolean usingParamsTable, 
			Map<String,ServicesObject> mainServicesMap,
			Map<String,OntologyService> ontologyRepMap,
			int columnSelected,
			int rowSelected,
			ServicesManagementTool servTool) {
		
		super(text);
		
		this._usingParamsTable = usingParamsTable;
		this._mainServicesMap = mainServicesMap;
		this._ontologyRepMap = ontologyRepMap;
		this._columnSelected = columnSelected;
		this._rowSelected = rowSelected;
		this._servicesTool = servTool;
		_textComp = text;
	}

	/**
	 * Updates the data content of the popup list
	 */
	protected boolean updateListData() {
		
		String text_tmp = _textComp.getText();

		// We look for the indication, in the process name, of the qualified name
		// (export ontology namespace, or imported ontology namespace) we want
		// to suggest the existing sub-classes:
		

		int lookupLoc = text_tmp.indexOf(':');
		// With no ':' the cache is cleared, so typing a new prefix later rebuilds the suggestions.
		if (lookupLoc == -1) {
			// There's nothing to look up
			_masterItemsList = null;
			return false;
		}

		// Suggestions are cached for the whole time a ':' stays in the text; changing the prefix
		// alone does not rebuild them.
		if (_masterItemsList == null) {

			// Retrieve the list from the Ontology (A locate for sub-classes
			// of a given class (process Action))
			Set subClasses;
			Object cellContent = null;
			String ontologyLocation_abbr;
			Vector subClassesVector = new Vector();

			// Retrieve the subclasses or properties from the ontology
			Map tmpImpMap = this.getImpMap();
			// The prefix is everything before the first ':'; e.g. "abc:Foo" gives "abc" and the
			// search text "Foo".
			ontologyLocation_abbr = text_tmp.substring(0, lookupLoc);

			Iterator iteratorImp = tmpImpMap.keySet().iterator();
			while (iteratorImp.hasNext()) {
				
				String abbreviation = (String) iteratorImp.next();

				if (ontologyLocation_abbr.equalsIgnoreCase(abbreviation)) {
					ontologyLocation_abbr = abbreviation;
					
					String uri_abbr = (String) tmpImpMap.get(abbreviation);
					String subc = uri_abbr.substring(uri_abbr
							.lastIndexOf("/") + 1, uri_abbr.lastIndexOf(".owl"));

					try {
						if (!_usingParamsTable) {

							// The reasoner is looked up by the stored abbreviation that the
							// case-insensitive match above found.
							subClasses = (_ontologyRepMap.get(ontologyLocation_abbr))
									.getSubClassesOf(uri_abbr + "#" + subc);

							if (subClasses.size() > 0) {
								_masterItemsList = new String[subClasses.size()];
								
								Iterator iterator = subClasses.iterator();
								while (iterator.hasNext()) {
									cellContent = iterator.next();
									subClassesVector.addElement(this.getShortName((String)cellContent));
								}
							}
						} else {

							String logicalURI = null;

							String comboItemSelected = _servicesTool.getSuperActionText();
							String textAreaItemSelected = _servicesTool.getActionText();
							

							_wsdlTableModel = _servicesTool.getParamsTableModel();

							// In the parameters table the action text wins over the super-action
							// combo; the combo is only used when the action has no prefix.
							if (textAreaItemSelected.contains(":")) {
								int locationOfNSPrefix = textAreaItemSelected.indexOf(':');
								String ont_prefix_tmp = textAreaItemSelected.substring(0,locationOfNSPrefix);

								if (ontologyLocation_abbr.equalsIgnoreCase(ont_prefix_tmp)) {
									textAreaItemSelected = textAreaItemSelected.substring((locationOfNSPrefix+1),textAreaItemSelected.length());

									logicalURI = (String) tmpImpMap.get(ontologyLocation_abbr);

									OntologyService tmpOntology = (_ontologyRepMap.get(ontologyLocation_abbr));

									//Property Values
									if (_columnSelected==2){

										List values = tmpOntology.getPropertiesApplicableTo(logicalURI+"#"+textAreaItemSelected);
										if (values!=null && !values.isEmpty()){
											Iterator iterator = values.iterator();
											while (iterator.hasNext()) {
												cellContent = iterator.next();
												subClassesVector.addElement(this.getShortName((String)cellContent));
											}
										}	
										else{ //Values = null
											subClassesVector.addElement("No data available");
										}
									}
									//Objects Values
									else if (_columnSelected==3){

										String colValue_0 = _wsdlTableModel.getValueAt(_rowSelected, 2).toString();
										String objectValue= tmpOntology.getRangeOnPropertyForClass(
												logicalURI+"#"+textAreaItemSelected,
												logicalURI+"#"+colValue_0);

										if (objectValue!=null){
											subClasses = tmpOntology.getSubClassesOf(objectValue);
											if (subClasses.size() > 0) {
												Iterator iterator = subClasses.iterator();
												while (iterator.hasNext()) {
													cellContent = iterator.next();
													subClassesVector.addElement(this.getShortName((String)cellContent));
												}
											}
											else{
												// With no subclasses, the range class itself is the
												// only suggestion.
												subClassesVector.addElement(this.getShortName(objectValue));
											}
										}
										else {
											subClassesVector.addElement("No data available");
										}
									}
								}
							}
							//Super classes
							else if (comboItemSelected.contains(":")) {
								int locationOfNSPrefix = comboItemSelected.indexOf(':');
								String ont_prefix_tmp = comboItemSelected.substring(0,locationOfNSPrefix);

								if (ontologyLocation_abbr.equalsIgnoreCase(ont_prefix_tmp)) {
									comboItemSelected = comboItemSelected.substring((locationOfNSPrefix+1),comboItemSelected.length());

									logicalURI = (String) tmpImpMap.get(ontologyLocation_abbr);

									OntologyService tmpOntology = (_ontologyRepMap.get(ontologyLocation_abbr));
									//Property values
									if (_columnSelected==2){

										List values = tmpOntology.getPropertiesApplicableTo(logicalURI+"#"+comboItemSelected);
										if (values!=null && !values.isEmpty()){
											Iterator iterator = values.iterator();
											while (iterator.hasNext()) {
												cellContent = iterator.next();
												subClassesVector.addElement(this.getShortName((String)cellContent));
											}
										}	
										else{ //Values = null
											subClassesVector.addElement("No data available");
										}
									}
									//Objects Values
									else if (_columnSelected==3){

										String colValue_0 = _wsdlTableModel.getValueAt(_rowSelected, 2).toString();
										String objectValue= tmpOntology.getRangeOnPropertyForClass(
												logicalURI+"#"+comboItemSelected,
												logicalURI+"#"+colValue_0);

										if (objectValue!=null){
											subClasses = tmpOntology.getSubClassesOf(objectValue);
											if (subClasses.size() > 0) {
												Iterator iterator = subClasses.iterator();
												while (iterator.hasNext()) {
													cellContent = iterator.next();
													subClassesVector.addElement(this.getShortName((String)cellContent));
												}
											}
											else{
												subClassesVector.addElement(this.getShortName(objectValue));
											}
										}
										else {
											subClassesVector.addElement("No data available");
										}
									}
								}
							}
							else {
								subClassesVector.addElement("No data available");
							}
						}
					} catch (OntologyService.ReasoningException exc) {
						System.out.println("Error: Inconsistency in the ontology");
						JOptionPane.showMessageDialog(new JFrame(),
								"Error: Inconsistency in the ontology");
						exc.printStackTrace();
					} catch (QueryState.UnknownConceptException e) {
						System.out
						.println("Error retrieving the Action Classes");
						JOptionPane
						.showMessageDialog(new JFrame(),
								"Error retrieving the Action Classes");
					} catch (DirectoryFailure e) {
						System.out.println("Error retrieving the Action Classes");
						JOptionPane
						.showMessageDialog(new JFrame(),
								"Error retrieving the Action Classes");
					}
				}
			}
			// Any exception above leaves this list empty rather than null, so the filter below
			// still runs and shows no suggestions.
			_masterItemsList = new String[subClassesVector.size()];
			for (int h = 0; h < subClassesVector.size(); h++) {
				_masterItemsList[h] = (String) subClassesVector.elementAt(h);
			}

		}// If null list

		
		// matches the search on the list with the
		// small list that to display in the results panel / combo box popup:
		
		String text_search = "";
		if ((lookupLoc + 1) >= text_tmp.length())
			text_search = "";
		else
			text_search = text_tmp.substring(lookupLoc + 1);

		// We rebuilt the list to only contain the relevant suggestions:
		
		Vector targetVect = new Vector(_masterItemsList.length);
		for (int i = 0; i < _masterItemsList.length; i++) {

			// Prefix match ignoring case; an empty search text matches every item.
			if (_masterItemsList[i].toLowerCase().startsWith(text_search.toLowerCase())) {
				targetVect.add(_masterItemsList[i]);
			}
		}
		String replacementListData[] = new String[targetVect.size()];
		targetVect.toArray(replacementListData);
		

		// We display the result:

		if (replacementListData == null)
			_list.setListData(new String[0]);
		else {
			// A single suggestion equal to what was already typed is hidden, so the popup does not
			// offer text that is already complete.
			if (replacementListData.length == 1
					&& replacementListData[0]
					.equalsIgnoreCase(text_search)) {
				
				_list.setListData(new String[0]);
			} else {
				_list.setListData(replacementListData);
			}
		}
		return true;
	}

	protected Map<String,String> getImpMap(){

		String serviceName_tmp = _servicesTool.getServiceName();

		ServicesObject bufferObject = _mainServicesMap.get(serviceName_tmp);
		Map<String,String> tmpImportedMap = bufferObject._importedOntMap;

		return tmpImportedMap;
	}

	@Override
	protected void acceptedListItem(String selected) {
		if (selected == null)
			return;
		
		JTextComponent textComp = _textComp;
		Document doc = textComp.getDocument();
		int lookupLoc = textComp.getText().indexOf(':');
		if (lookupLoc == -1)
			return;
		
		// Number of characters typed after the ':'; that many characters of the suggestion are
		// skipped so only the rest is inserted at the caret.
		int length = doc.getLength() - lookupLoc - 1;
		try {
			textComp.getDocument().insertString(
					textComp.getCaretPosition(),
					selected.substring(length),
					null);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}

	protected String getShortName (String name){

		if (name!=null){
			StringTokenizer nameTokenizer = new StringTokenizer(name,"#");
			while(nameTokenizer.hasMoreTokens()){
				name = nameTokenizer.nextToken();
			}
		}
		else{
			System.out.println(">>Error!. Name is null<<");
		}

		return name;	
	}

}
