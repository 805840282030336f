package kaos.tools.webServiceTool;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object which received the file information to create the tree structure
 * that shows hierarchically the files of the service descriptions
 *
 */

public class TreeFileObject implements Serializable{
	
	public ArrayList _listOfChildren;
	public String _nodeFile;
	public String _uri;
	
	public TreeFileObject(String nodeFile, String uri, ArrayList list){
		
		_nodeFile = nodeFile;
		_uri = uri;
		_listOfChildren = list;
	}
	
}
