package kaos.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Msg implements ErrorHandler, Serializable {

	static final long serialVersionUID = -5904575989922060514L;
	private static boolean verbose__ = true;
	private static final String CLASS_VERSION_STRING = "kaos.core.util.Msg version 3.0";
	private static final boolean forceUpperCase__ = false;
	private static final String KAOS_MSG_DTD_NAME = "KAoSMsg.dtd";
	private static final String KAOS_ROOT_ELEMENT_NAME = "MsgRoot";
	private static final String KAOSMSG_ELEMENT_NAME = "KAoSMsg";
	private static final String KAOSMSG_ATTR_NAME = "msgName";
	private static final String SVP_ELEMENT_NAME = "SVP";
	private static final String SVP_ATTR_NAME = "symbolName";
	private static final String SVP_VALUE_NAME = "SValue";
	private static final String SVP_VALUE_ATTR = "stringValue";
	private static final String SVP_VALUE_NULL = "KAoSNull";
	private static final String SVP_VECT_STRING_NAME = "SVectItem";
	private static final String SVP_VECT_STRING_ATTR = "vectStringValue";
	private static final String SVP_VECT_MSG_NAME = "SVectMsgItem";
	private static final String SVP_VECT_EMPTY_NAME = "SVectEmptyItem";
	private static final String SVP_VECT_OBJ_NAME = "SVectObjItem";
	private static final String SVP_VECT_OBJ_ATTR = "SVectObjAttr";
	private static final String SVP_OBJECT_NAME = "SSerObj";
	private static final String SVP_OBJECT_ATTR = "serialValue";
	private static final String DISPLAY_TOKEN_QUOTE = "";
	private static final String INDENT_STRING = "  ";
	private static final String SUBMSG_DELIM = ":";

    private Document theXMLDoc_;
	private String msgName_;
	
	private static int instanceCount__ = 0;
	private static Logger _logger = Logger.getLogger(Msg.class);

	/**
	 * Create a new message based on the KAoS DTD file
	 */
	public Msg() {
		msgName_ = "";
		initializeFromDTD(KAOS_MSG_DTD_NAME, this);
		
		if (instanceCount__ == 0) {
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage(CLASS_VERSION_STRING, 4);
			}
		}
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("Created XML Msg (un-named). #"
						+ instanceCount__, 5);
		}
		
		instanceCount__++;
	}	
	
	/**
	 * Protected copy constructor (for reducing references only) XXX
	 * 
	 * @param orig
	 *            Msg to make a copy of
	 */
	protected Msg(Msg orig) {
		msgName_ = orig.msgName_;
		theXMLDoc_ = orig.theXMLDoc_;
	}
	
	public void writeToXML(OutputStream os) throws IOException {
	
		OutputFormat format = new OutputFormat(theXMLDoc_);
	
		//	Resulting XML file
		XMLSerializer serial =
			new XMLSerializer(os, format);
		serial.serialize(theXMLDoc_);
	}
	
	public void readFromXML(InputStream is) throws Exception {
	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		theXMLDoc_ = db.parse(is);
	
	}
	
	private Msg(String name) {
		msgName_ = name;
		
		initializeFromDTD(KAOS_MSG_DTD_NAME, this);
		
		if (instanceCount__ == 0) {
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage("Using " + CLASS_VERSION_STRING, 4);
			}
		}
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("Created Msg named '" + name + "'...",
						5);
		}
	}
	
	/**
	 * Adds a string valued symbol to an existing msgName specified by the path.
	 * NOTE that for now, paths are delimited by ':'. So, if the key is
	 * a:b:c and # "hello" creates a:b:c = hello
	 *
	 * @param key key to set
	 * @param value to set
	 */
	public synchronized void addSymbol(String key, String value) {
		
		//recurses down until the final symbol is reached
		Element finalMsgNode = findAddLoc(key);
		
		//gets the last String in the key
		String lastToken = findLastToken(key);
		
		//add to the final MSG node
		createSVP(finalMsgNode, lastToken, value, SVP_VALUE_NAME, SVP_VALUE_ATTR);
	}


	
	public synchronized void addSymbol(
		String key,
		String cls,
		String value) { 
		addSymbol(key, value); 
	}


	public static void setLogger(Logger logg){
		_logger=logg;
	}
	
	/**
	 * Adds an object valued symbol to the implied submsg named by the
	 * fully qualified name.
	 * 
	 * @param key key of the created value or submsg (use ':' as a path delim)
	 * @param value to store with that key
	 */
	public synchronized void addSymbol(String key, Object value) {
	
		String clsn = value.getClass().getName();
	
		//check what class name we have (Strings and Vectors have own methods)
		if (clsn.equals("java.lang.String")) {
			addSymbol(key, (String) value);
		} else if (clsn.equals("java.util.Vector")) {
			addSymbol(key, (Vector) value);
		} else {
			//for generic Objects
			String objBase64 = deconstructObjectToBase64(value);
			
			if (objBase64 == null) {
				return;
			} else if (_logger.isEnabledFor(5)) {
				_logger.logMessage(
				"addSymbol: Serialized object to string of len "
							+ objBase64.length() + ".",
							5);
			}
			
			//recurses down to the correct node as before
			Element finalMsgNode = findAddLoc(key);
	
			//get the last String in the key
			String lastToken = findLastToken(key);
	
			//add to the final node as before
			createSVP(
				finalMsgNode,
				lastToken,
				objBase64,
				SVP_OBJECT_NAME,
				SVP_OBJECT_ATTR);
			
		}
	}
	
	/**
	 * For compatibility
	 */
	public synchronized void addSymbol(
		String key,
		String cls,
		Object value) { addSymbol(key, value); }
	
	/**
	 * Adds a Vector symbol to the Msg based on the encoded key.
	 * @param key key that the Vector should belong to
	 * @param value Vector to add (entries are currently String, Msg or arbitrary Object)
	 */
	public synchronized void addSymbol(String key, Vector value) {
		
		//recurses down to the correct node as before
		Element finalMsgNode = findAddLoc(key);
	
		//get the last String in the key
		String lastToken = findLastToken(key);
		
		//add to the final node as before
		createVector(finalMsgNode, lastToken, value);
	}
	
	public synchronized void addSymbol(
		String key,
		String cls,
		Vector value) { addSymbol(key, value); }
	
	/**
	 * Allows retrieval of a symbol in String (lowercase "String")
	 * or object form
	 * @param key the symbol name to retrieve
	 * @return an Object which is either a String or Object.
	 * @throws SymbolNotFoundException if the symbol has not been defined in the
	 * given symbol hierarchy.
	 */
	public synchronized Object getSymbol(String key)
		throws SymbolNotFoundException {
	
		Object result = null;
		Element symbVal;
	
		//step through, using hierarchy
		StringTokenizer toks = new StringTokenizer(key, SUBMSG_DELIM, false);
		String curr = null;
	
		Element root = getRootNode();
	
		while (toks.hasMoreTokens()) {
			//traverse through to the next submessage...
			curr = toks.nextToken();
	
			if (toks.hasMoreTokens()) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"getSymbol named '" + curr + "'..",
								5);
				}
				
				root = findSubMsg(root, curr, false);
				if (root == null) {
					throw new SymbolNotFoundException(
					"getSymbol: Symbol '" + key + "' not found.");
				}
	
			} else {
				//else at end of the hierarchy, handle the symbol now
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"end of hierarchy; searching for symbol '" + curr + "'",
								5);
				}
				NodeList opts = getElementsNamed(root, SVP_ELEMENT_NAME);
				Element svp = null;
				String attrValue = null;
				Element symbValNode = null;
				
				//iterate through all symbols; find the right one.
				int maxLen = opts.getLength();
				
				for (int j = 0; j < maxLen; j++) {
	
					svp = (Element) opts.item(j);
	
					attrValue = svp.getAttribute(SVP_ATTR_NAME);
	
					if (attrValue.equals(curr)) {
						if (_logger.isEnabledFor(5)) {
							_logger.logMessage(
							"found symbol name!",
										5);
						}
						symbValNode = svp;
						break;
					}
				}
				if (symbValNode == null) {
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage("symbol not found!", 5);
					}
					throw new SymbolNotFoundException(
					"getSymbol: Symbol '" + key + "' not found.");
				} else {
					//Node is not null
	
					symbVal = (Element) symbValNode.getFirstChild();
	
					if (symbVal == null) {
						System.err.println("getSymbol: mystery null node.");
					} else {
						String attrName = symbVal.getNodeName();
						
						//check node type
						if (attrName.equals(SVP_VALUE_NAME)) {
							if (_logger.isEnabledFor(5)) {
								_logger.logMessage("value node type: simple", 5);
							}
							result = getSVP(symbVal, SVP_VALUE_ATTR);
							if (_logger.isEnabledFor(5)) {
								_logger.logMessage("value is '" + result + "'.", 5);
							}
						} else if (attrName.equals(SVP_OBJECT_NAME)) {
							try {
								String objString = getSVP(symbVal, SVP_OBJECT_ATTR);
								
								if (_logger.isEnabledFor(5)) {
									_logger.logMessage(
									"getSymbol: Got obj string of len "
												+ objString.length() + "...",
												5);
								}

								result = reconstructObjectFromBase64(objString);
							} catch (Exception e) {
								System.err.println("Msg.getSymbol: Object de-serialization failed!");
							e.printStackTrace();
							}
							
							//again, check node type
						} else if (
								attrName.equals(SVP_VECT_STRING_NAME)
								|| attrName.equals(SVP_VECT_MSG_NAME)
							    || attrName.equals(SVP_VECT_OBJ_NAME)) {
								//look through the children of the vector
								if (_logger.isEnabledFor(5)) {
									_logger.logMessage("getSymbol: creating vector", 5);
								}
								
								Vector theVect = new Vector();
								NodeList valParts2 = symbValNode.getChildNodes();
								
								for (int i = 0; i < valParts2.getLength(); i++) {
									Element currElem = (Element) valParts2.item(i);
									String catRef = currElem.getNodeName();
									
									//the string elements
									if (catRef.equals(SVP_VECT_STRING_NAME)) {
										if (_logger.isEnabledFor(5)) {
											_logger.logMessage("## value node type: String element", 5);
										}
										theVect.addElement(currElem.getAttribute(SVP_VECT_STRING_ATTR));
									} else if (catRef.equals(SVP_VECT_MSG_NAME)) {
										if (_logger.isEnabledFor(5)) {
											_logger.logMessage("## value node type: Msg element", 5);
										}

										Element item = (Element) currElem.getFirstChild();
										
										Element newItem = (Element) item.cloneNode(true);

										Msg testMsg = new Msg("tempNode");
										Element curMoot = testMsg.getRealRootNode();
										curMoot.removeChild(testMsg.getRootNode());
															
										Document document = curMoot.getOwnerDocument();
							
										Node dupNode = document.importNode(newItem, true);
						
										//attach the imported copy as the new message node
										try {
											curMoot.insertBefore(dupNode, null);
										} catch (DOMException e) {
											e.printStackTrace();
										}
										
										theVect.addElement(testMsg);
						
									} else if (catRef.equals(SVP_VECT_OBJ_NAME)) {
										if (_logger.isEnabledFor(5)) {
											_logger.logMessage("## value node type: Object element", 5);
										}
	
										String objString = currElem.getAttribute(SVP_VECT_OBJ_ATTR);
				
										if (_logger.isEnabledFor(5)) {
											_logger.logMessage(
													"getSymbol: Got obj string of len "
													+ objString.length() + "...",
													5);
										}
				
										theVect.addElement(reconstructObjectFromBase64(objString));
									} // end else if catRef
								} // end for
								result = theVect;
							} else if (attrName.equals(SVP_VECT_EMPTY_NAME)) {
								result = new Vector();
							} else {
								if (_logger.isEnabledFor(5)) {
									_logger.logMessage("Unknown value node type!", 5);
								}
								result = null;
							}
						}
					}
				}
			}
			
			//end while
			if (result == null) {
				throw new SymbolNotFoundException(
						"getSymbol: Symbol '" + key + "' not found. (2)");
			}

			return result;
		}
	
		/**
     	 * Remove a symbol from either a submessage or the current message
     	 * @param key the location of the symbol
     	 * @throws SymbolNotFoundException if the symbol is not found
     	 */
		public synchronized void removeSymbol (String key)
			throws SymbolNotFoundException {
		
			//step through, using hierarchy
			StringTokenizer toks = new StringTokenizer(key, SUBMSG_DELIM, false);
			String curr = null;
		
			Element root = getRootNode();
		
			while (toks.hasMoreTokens()) {
				//traverse through to the next submessage...
				curr = toks.nextToken();
		
				if (toks.hasMoreTokens()) {
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage(
						"getSymbol named '" + curr + "'..",
									5);
					}
					
					root = findSubMsg(root, curr, false);
					if (root == null) {
						throw new SymbolNotFoundException(
						"getSymbol: Symbol '" + key + "' not found.");
					}
		
				} else {
					//else at end of the hierarchy, handle the symbol now
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage(
						"end of hierarchy; searching for symbol '" + curr + "'",
									5);
					}
					NodeList opts = getElementsNamed(root, SVP_ELEMENT_NAME);
					Element svp = null;
					String attrValue = null;
					Element symbValNode = null;
					
					//iterate through all symbols; find the right one.
					int maxLen = opts.getLength();
					
					for (int j = 0; j < maxLen; j++) {
		
						svp = (Element) opts.item(j);
		
						attrValue = svp.getAttribute(SVP_ATTR_NAME);
		
						if (attrValue.equals(curr)) {
							if (_logger.isEnabledFor(5)) {
								_logger.logMessage(
								"found symbol name!",
											5);
							}
							symbValNode = svp;
							break;
						}
					}
					if (symbValNode == null) {
						if (_logger.isEnabledFor(5)) {
							_logger.logMessage("symbol not found!", 5);
						}
						throw new SymbolNotFoundException(
						"getSymbol: Symbol '" + key + "' not found.");
					} else {
						((Element) symbValNode.getParentNode()).removeChild(symbValNode);
					}
				}
			}
		}
	
	/**
	 * Calls getSymbol.  Cls is ignored.
	 * @param key the key to look up
	 * @param cls ignored
	 * @return the symbol requested
	 * @throws SymbolNotFoundException if the symbol has not been defined in the
	 * given symbol hierarchy
	 */
	public synchronized Object getSymbol(String key, String cls)
		throws SymbolNotFoundException {
		return getSymbol(key);
	}
	
	/**
	 * Get a String value explicitly (use if you know the value
	 * will be a String)
	 * @param key the key to look up
	 * @return the symbol String requested or null
	 * @throws SymbolNotFoundException if the symbol has not been defined in the
	 * given symbol hierarchy
	 * @throws ClassCastException if the value returned is not a String
	 */
	public synchronized String getNamedString(String key)
		throws SymbolNotFoundException, ClassCastException {
		
		String thisResult = (String) getSymbol(key);
		if (thisResult == null) {
			throw new SymbolNotFoundException(
				"Symbol '" + key + "' not found!");
		}
		return thisResult;
	}
	
	/**
	 * Calls getNamedString.  Cls is ignored.
	 * @param key the key to look up
	 * @param cls the type into which to cast
	 * @return the symbol String requested or null
	 * @throws SymbolNotFoundException if the symbol has not been defined in the
	 * given symbol hierarchy
	 * @throws ClassCastException if the value returned is not a String
	 */
	public synchronized String getNamedString(String key, String cls)
		throws SymbolNotFoundException, ClassCastException {
		return getNamedString(key);
	}
	
	/**
	 * Calls getSymbol on Vector-valued symbols
	 * @param key the key to look up
	 * @return the Vector requested (KAoSNull entries become null) or null
	 */
	 public synchronized Vector getNamedVector(String key) {
	
		List theVect = null;
	
		Vector fix_theVect = new Vector();
	
		try {
			theVect = (Vector) getSymbol(key);
		} catch (SymbolNotFoundException e) {
		} catch (ClassCastException e) {
		}

		if (theVect == null) {
			return null;
		}
		for (Iterator it = theVect.iterator(); it.hasNext();) {
			Object curr = it.next();
			
			if (curr instanceof String) {
				if (((String) curr).equals(SVP_VALUE_NULL)) {
					fix_theVect.add(null);
				} else {
					fix_theVect.add(curr);
				}
			} else {
				fix_theVect.add(curr);
			}
		}
		return fix_theVect;
	}
	
	/**
	 * Add a sub-message node to a symbol hierarchy
	 * @param key the symbol hierarchy to add the sub-message to
	 * @param msg the message to add
	 */
	public synchronized void addSubMsg(String key, Msg msg) {
		
		Element subMsg = msg.getRootNode();
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage(
			"addSubMsg: add msg '" + key + "' to msg '" + subMsg.getNodeName() + "'..",
						5);
			_logger.logMessage("the message is: ", 5);
			_logger.logMessage(showMsgInfo(subMsg, true, 0, true), 5);
		}
		
		//step through, using hierarchy
		StringTokenizer toks = new StringTokenizer(key, SUBMSG_DELIM, false);
		String curr = null;
		Element root = getRootNode();
	
		while (toks.hasMoreTokens()) {
	
			curr = toks.nextToken();
	
			if (toks.hasMoreTokens()) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"addSubMsg going down to submsg named '" + curr + "'..",
								5);
				}
				root = findSubMsg(root, curr, true);
			} else {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"addSubMsg: attaching msg '" + curr + "'..",
								5);
				}
				setMsgName(subMsg, curr);
							
				attachSubMsg(root, subMsg);
				
			}
		}
	}
	
	
	/**
	 * For compatibility
	 */
	public synchronized void addSubMsg(String key, String cls, Msg msg) {
		addSubMsg(key, msg);
	}
	
	/**
	 * Get a MSG node that represents a sub-message marked
	 * by a fully-sqaulified key
	 * @param userKey the symbol hierarchy that represents the sub-message
	 * @return Msg copy of the sub-message requested
	 * @throws SymbolNotFoundException if the symbol hierarchy is not defined
	 */
	public synchronized Msg getSubMsg(String userKey)
		throws SymbolNotFoundException {
	
		Msg targ = null;
	
		//step through, using hierarchy
		StringTokenizer toks = new StringTokenizer(userKey, SUBMSG_DELIM, false);
		String curr = null;
	
		Element thisElement = null;
		Element root = getRootNode();
	
		while (toks.hasMoreTokens()) {
			//traverse through to the next submessage...
			curr = toks.nextToken();
	
			if (toks.hasMoreTokens()) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"getSymbol named '" + curr + "'..",
								5);
				}
				root = findSubMsg(root, curr, false);
				if (root == null) {
					throw new SymbolNotFoundException(
						"getSubMsg: Symbol '" + userKey + "' not found.");
				}
			} else {
				//else at end of the hierarchy, get the sub-message
				thisElement = findSubMsg(root, curr, false);
	
				if (thisElement == null) {
					throw new SymbolNotFoundException(
						"getSubMsg: Symbol '" + userKey + "' not found.");
				} else {
					//build a standalone Msg holding a deep copy of thisElement
					Element newItem = (Element) thisElement.cloneNode(true);
	
					Msg testMsg = new Msg("tempNode");
					Element curMoot = testMsg.getRealRootNode();
	
					curMoot.removeChild(testMsg.getRootNode());
									
					Document document = curMoot.getOwnerDocument();
		
					Node dupNode = document.importNode(newItem, true);
	
					//attach the imported copy as the new message node
					try {
						curMoot.insertBefore(dupNode, null);
					} catch (DOMException e) {
						e.printStackTrace();
					}
					targ = testMsg;
				}
			}
		}
		return targ;
	}
	
	/**
	   * Deep copy of this message
	   * @return cloned msg
	   */
	  @Override
	  public synchronized Object clone() {
	
	  	Element newItem = (Element) getRootNode().cloneNode(true);
	
	  	Msg clonedMsg= new Msg();
	  	Element curMoot = clonedMsg.getRealRootNode();
	  	curMoot.removeChild(clonedMsg.getRootNode());
	
	  	Node dupNode = curMoot.getOwnerDocument().importNode(newItem, true);
	
	  	try {
	  		curMoot.insertBefore(dupNode, null);
	  	} catch (DOMException e) {
	  		e.printStackTrace();
	  	}
	
	  	return (clonedMsg);
	  }	  
	/**
	 * For compatibility
	 */
	public Msg getSubMsg(String key, String cls) throws SymbolNotFoundException {
		return getSubMsg(key);
	}
	
	/**
	 * Returns the last token in a ':'-delimited key
	 * @param key the key in which to find the last token
	 * @return the last token in the key.
	 */
	private String findLastToken(String key) {
		
		//returns the last String in a delimited key
		StringTokenizer toks = new StringTokenizer(key, SUBMSG_DELIM, false);
		String last = null;
		String curr = null;
	
		while (toks.hasMoreTokens()) {
			curr = toks.nextToken();
			last = curr;
		}
		return last;
	}

	private Element findAddLoc(String key) {
		StringTokenizer toks = new StringTokenizer(key, SUBMSG_DELIM, false);
		String curr = null;
		Element root = getRootNode();
		Element resultNode = null;
	
		//descend through the message. resultNode will be 
		//set to the correct location for the symbol to be added
		while (toks.hasMoreTokens()) {
			curr = toks.nextToken();
	
			if (toks.hasMoreTokens()) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"Create symbol/submsg named '" + curr + "'..",
								5);
				}
				root = findSubMsg(root, curr, true);
			} else {
				resultNode = root;
			}
		}
		return resultNode;
	}
	
	/**
	 * Create a new KAoS message from a DTD.
	 * @param DTDFileName DTD file name
	 * @param handler error handler to create in case of a document parse error
	 */
	private static Msg createFromDTD(String DTDFileName, ErrorHandler handler) {
		
		Msg testKey = new Msg();
		boolean result = testKey.initializeFromDTD(DTDFileName, handler);
	
		if (result) {
			return testKey;
		} else {
			System.err.println("createFromDTD: failed!");
			return null;
		}
	}
	
	private boolean initializeFromDTD(String DTDFileName, ErrorHandler handler) {
	
		theXMLDoc_ = new DocumentImpl();
	
		Element kaosRootNode =
		  theXMLDoc_.createElement(KAOS_ROOT_ELEMENT_NAME);
		Element msgNode =
		  theXMLDoc_.createElement(KAOSMSG_ELEMENT_NAME);
		
		kaosRootNode.appendChild(msgNode);
	
		setMsgName(msgNode, msgName_);
	
		theXMLDoc_.appendChild(kaosRootNode);
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("IFDTD: OK.", 5);
		}
		
		return true;
	}
	
	/**
	 * Create a new KAoS message from the given XML file.
	 * @param xmlFileName file name to read from disk
	 * @param handler error handler to create in case of a document parse error
	 */
	public static synchronized Msg createFromFile(String xmlFileName, ErrorHandler handler) {
		
		Msg testKey = new Msg();
		
		boolean result = testKey.initializeFromFile(xmlFileName, handler);
	
		if (result) {
			return testKey;
		} else {
			return null;
		}
	}
	
	private boolean initializeFromFile(String xmlFileName, ErrorHandler handler) {
		
		FileInputStream istream = null;
	
		try {
			istream = new FileInputStream(xmlFileName);
			return true;
		} catch (FileNotFoundException e) {
			System.err.println(e);
			return false;
		}
	}

	private static String getSVP(Element svp, String attr) {
		return svp.getAttribute(attr);
	}
	
	private static void setMsgName(Element m, String msgName) {
	
		m.setAttribute(KAOSMSG_ATTR_NAME, msgName);
	
	}
	
	private static String getMsgName(Element m) {
	
		return m.getAttribute(KAOSMSG_ATTR_NAME);
	}

	public static synchronized NamedNodeMap getNodeAttributes(Element e) {
		return e.getAttributes();
	}

	private boolean createSVP(
			Element msgNode,
			String symbName,
			String symbVal,
			String valElemName,
			String valAttrName) {
		
		
		//first, clear out any previous value for symbName
		NodeList oldSVP = getElementsNamed(msgNode, SVP_ELEMENT_NAME);
		Element svp = null;
		String attrValue = null;
	
		int maxLen = oldSVP.getLength();
		for (int j = 0; j < maxLen; j++) {
	
			svp = (Element) oldSVP.item(j);
			attrValue = svp.getAttribute(SVP_ATTR_NAME);
			if (attrValue.equals(symbName)) {
				//(remove the old one)
				msgNode.removeChild(svp);
				break;
			}
		}
	
		Element svpElement = theXMLDoc_.createElement(SVP_ELEMENT_NAME);
		msgNode.appendChild(svpElement);
	
		svpElement.setAttribute(SVP_ATTR_NAME, symbName);
	
		Element svpValue = theXMLDoc_.createElement(valElemName);
	
		svpValue.setAttribute(valAttrName, symbVal);
		svpElement.appendChild(svpValue);
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("SVP OK", 5);
		}
		
		return true;
	}
	
	private boolean createVector(
			Element msgNode,
			String symbName,
			Vector symbVals) {
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage(
			"createVector creating vector....",
						5);
		}
		
		//first, clear out any previous value for symbName
		NodeList oldSVP = getElementsNamed(msgNode, SVP_ELEMENT_NAME);
		Element svp = null;
		String attrValue = null;
	
		int maxLen = oldSVP.getLength();
		for (int j = 0; j < maxLen; j++) {
	
			svp = (Element) oldSVP.item(j);
	
			attrValue = svp.getAttribute(SVP_ATTR_NAME);
	
			if (attrValue.equals(symbName)) {
				//(remove the old one)
				msgNode.removeChild(svp);
				break;
			}
		}
	
		Element svpElement = theXMLDoc_.createElement(SVP_ELEMENT_NAME);
		msgNode.appendChild(svpElement);
		svpElement.setAttribute(SVP_ATTR_NAME, symbName);
	
		Element item = null;
	
		//write out each element
		Object currObj;
	
		int vectSize = symbVals.size();
		Class currCls;
		Class stringCls;
		Class msgCls;
	
		String cnString = null;
		String cnMsg = null;
	
		if (vectSize == 0) {
			//add an empty tag so that getSymbol can unpack a Vector
			//if it is valid but empty.
			item = theXMLDoc_.createElement(SVP_VECT_EMPTY_NAME);
			svpElement.appendChild(item);
		}
	
		for (Iterator it = symbVals.iterator(); it.hasNext();) {
	
			currObj = it.next();
	
			try {
				if (currObj == null) {
					currCls = String.class;
					currObj = SVP_VALUE_NULL;
				} else {
					currCls = currObj.getClass();
				}
	
				cnString = "java.lang.String";
				stringCls = Class.forName(cnString);
				cnMsg = "kaos.core.util.Msg";
				msgCls = Class.forName(cnMsg);
	
				if (stringCls.isAssignableFrom(currCls)) {
					String theVal = (String) currObj;
	
					item = theXMLDoc_.createElement(SVP_VECT_STRING_NAME);
	
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage(
						"## createVector: setting attribute to " + theVal,
									5);
					}
					
					item.setAttribute(SVP_VECT_STRING_ATTR, theVal);
					svpElement.appendChild(item);
				} else if (msgCls.isAssignableFrom(currCls)) {
					//The XML encoding for the item should be a full message
					//(create SVectMsgItem and append to the SVP)
	
					item = theXMLDoc_.createElement(SVP_VECT_MSG_NAME);
	
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage(
						"## createVector: cloning msg!",
									5);
						_logger.logMessage(
						"## createVector: msg is: " + (Msg) currObj,
									5);
					}
	
					Element newItem =
						(Element) ((Msg) currObj).getRootNode().cloneNode(true);
	
					Document document = item.getOwnerDocument();
	
					Node dupNode = document.importNode(newItem, true);
	
					//put the imported copy inside the vector item
					try {
						item.insertBefore(dupNode, null);
					} catch (DOMException e) {
						e.printStackTrace();
					}
					svpElement.appendChild(item);
				} else {
					if (_logger.isEnabledFor(5)) {
						_logger.logMessage("## createVector: object", 5);
					}

					item = theXMLDoc_.createElement(SVP_VECT_OBJ_NAME);
					String xmlEnc = deconstructObjectToBase64(currObj);
	
					//if it works, add it to the vector.
					if (xmlEnc != null) {
	
						item.setAttribute(SVP_VECT_OBJ_ATTR, xmlEnc);
						svpElement.appendChild(item);
					} else {
						//Error happened in the call
						System.err.println(
						"Msg::createVector: unable to serialize object");
						return false;
					}
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("SVP(V) OK", 5);
		}
		
		return true;
	}
	
	private static Element findSubMsg(
			Element root,
			String key,
			boolean createIfNotFound) {
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage(
					"findSubMsg looking for '" + key + "'....",
					5);
		}
		
		boolean found = false;
		Element subMsgNode = null;
		NodeList l = getElementsNamed(root, KAOSMSG_ELEMENT_NAME);
		String attr = null;
		
		for (int i = 0; i < l.getLength(); i++) {
			subMsgNode = (Element) l.item(i);
			attr = subMsgNode.getAttribute(KAOSMSG_ATTR_NAME);
			if (attr.equals(key)) {
				found = true;
				break;
			}
		}
		
		Element returnedNode = null;
		
	
		if (found == true) {
			if (_logger.isEnabledFor(5)) {
				_logger.logMessage(
				"submsg named '" + key + "' was found!",
							5);
			}
			returnedNode = subMsgNode;
		} else {
			//else it's not there, maybe
			//we should create it.
			if (_logger.isEnabledFor(5)) {
				_logger.logMessage(
				"submsg named '" + key + "' NOT found",
							5);
			}
			
			if (!createIfNotFound) {
				return null;
			}
			
			//make a new msg and attach a copy of its root node
			Msg appNode = new Msg(key);
			Element realNode = appNode.getRootNode();
			
			
			boolean result = attachSubMsg(root, realNode);
			
			//return the attached copy, which belongs to root's document
			if (result) {
				returnedNode = findSubMsg(root, key, false);
			} else {
				returnedNode = null;
			}
		}
		
		return returnedNode;
	}

	private static boolean attachSubMsg(Element root, Element toAdd) {
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("attaching submsg of type " + toAdd.getNodeName(), 5);
			_logger.logMessage(showMsgInfo(toAdd, true, 0, true), 5);
			_logger.logMessage("  to msg of type " + root.getNodeName(), 5);
			_logger.logMessage(showMsgInfo(root, true, 0, true), 5);
			_logger.logMessage("=================================", 5);
		}

		try {
			
			boolean replace = true;
			String key = getMsgName(toAdd);
	
			if (replace) {
				
				Element matchNode = null;
				NodeList subNodes = root.getChildNodes();
				Node currNode = null;
				
				//find the old one.
				for (int i = 0; i < subNodes.getLength(); i++) {
					currNode = subNodes.item(i);
					if (getMsgName((Element) currNode).equals(key)) {
						matchNode = (Element) currNode;
						break;
					}
				}
				
				if (matchNode != null) {
					//replace if found
					Node dupNode = root.getOwnerDocument().importNode(toAdd, true);
					root.replaceChild(dupNode, matchNode);
				} else {
					//append if not found
					Document doc = root.getOwnerDocument();
					Node dupNode = doc.importNode(toAdd, true);
	
					Element newDuh = doc.getDocumentElement();
					root.appendChild(dupNode);
					NodeList foo = root.getChildNodes();
					for (int i = 0; i < foo.getLength(); i++) {
						foo.item(i);
					}
				}
				
			} else {
				root.appendChild(toAdd.cloneNode(true));
			}
			
		} catch (Exception e) {
			System.err.println("createSubMsg: appendChild failed!:");
			e.printStackTrace();
			System.err.println("\t" + e);
			return false;
		}
		
		if (_logger.isEnabledFor(5)) {
			_logger.logMessage("attach OK", 5);
		}
		
		return true;
	}
	
	/**
	 * Create a printable string representing the message
	 * @return String ASCII-based representation of the message
	 */
	@Override
	public synchronized String toString() {

		if (getRootNode() == null) {
			return "(null Msg)";
		}

		return (showMsgInfo(getRootNode(), true, 0, true));
	}

	/**
	 * Create a printable string representing the message
	 * @param root root node from which to begin traversal
	 * @param showContentFlag true - show full sub-message content;
	 * false - show name-only
	 * @param indentLevel how many levels in the sub-message the desired content is 
	 * @param endReturn true - put a return after the attached submsg
	 * @return String ASCII-based representation of the message
	 */
	public static synchronized String showMsgInfo(Element root, boolean showContentFlag, int indentLevel, boolean endReturn) {
		return showMsgInfo(root, showContentFlag, indentLevel, endReturn, true);
	}
	public static synchronized String showMsgInfo(Element root, 
		boolean showContentFlag, int indentLevel, boolean endReturn, boolean showMsgName) {
	
		String tmpStr = null;
		boolean tempDebug = true;
	
		if (tempDebug && _logger.isEnabledFor(5)) {
			_logger.logMessage("Info for root node '" + root.getNodeName() + "'", 5);
		}
		
		String res = "";
	
		if (tempDebug && _logger.isEnabledFor(5)) {
			_logger.logMessage("showMsgInfo: building....", 5);
		}
		
		if (root == null) {
			return ("(null)");
		}
	
		if (root.getNodeName()==null){
			System.err.println("Not KAoSMsg node! (1)");
			return ("(error)");
		}
		if (!root.getNodeName()
				.equals(KAOSMSG_ELEMENT_NAME)) {
			return ("(error)");
		}		
		
	
		String indentStr = "";
	
		for (int i = 0; i < indentLevel; i++) {
			indentStr += INDENT_STRING;
		}
	
		String msgName = getMsgName(root);
	
		if (msgName == null) {
			System.err.println("Null name node!");
			return ("(error)");
		}
	
		if (indentLevel == 0) {
			res += ("\n{\n");
		} else {
			if (showMsgName) {
				res += (indentStr + DISPLAY_TOKEN_QUOTE + msgName + DISPLAY_TOKEN_QUOTE +" = {\n");
			} else {
				res += ("{\n");
			}
		}
	
		//enumerate the SVP nodes.
		NodeList midLevVects = getElementsNamed(root, SVP_ELEMENT_NAME);
		Element svp = null;
		String attrValue = null;
		String str = null;
	
		if (midLevVects == null) {
			if (_logger.isEnabledFor(2)) {
				_logger.logMessage(
				"Error getting SVP nodes!",
							2);
			}
			
			return ("(error)");
		}
	
		if (tempDebug && _logger.isEnabledFor(5)) {
			_logger.logMessage(
			"showMsgInfo: there are "
						+ midLevVects.getLength()
						+ " SVP nodes.",
					5);
		}
		
		for (int i = 0; i < midLevVects.getLength(); i++) {
	
			svp = (Element) midLevVects.item(i);
	
			if (svp == null) {
				if (_logger.isEnabledFor(2)) {
					_logger.logMessage("Error getting next SVP node!", 2);
				}
				
				return ("(error)");
			}
	
			attrValue = svp.getAttribute(SVP_ATTR_NAME);
	
			if (attrValue == null) {
				_logger.logMessage("Error getting symbol name!", 2);
				return ("(error)");
			}
	
			if (tempDebug && _logger.isEnabledFor(5)) {
				_logger.logMessage(
				"showMsgInfo: symbol "
							+ i
							+ " is '"
							+ attrValue
							+ "'.",
						5);
			}
					
			//get SVal
			Element symbValNode = (Element) svp.getFirstChild();
	
			if (symbValNode == null) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(
					"showMsgInfo: mystery null node.",
								5);
				}
				
			} else {
				if (symbValNode.getNodeName().equals(SVP_VALUE_NAME)) { //value is a string; check attribute
					
					str = symbValNode.getAttribute(SVP_VALUE_ATTR);
					
					if (str == null) {
						if (_logger.isEnabledFor(2)) {
							_logger.logMessage("Error getting symbol value!", 2);
						}	
						return ("(error)");
					}
					res += indentStr + INDENT_STRING + DISPLAY_TOKEN_QUOTE
						+ attrValue + DISPLAY_TOKEN_QUOTE + " = " + DISPLAY_TOKEN_QUOTE
						+ str + DISPLAY_TOKEN_QUOTE + ";\n";
					
				} else if (symbValNode.getNodeName().equals(SVP_VECT_STRING_NAME)
						|| symbValNode.getNodeName().equals(SVP_VECT_MSG_NAME)
					    || symbValNode.getNodeName().equals(SVP_VECT_OBJ_NAME)) {
	
					//this value is a vector!
					res += (indentStr + INDENT_STRING
							+ DISPLAY_TOKEN_QUOTE + attrValue + DISPLAY_TOKEN_QUOTE 
							+ " = [\n");
					NodeList vectChildren = svp.getChildNodes();
					Element vectMem;
					
					if (vectChildren == null) {
						if (_logger.isEnabledFor(2)) {
							_logger.logMessage("Error getting vector list!", 2);
						}
						return ("(error)");
					}
					
					int memSize = vectChildren.getLength();
					
					for (int k = 0; k < memSize; k++) {
						
						String yellow = null;
						
						vectMem = (Element) vectChildren.item(k);
						
						if (vectMem.getNodeName().equals(SVP_VECT_STRING_NAME)) {
							String val = vectMem.getAttribute(SVP_VECT_STRING_ATTR);
							yellow = val;
							if (tempDebug && _logger.isEnabledFor(5)) { 
								_logger.logMessage(
										"##showMsgInfo got attrib "
										+ yellow, 5);
							}
						} else if (vectMem.getNodeName().equals(SVP_VECT_OBJ_NAME)) {
							
							String base64Str = vectMem.getAttribute(SVP_VECT_OBJ_ATTR);
							String tmpToString = null;
							Object objToShow = reconstructObjectFromBase64(base64Str);
							
							if (objToShow != null) {
								tmpToString = objToShow.toString();
								yellow = tmpToString;
							}
						}
						
						if (yellow == null) {
							//the contents of the vector
							//are likely to themselves be messages
							Element elem = (Element) vectMem.getFirstChild();
							
							String tagName1 = elem.getNodeName();
							
							if (tagName1.equals(KAOSMSG_ELEMENT_NAME)
							    || tagName1.equals(SVP_VECT_MSG_NAME)) {
								
								if (showContentFlag) {
									yellow = showMsgInfo(elem, showContentFlag, indentLevel+1, false, false);
								} else {
									tmpStr = elem.getAttribute(KAOSMSG_ATTR_NAME);
									yellow = tmpStr + "' (Msg Vector item content supressed)\n";
								}
							} else {
								yellow = "<Object Vector item #" + (k + 1) + ">";
							}
						}
						res += (indentStr + INDENT_STRING + INDENT_STRING 
							 + DISPLAY_TOKEN_QUOTE + yellow + DISPLAY_TOKEN_QUOTE);
						
						if (k < (memSize - 1)) {
							res += ",";
						}
						res += "\n";
						
					}
					res += (indentStr + INDENT_STRING + "];\n");
				} // end SVP_VECT_NAME case
	
				else if (symbValNode.getNodeName().equals(SVP_OBJECT_NAME)) {
					
					String objString = getSVP(symbValNode, SVP_OBJECT_ATTR);
				
					if (tempDebug && _logger.isEnabledFor(5)) {
						_logger.logMessage(
						"getSymbol: Got obj string of len "
								+ objString.length() + "...", 5);
					}
					
					Object serZedObject = reconstructObjectFromBase64(objString);
					res += (
						indentStr + INDENT_STRING
									+ DISPLAY_TOKEN_QUOTE + attrValue + DISPLAY_TOKEN_QUOTE + " = "
									+ DISPLAY_TOKEN_QUOTE + serZedObject.toString() + DISPLAY_TOKEN_QUOTE
									+ ";\n");
					
				} else {
					//Error?!
					if (tempDebug && _logger.isEnabledFor(5)) {
						_logger.logMessage(
						"showMsgInfo: symbValNode.getNodeName(): '" + symbValNode.getNodeName() + "'",
									5);
					}
					
					Element serObjNode = (Element) symbValNode.getFirstChild();
					if (serObjNode != null) {
						String serString = serObjNode.getAttribute(SVP_OBJECT_ATTR);				
						res += ("\n" + indentStr + "(SERIALIZED OBJECT):"
							   + symbValNode.getNodeName() + "/" + serObjNode.getNodeName() + "\n");
					}
				}
			}
		}
		
		//show the submsgs which belong to this msg
		
		NodeList subMsgs = getElementsNamed(root, KAOSMSG_ELEMENT_NAME);
		
		Element currSub1 = null;
		String subMsgName = "";
		int endL = subMsgs.getLength();
	
		if (endL != 0) {
			
			for (int i = 0; i < endL; i++) {
	
				currSub1 = (Element) subMsgs.item(i);
				subMsgName = currSub1.getAttribute(KAOSMSG_ATTR_NAME);
	
				if (showContentFlag) {
					res += showMsgInfo(currSub1, showContentFlag, indentLevel + 1, true);
				} else {
					res += (indentStr + INDENT_STRING + "'" + subMsgName
							+ "' (sub-msg content supressed)\n");
				}
			}
		}
		
	
		res += ("" + indentStr + "}");
	
		if (endReturn) {
			res += "\n";
		}
	
		return (res);
	}
	
	/**
	 * Get the XML root node of the beginning of the <i>symbols list</i>.
	 * (i.e. the &lt;SValue> nodes)
	 * @return Element the &lt;Symbol> root node.
	 */
	public synchronized Element getRootNode() {
		
		//get the top KAoS NODE (first child of MsgRoot)
		Element docRoot = theXMLDoc_.getDocumentElement();
		return (Element) docRoot.getFirstChild();
	}
	
	/**
	 * Get the XML root node of the <i>document</i>
	 * (i.e. the &lt;MsgRoot> node)
	 * @return Element the root node.
	 */
	private Element getRealRootNode() {
		return theXMLDoc_.getDocumentElement();
	}
	
	public static synchronized Element getParentSkip(Element root, boolean doWhitespaceSkip) {
	
		Element returnedParent = null;
	
		//the type checking may throw a ClassCastException when no node exists up the hierarchy.
		//if there is an error in this code, check that exception's occurance.
		try {
			returnedParent = (Element) root.getParentNode();
		} catch (ClassCastException e) {
	
			if (_logger.isEnabledFor(5)) {
				_logger.logMessage("(i don't understand this)", 5);
			}
			return null;
		}
	
		if (doWhitespaceSkip) {
			
			while ((returnedParent != null)
				&& (returnedParent.getNodeType() == org.w3c.dom.Node.TEXT_NODE)) {
			
				returnedParent = (Element) returnedParent.getParentNode();
			}
		}
		return returnedParent;
	}
	
	public static synchronized Element getPreviousSkip(Element root, boolean doWhitespaceSkip) {
	
		Element returnedSibling = null;
	
		//the type checking may throw a ClassCastException when no node exists up the hierarchy.
		//if there is an error in this code, check that exception's occurance.
		try {
			returnedSibling = (Element) root.getPreviousSibling();
		} catch (ClassCastException e) {
	
			if (_logger.isEnabledFor(5)) {
				_logger.logMessage("(i don't understand this either)", 5);
			}
			return null;
		}
	
		if (doWhitespaceSkip) {
			while ((returnedSibling != null)
				&& (returnedSibling.getNodeType() == org.w3c.dom.Node.TEXT_NODE)) {
				returnedSibling = (Element) returnedSibling.getPreviousSibling();
			}
		}
		return returnedSibling;
	}
	
	public static synchronized Element getNextSkip(Element root, boolean doWhitespaceSkip) {
		
		Element returnedSibling = (Element) root.getNextSibling();
	
		if (doWhitespaceSkip) {
	
			while ((returnedSibling != null)
				&& (returnedSibling.getNodeType() == org.w3c.dom.Node.TEXT_NODE)) {
	
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage("(skipped empty sibling node)", 5);
				}
				
				returnedSibling = (Element) returnedSibling.getNextSibling();
			}
		}
		return returnedSibling;
	}
	
	public static synchronized Element getFirstChildSkip(Element root, boolean doWhitespaceSkip) {
		Element returnedChild = (Element) root.getFirstChild();
	
		//hopefully this is an infrequent case
		if (doWhitespaceSkip && returnedChild != null) {
	
			if (returnedChild.getNodeType() == Node.TEXT_NODE) {
	
				returnedChild = getNextSkip(returnedChild, true);
			}
		}
		return returnedChild;
	}
	
	private static boolean setNodeAttribute(Element n, String key, String val) {
	
		n.setAttribute(key, val);
		return true;
	
	}
	
	public static synchronized void traverseDOMBranch(Node t, int depth) {
	
		String n = t.getNodeName();
		String shortTabs = "";
	
		for (int i = 1; i < depth; i++) {
	
			shortTabs += "\t";
		}
	
		if (n.equals("#text")) {
			String nval = t.getNodeValue();
	
			if (nval.length() > 0) {
				if (_logger.isEnabledFor(5)) {
					_logger.logMessage(shortTabs + "'" + nval + "'", 5);
				}
			}
		} else {
			if (_logger.isEnabledFor(5)) {
				_logger.logMessage(shortTabs + n + ":", 5);
			}
		}
	
		if (t.hasChildNodes()) {
	
			NodeList children = t.getChildNodes();
			int nchildren = children.getLength();
	
			for (int i = 0; i < nchildren; i++) {
	
				traverseDOMBranch(children.item(i), depth + 1);
			}
		}
	}
	
	public synchronized void traverseRoot() {
		traverseDOMBranch(theXMLDoc_.getDocumentElement(), 0);
	}
	
	@Override
	public synchronized void error(SAXParseException exception)
		throws SAXException {
	}
	
	@Override
	public synchronized void warning(SAXParseException exception)
		throws SAXException {
	}
	
	@Override
	public synchronized void fatalError(SAXParseException exception)
		throws SAXException {
	}
	
	private String deconstructObjectToBase64(Object obj) {
		
		//Object back into b64String
		ObjectOutputStream oos = null;
		
		ByteArrayOutputStream baos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
		} catch (NotSerializableException e) {
			System.err.println("Msg.deconstructObjectToBase64: Can't handle object of class '"
						+obj.getClass().getName()+"'.");
			e.printStackTrace();
			return null;
					
		} catch (Exception e) {
			System.err.println("Msg.deconstructObjectToBase64: Object serialization failed!");
			e.printStackTrace();
			return null;
		}
			
		return (encodeBase64(baos.toByteArray()));
		}
	
		private static Object reconstructObjectFromBase64(String objString) {
			byte[] b64Decoded = decodeBase64ToBytes(objString);
			
			Object outMsg = null;
			
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(b64Decoded);
					
				// resolves only the classes the symbols carry
				outMsg = MsgUtils.newMessageInputStream(bis).readObject();
					
				bis.close();	    	
				
			} catch (Exception e) {
				System.err.println("Msg.reconstructObjectFromBase64: Object de-serialization failed!");
				e.printStackTrace();
			}
			
			return outMsg;
		}
		
		
		private static String encodeBase64(byte[] rawBytes) {
		
			OutputStream os = new ByteArrayOutputStream();
			OutputStream enc = null;
				
			try {
				enc = MimeUtility.encode(os, "base64");
			} catch (MessagingException e) {
				e.printStackTrace();
			}
			
			try {
				enc.write(rawBytes);
				enc.close();
				os.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return (os.toString());
		}
		
		private static String decodeBase64(String asEnc) {
			byte[] buffr = asEnc.getBytes();
		
			ByteArrayInputStream bis = new ByteArrayInputStream(buffr);
			InputStream dec = null;
		
			try {
				dec = MimeUtility.decode(bis, "base64");
		
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		
			int size = 2 * asEnc.length();
			byte[] decBytes = new byte[size];
			int rawSize = 0;
		
			try {
			    rawSize = dec.read(decBytes, 0, size);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return (new String(decBytes));
		}
		
		private static byte[] decodeBase64ToBytes(String asEnc) {
			byte[] buffr = asEnc.getBytes();
		
			ByteArrayInputStream bis = new ByteArrayInputStream(buffr);
			InputStream dec = null;
		
			try {
				dec = MimeUtility.decode(bis, "base64");
		
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		
			int size = asEnc.length();
			byte[] decBytes = new byte[size];
			int rawSize = 0;
			
			try {
			    rawSize = dec.read(decBytes, 0, size);    
			} catch (Exception e) {
				e.printStackTrace();
			}
			    
			byte[] decSizedBuf = new byte[rawSize + 1];
		    
		    for (int i = 0; i <= rawSize; i++) {
		    	decSizedBuf[i] = decBytes[i];
		    }
		    	
			return decSizedBuf;
		}
		
		private static String displayByteArray(byte[] arr,
			int begin,
			int end) {
		
			String outRes = "[";
		
			for (int j = 0; j < end; j++) {
		
			    outRes += " " + arr[j+begin];
			}
		
			outRes += "]";
		
			return outRes;
		}
		
		public static void setVerbosity(boolean iVerbose) {
			verbose__ = iVerbose;
		}
		
		public static boolean getVerbosity() {
			return verbose__;
		}
	
	public static synchronized void main(String[] args) {
		
		System.out.println("in main ");

		Msg aDawg=new Msg();
		aDawg.addSymbol("new key", "new value");
		System.out.println("my Msg: "+aDawg);

		
		Vector targV = new Vector();
		targV.add("1");
		targV.add("2");
		targV.add("3");
		targV.add("4");
		aDawg.addSymbol("Vectorm",targV);
		

		//vector of Msgs
		Msg m1=new Msg();
		m1.addSymbol("testKey","testValue");

		Msg m2=new Msg();
		m2.addSymbol("testKey2","testValue2");

		Vector msgVect=new Vector();
		msgVect.add(m1);
		msgVect.add(m2);

		aDawg.addSymbol("VectorOfMessages",msgVect);
		System.out.println("my Msg: "+aDawg);
 
		//serialized Hashtable
		Hashtable hT=new Hashtable();
		hT.put("key1","1");
		hT.put("key2","2");
		hT.put("key3","3");
		hT.put("key4","4");

		aDawg.addSymbol("Hashtable",hT);
		
 
		System.out.println("my Msg: "+aDawg);

		Hashtable h1=null;
		try{
h1=(Hashtable)aDawg.getSymbol("Hashtable");
}
catch(Exception ex){
ex.printStackTrace();
}
System.out.println("h1 : "+h1);


		Msg b= new Msg();
		b.addSymbol("PolicyName","crypto");
		b.addSubMsg("Policy",aDawg);
		System.out.println("my Msg: "+aDawg);
		System.out.println("PolicyMsg: "+b);

		Msg f1=null;
		try{
		f1=b.getSubMsg("Policy");
		}
		catch(Exception ex1){
		ex1.printStackTrace();
		}
		System.out.println("  retrieve pol: "+f1);

		Vector f2=null;
		try{	
		//retrieve the vector of messages from the submsg
		f2=(Vector)f1.getSymbol("VectorOfMessages");
		}
		catch(Exception ex2){
		ex2.printStackTrace();
		}
		System.out.println("  retrieve vector of msgs: "+f2);
	 

	}

	/**
	 * Find all children with a particular node name
	 * @param root the node at which to start searching (i.e. child level)
	 * @param nodeName the node name for which to search
	 * @return matching nodes
	 */
	public static synchronized FixNodeList getElementsNamed(Node root, String nodeName) {
	
		FixNodeList vector = new FixNodeList();
		NodeList children = root.getChildNodes();
	
		for (int i = 0; i < children.getLength(); i++) {
		
			Node currNode = children.item(i);
		
			if (currNode.getNodeName().equals(nodeName)) {
				vector.add(currNode);
			}
		}
		return vector;
	}
}
