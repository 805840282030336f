/*
 * Generates one XSL stylesheet per operation of a named service, matching the operation's element
 * and emitting an RDF description whose properties come from that operation's OWL property names.
 * The constructor settles the output directory, either two levels above a given file or from a
 * directory chooser. getXSLDataForFile then joins header, template, body and closing tag for each
 * operation and passes the text to buildXSLFile, which writes it into that directory.
 */
package kaos.tools.webServiceTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import kaos.kpat.applet.ExampleFileFilter;

public class BuildXSLFile {
	
	protected Map<String,ServicesObject> _wsdlFileInfoMap;
	protected String _servName;
	protected String _filePath = "";
					 
	
	public BuildXSLFile(Map<String,ServicesObject> map, String servName, String origFilePath) {
		
		_wsdlFileInfoMap = map;
		_servName = servName;
		
		// An empty origFilePath goes straight to the chooser; a null one would throw here.
		if(origFilePath.equals("")) {
			_filePath = findAnotherPath();
		}else {
			File newFile = new File(origFilePath);
			File parentFile = new File(newFile.getParent());
			// Example: "/a/b/c/d.wsdl" gives parent "/a/b/c" and workingDir "/a/b"; if "/a"
			// exists, output goes to "/a/b".
			File workingDir = new File(parentFile.getParent());  //ONT Web Service Tool WorkingDirectory
			File xslLoc = new File(workingDir.getParent());
			if(xslLoc.exists()) {
				_filePath = workingDir.getAbsolutePath();
			}else {
				_filePath = findAnotherPath();
			}
			
		}
	}
	
	protected String findAnotherPath() {
		// Only directories can be selected; the result is the chosen directory's path, or null
		// when the dialog is not approved.
		JFileChooser fc = new JFileChooser(".");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("xsl");
		filter.setDescription("File in XSL");
		fc.addChoosableFileFilter(filter);
		fc.setFileFilter(filter);
       	fc.setDialogTitle("Please choose path for XSL files");
		
		String fPath;
		int returnVal = fc.showSaveDialog(new JFrame());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
        	fc.setName("Choose path for XSL files");
    	        	
        	fPath = fc.getSelectedFile().getPath();
        	
        }else{	
        	fPath = null;
        	
        }
        return fPath;
	}
	
	/*
	 * Builds the XSL files for each Web Service operation
	 */
	public void getXSLDataForFile() {
		String actionName = null;
		OperationsObject operation;
		StringBuffer strBuf = null;
		ParametersObject params = null;
		String xslFileName = "";
		String baseName;
	
		// Strips the extension so the base name can build namespaces, e.g. "Weather.wsdl" gives
		// "Weather".
		if(_servName.contains(".wsdl")) {
			String[] names = _servName.split(".wsdl");
			baseName = names[0];
		}else if(_servName.contains(".xsd")) {
			String[] names = _servName.split(".xsd");
			baseName = names[0];
		}else {
			baseName = _servName;
		}
		// The map is keyed by the full service name, extension included, not by baseName.
		Map opMap = _wsdlFileInfoMap.get(_servName)._operationsMap;
		Iterator opName_it = opMap.keySet().iterator();

		
		while(opName_it.hasNext()) {
			//Build main structure of XSL File
			strBuf = new StringBuffer();
			// Each operation gets its own buffer and header so every written file is a complete
			// stylesheet.
			strBuf.append(setXSLHeader(baseName));
			
			actionName = (String) opName_it.next();
			if(actionName != null) {
				params=null;
				operation = (OperationsObject) opMap.get(actionName);
				
				//Add Action definition information
				strBuf.append("\t<xsl:template match=\"ns2:"+actionName+"\">\n" +
						  "\t<rdf:Description rdf:about=\"REPLACE-WITH-KAOS-URI\">\n" +
						  "    <rdf:type rdf:resource=\"http://ontology.agency.example/"+baseName+"Action.owl#"+actionName+"Action\"/>\n");
				Map paramMap = operation._paramsMap;
				// Parameters are looked up under the operation's own name.
				params = (ParametersObject) paramMap.get(actionName);
				// An operation without parameters is skipped and gets no
				// file.
				if(params == null) {
					continue;
				}
				strBuf.append(setBodyOfFile(params));
				
				strBuf.append("  </rdf:Description>\n</xsl:template>");
				
				//Add final definition information
				strBuf.append(setFinalStatement());
		
				buildXSLFile(strBuf.toString(),actionName);		
			} //end if actionName!=null
							
		}// end while
	}
	
	
	protected String setXSLHeader(String locName) {
		StringBuffer strBuf = new StringBuffer();
		
		// The ns2 prefix declared here is the one the template's match pattern uses; the start tag
		// stays open until exclude-result-prefixes closes it.
		strBuf.append("<xsl:stylesheet version=\"1.0\" \n" +
				      "	xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n" +
				      "	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"+
				      "xmlns:action=\"http://ontology.agency.example/"+locName+"Action.owl#\"\n");
		strBuf.append("	xmlns:ns2=\"http://ont.contractor.example/"+locName+"/\"\n");
		strBuf.append("	xmlns:java=\"http://xml.apache.org/xalan/java\"\n");
		        
		strBuf.append("    exclude-result-prefixes=\"java\">");

		return strBuf.toString();
	}
	
	protected String setBodyOfFile(ParametersObject params) {
		StringBuffer strBuf = new StringBuffer();
		Vector owlRanges = params._owlPropertyRange;
		Vector owlNames = params._owlPropertyName;
		String ontURI = "ontName";
		
		//Adds a property reference for each OWL property name
		
		if(owlNames.size()>0) {
			for(int j = 0; j < owlNames.size(); ++j) {
				
				// Reset for each name, so a name with an inner space yields an empty ontURI and
				// writes "<action:has rdf:resource="{}"/>".
				ontURI = "";
				// Names containing "dm" keep only the text after the first colon; with no colon,
				// they are handled like any other name.
				if(((String) owlNames.elementAt(j)).contains("dm") && ((String) owlNames.elementAt(j)).contains(":")) {
					// Only the second colon-separated part is kept, e.g. "dm:Location" gives
					// "Location".
					ontURI = ((String) owlNames.elementAt(j)).split(":")[1];
				}else {
					if(!((String) owlNames.elementAt(j)).trim().contains(" ")) {
						ontURI =  (String) owlNames.elementAt(j);
					}
				}
				
				strBuf.append("    <action:has"+ontURI+" rdf:resource=\"{"+ontURI+"}\"/>\n"+
							  	  "");
				
			}
		}
	
		return strBuf.toString();
	}
	
	protected String setFinalStatement() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("</xsl:stylesheet>");
		
		return strBuf.toString();
	}
	
	protected void buildXSLFile(String strBuf, String actionName) {
		// Example: path "/a/b" and action "GetTemp" give "/a/b/GetTemp2Ont.xsl"; the suffix is
		// skipped if ".xsl" already appears anywhere in the path.
		String fName = _filePath+File.separator+actionName;
		int len = fName.length();
		if(len<0) {
			return;
		}
		if(fName.indexOf(".xsl")<0) {
			fName +="2Ont.xsl";
		}
		
		BufferedWriter br;
		try {
			// FileWriter replaces any existing file; an IOException is only printed, so the caller
			// goes on with the remaining operations.
			br = new BufferedWriter(new FileWriter(fName));
			
			if(strBuf != null) {
					br.write(strBuf);
			}
			br.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
}
