/*
 * Reads WSDL and XML Schema files with the Xerces DOM parser and fills maps that later getters
 * expose: `_fileInfo` for root elements, `_complexTypeInfo` for named complex types and
 * `_simpleTypeInfo` for enumerations, plus a `TreeFileObject` holding the file path, a namespace
 * and an import list. `init` handles WSDL input, where message parts decide which untyped root
 * elements are kept. `init2` handles plain schemas and hands schemas with a prefixed XSD namespace
 * to `getParsedInfoFromXSschema`. `writeAnnotations` parses a file again, adds SAWSDL attributes
 * to root-level schema elements and writes the document either to a given path or to a path chosen
 * in a Swing save dialog. `init` or `init2` must run before the getters, and each call replaces
 * `_fileInfo` and `_complexTypeInfo`.
 */
package kaos.tools.webServiceTool;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kaos.kpat.applet.ExampleFileFilter;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
Parses WSDL and XML schema documents into maps of elements, complex types
and simple types, and writes SAWSDL annotations into WSDL documents.
*/

public class ParseWithDOM {
  /**
   * Start directory of the save dialog that `writeAnnotations` opens for the "webService" service
   * type.
   */
  static protected String _configPath = ".";


  protected String                 _wsdlURL;
  /**
   * Built at the end of `init` or `init2`; it stays null, or keeps its earlier value, when a parse
   * ends in an exception first.
   */
  protected TreeFileObject         _treeObject;
  protected Map<String,Vector>         _wsdlFileInfo;
  /**
   * Maps a root element name, or a complex type name on the `getParsedInfoFromXSschema` path, to a
   * map from a name to a Vector of `ElementObject`.
   */
  protected Map<String,Map>    _fileInfo;
  /**
   * Maps a named complex type to a one-entry map from that same name to its `ElementObject`
   * Vector; only `init` fills it, and `init2` leaves it empty.
   */
  protected Map<String,Map>    _complexTypeInfo;
  /**
   * Maps a simpleType name to the Vector of its enumeration value strings; types without any
   * enumeration are left out.
   */
  protected Map<String,Vector>       _simpleTypeInfo;

  /**
   * Parses a WSDL file: it finds the XSD prefix, the imports and the element names referenced by
   * message parts, then records root elements, named complex types and enumerated simple types,
   * and finally builds `_treeObject`.
   */
  public void init(String validatedFilePath, String filePathName) {
    try {
      _fileInfo            =   new HashMap<String,Map>();
      _complexTypeInfo     =   new HashMap<String,Map>();
      ArrayList importList =   new ArrayList();
      String    namespace = null;
      // The maps are reset before this check, so a missing file leaves them empty and leaves
      // `_treeObject` as it was.
      File   thisFile = new File(validatedFilePath);
      if (!thisFile.exists()) return;

      DOMParser parser = new DOMParser();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(validatedFilePath);

      Document document = parser.getDocument();

      // `PREFIX` becomes the prefix the document element binds to the XSD namespace plus a colon;
      // for example, `xmlns:xsd` gives "xsd:". When no prefix is bound it stays "", and every
      // later tag name is built from it.
      String PREFIX                     = "";
      NodeList  DocumentNodes = document.getChildNodes();
      if (DocumentNodes.getLength() > 0) {
         for (int i = 0; i < DocumentNodes.getLength(); i++) {
            Node TempNode = DocumentNodes.item(i);
            if (TempNode instanceof Element) {
               String SCHEMA = "http://www.w3.org/2001/XMLSchema";
               String RefElemSchmaPrefix = ((Element)DocumentNodes.item(i)).lookupPrefix(SCHEMA);
               if(RefElemSchmaPrefix == null)
                  {PREFIX = "";}
                  else {PREFIX = RefElemSchmaPrefix + ":";}

            }
         }
      }

      // `getElementsByTagName` compares qualified names literally, so the prefixed search runs
      // first and the unprefixed search is the fallback; `namespace` ends up holding the last
      // import's `namespace` attribute.
      NodeList importNodeList =
         document.getElementsByTagName(PREFIX + "import");

      if (importNodeList.getLength() > 0) {
         for (int i = 0; i < importNodeList.getLength(); i++) {
            Element elem = (Element)importNodeList.item(i);
            namespace    = elem.getAttribute("namespace");
            importList.add(elem.getAttribute("schemaLocation"));
         }
      } else {
         NodeList importNoPrefixNodeList = document.getElementsByTagName("import");
         if (importNoPrefixNodeList.getLength() > 0) {
            for (int i = 0; i < importNoPrefixNodeList.getLength(); i++) {
               Element elem = (Element)importNoPrefixNodeList.item(i);
               namespace    = elem.getAttribute("namespace");
               importList.add(elem.getAttribute("schemaLocation"));
            }
         }
      }

      // Only the literal tag "wsdl:message" is matched here; documents that use another prefix for
      // WSDL reach the unprefixed branch below.
      NodeList messageNodeList = document.getElementsByTagName("wsdl:message");
      Vector MessageList = new Vector();

      if (messageNodeList.getLength() > 0) {
         for (int i = 0; i < messageNodeList.getLength(); i++) {

            Element Message = (Element)messageNodeList.item(i);

            // Reads the `element` attribute of the first `wsdl:part` descendant. A value such as
            // "tns:GetQuote" is reduced to "GetQuote" below, and a value with no colon is added
            // unchanged.
            String elementNode = findElementWithPath(Message, new String[] {"wsdl:part"}, new String[]{""}, new String[]{""}).getAttribute("element");

            if(elementNode.contains(":")){
               String[] elemName = elementNode.split(":");
               if(elemName.length > 0){
                  MessageList.addElement(elemName[1].trim());
               }
            }else{
               MessageList.addElement(elementNode);
            }

         }
      } else {

         // In this branch a part without an `element` attribute is only logged by its `name`. It
         // adds nothing to `MessageList`, so no untyped root element can match it.
         NodeList messageNoPrefixNodeList = document.getElementsByTagName("message");
         for (int i = 0; i < messageNoPrefixNodeList.getLength(); i++) {

            Element Message = (Element)messageNoPrefixNodeList.item(i);
            Element partMsg = findElementWithPath(Message, new String[] {"part"}, new String[]{""}, new String[]{""});
            String  elementNode = partMsg.getAttribute("element");

            String  methodName = "";

            if(elementNode!=null && !elementNode.equals("")){
               if(elementNode.contains(":")){
                  String[] elemName = elementNode.split(":");
                  if(elemName.length > 0){
                     MessageList.addElement(elemName[1].trim());
                  }
               }else{
                  MessageList.addElement(elementNode);
               }
            }else {
               methodName  = partMsg.getAttribute("name");
               System.out.println("******MethodName2: " + methodName);
            }

         }

      }
      // Qualified tag names are built once from `PREFIX` so that they match the nodes' qualified
      // names.
      String ELEMENT = PREFIX + "element" ;
      String COMPLEX_TYPE = PREFIX + "complexType" ;
      String SEQUENCE     = PREFIX + "sequence" ;
      String ALL          = PREFIX + "all" ;
      NodeList elementNodeList =
         document.getElementsByTagName(ELEMENT);

      if (elementNodeList.getLength() > 0) {
         for (int i = 0; i < elementNodeList.getLength(); i++) {
            Element topElem   = (Element)elementNodeList.item(i);
            String  SCHEMA = PREFIX + "schema";
            //only want to parse the root level elements
            if (!topElem.getParentNode().getNodeName().equals(SCHEMA)) {
            } else {

               String eltName=  topElem.getAttribute("name");
               String eltRef =  "";
               String eltType = "";
               Map    hash    = new HashMap();
               Vector list    = new Vector();

               // A typed root element is always stored, even when no message names it, as a
               // one-entry map such as {"Quote": [Quote, tns:QuoteType]}.
               if (!topElem.getAttribute("type").equals("")) {
                  eltType                = topElem.getAttribute("type");
                  ElementObject eltObject = new ElementObject(eltName,eltType,eltRef,"","");
                  list.add(eltObject);
                  hash.put(eltName,list);
                  _fileInfo.put(eltName,hash);

               } else {

                  // Untyped root elements are stored only when a message part references them by
                  // local name.
                  if(MessageList.contains(topElem.getAttribute("name"))) {

                     String MethodName = topElem.getAttribute("name");

                     // When the element has no sequence descendant, the empty sequence list itself
                     // is used, so its length is 0. Otherwise the code takes the elements under
                     // the first complexType/sequence path. Because the lookup matches all
                     // descendants, nested elements are included too.
                     NodeList eltSequenceNodes = topElem.getElementsByTagName(SEQUENCE).getLength() == 0 ? topElem.getElementsByTagName(SEQUENCE) : findElementWithPath(topElem,
                           new String[] {COMPLEX_TYPE,SEQUENCE}, new String[]{"",""}, new String[]{"",""}).getElementsByTagName(ELEMENT);

                     // An untyped element without a sequence gets a single placeholder entry, so
                     // its list is never empty and the put below always runs.
                     if (eltSequenceNodes.getLength() == 0) {
                        ElementObject eltObject = new ElementObject("NoAttribute","NoType","NoRef","","");
                        list.add(eltObject);

                     } else {

                        for (int j = 0; j < eltSequenceNodes.getLength(); j++) {
                           Element eltNode = (Element)eltSequenceNodes.item(j);
                           ElementObject eltObject = getElementObjectFromAttributes(eltNode);
                           list.add(eltObject);
                        }

                     }

                     if(!list.isEmpty()) {hash.put(MethodName,list);}
                     _fileInfo.put(topElem.getAttribute("name").trim(),hash);

                  }
               }
            }
         }

      } else {

         // No element in the file: each message gets an entry without data
         for (Iterator it = MessageList.iterator(); it.hasNext();){

            Object objMethodName = it.next();
            String   MethodName2 = objMethodName.toString();

            // Each message element name gets a placeholder map stored under the key "NoAttribute",
            // because the document declares no schema element at all.
            String   eltName = "No" + "Attribute";
            String   eltType = "No" + "Type";
            Map   hash       = new HashMap();
            Vector list      = new Vector();
            ElementObject eltObject = new ElementObject(eltName,eltType,"","","");

            list.add(eltObject);

            hash.put(eltName,list);
            _fileInfo.put(MethodName2,hash);

         }

      }

      // Named complex types are read for every document, including ones whose elements were stored
      // above.
      NodeList cmpxTypeNodeList = document.getElementsByTagName(COMPLEX_TYPE);

      // This block runs only when at least one complexType is present.
      if(((cmpxTypeNodeList.getLength()) > 0)){

         int i = 0;
         for (i = 0; i < cmpxTypeNodeList.getLength(); i++) {

            Element cmpxTypeElm   = (Element)cmpxTypeNodeList.item(i);
            String  cmpxTypeName  = cmpxTypeElm.getAttribute("name");
            Map  hashClassName= null;

            // Anonymous complex types have an empty name and are skipped, and so are types whose
            // name matches a message element. Each remaining type must hold a sequence or an all
            // group; otherwise `findFirstElement` throws, and the catch block ends `init` before
            // `_treeObject` is built.
            if((!cmpxTypeName.equals("")) && !MessageList.contains(cmpxTypeName)){

               Map    hash    = new HashMap();

               Element TmpNode1 = null;

               // a type without a sequence falls back to its "all" group
               if(cmpxTypeElm.getElementsByTagName(SEQUENCE).getLength() == 0){
                  TmpNode1 = findElementWithPath(cmpxTypeElm, new String[] {ALL}, new String[]{""}, new String[]{""});
               }else {
                  TmpNode1 = findElementWithPath(cmpxTypeElm, new String[] {SEQUENCE}, new String[]{""}, new String[]{""});
               }

               if(TmpNode1!=null){
                  // All element descendants of the chosen group are collected, including elements
                  // nested deeper inside it.
                  NodeList elementNodes = TmpNode1.getElementsByTagName(ELEMENT);
                  Vector ElementVec = new Vector();
                  for (int j = 0; j < elementNodes.getLength(); j++) {

                     ElementObject seqObject = getElementObjectFromAttributes((Element)elementNodes.item(j));

                     ElementVec.add(seqObject);

                  }

                  if(!ElementVec.isEmpty()) {hash.put(cmpxTypeName, ElementVec);}

                  // The type is stored even when it has no elements, with an empty inner map, so
                  // it still counts toward the "Inner Classes" marker.
                  _complexTypeInfo.put(cmpxTypeName.trim(),hash);
               }

            }
         }
      }

      String RESTRICTION = PREFIX + "restriction";
      String ENUMERATION = PREFIX + "enumeration";
      // Each simpleType that has a restriction contributes the `value` of every enumeration found
      // under its first restriction. A type restricted only by pattern or length adds no values
      // and is not stored.
      NodeList simpleNodeList = document.getElementsByTagName(PREFIX + "simpleType");

      _simpleTypeInfo = new HashMap();

      if (simpleNodeList.getLength() > 0) {
         for (int i = 0; i < simpleNodeList.getLength(); i++) {
            Element topElem   = (Element)simpleNodeList.item(i);
            String topClassName = topElem.getAttribute("name");
            if (topElem.getElementsByTagName(RESTRICTION).getLength() == 0) continue;
            Element attrRest = findElementWithPath(topElem, new String[] {RESTRICTION}, new String[]{""}, new String[]{""});
            Vector rangeAttrs = new Vector();
            NodeList enumrationAttrs = attrRest.getElementsByTagName(ENUMERATION);

            if(!(enumrationAttrs.getLength() == 0)) {
               for (int j = 0; j < enumrationAttrs.getLength(); j++) {
                  rangeAttrs.addElement(((Element)enumrationAttrs.item(j)).getAttribute("value"));
               }
            }

            if(!rangeAttrs.isEmpty()) {_simpleTypeInfo.put(topClassName,rangeAttrs);}

         }
      }

      // The marker string is appended after the import locations when any complex type was
      // recorded, so `TreeFileObject` gets the locations followed by this entry.
      if(_complexTypeInfo.size() > 0) {importList.add("Inner Classes");}

      // `namespace` is null here when the document has no import.
      _treeObject = new TreeFileObject(filePathName,namespace,importList);
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.out.println(
         "**Exception: " + ex);
    }
  }

	/**
	 * Copies the `name`, `type`, `ref`, `minOccurs` and `maxOccurs` attributes into an
	 * `ElementObject`. Absent attributes come back as "" from DOM `getAttribute`. The constructor
	 * receives `maxOccurs` before `minOccurs`: `<element name="qty" type="xsd:int"
	 * minOccurs="0"/>` gives ("qty", "xsd:int", "", "", "0").
	 */
	protected ElementObject getElementObjectFromAttributes(Element eltNode)
	{
                    String eltName = eltNode.getAttribute("name");
                    String eltType = eltNode.getAttribute("type");
                    String eltRef = eltNode.getAttribute("ref");
                    String minOccurs = eltNode.getAttribute("minOccurs");
                    String maxOccurs = eltNode.getAttribute("maxOccurs");


					String eltNameString = "";
					String eltTypeString = "";
					String eltRefString  = "";
					String minOccursString = "";
					String maxOccursString = "";

					if(eltName!=null && !eltName.equals("")){eltNameString = eltName;}
					if(eltType!=null && !eltType.equals("")){eltTypeString = eltType;}
					if(eltRef!=null  && !eltRef.equals("")){eltRefString  = eltRef;}
					if(minOccurs!=null && !minOccurs.equals("")){minOccursString = minOccurs;}
					if(maxOccurs!=null && !maxOccurs.equals("")){maxOccursString = maxOccurs;}

                    return new ElementObject(eltNameString,eltTypeString,eltRefString,maxOccursString,minOccursString);
	}



  /**
   * Parses a standalone schema. Unprefixed schemas are handled inline here, and schemas with a
   * bound XSD prefix go to `getParsedInfoFromXSschema`. Unlike `init`, it records every untyped
   * root element without checking messages, and it leaves `_complexTypeInfo` empty.
   */
  public void init2(String validatedFilePath, String filePathName) {
    try {
      _fileInfo            =   new HashMap<String,Map>();
      _complexTypeInfo     =   new HashMap<String,Map>();
      ArrayList importList =   new ArrayList();
      String    namespace = "";
      File   thisFile = new File(validatedFilePath);
      // A missing file skips parsing, yet `_treeObject` is still built below with an empty
      // namespace and an empty import list.
      if (thisFile.exists()) {

      DOMParser parser = new DOMParser();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(validatedFilePath);

      Document document = parser.getDocument();

      String PREFIX                     = "";
      NodeList  DocumentNodes = document.getChildNodes();
      if (DocumentNodes.getLength() > 0) {
         for (int i = 0; i < DocumentNodes.getLength(); i++) {
            Node TempNode = DocumentNodes.item(i);
            if (TempNode instanceof Element) {
               String SCHEMA = "http://www.w3.org/2001/XMLSchema";
               String RefElemSchmaPrefix = ((Element)DocumentNodes.item(i)).lookupPrefix(SCHEMA);
               if(RefElemSchmaPrefix == null)
                  {PREFIX = "";}
                  else {PREFIX = RefElemSchmaPrefix + ":";}

            }
         }
      }

      NodeList importNodeList =
         document.getElementsByTagName(PREFIX + "import");

      if (importNodeList.getLength() > 0) {
         for (int i = 0; i < importNodeList.getLength(); i++) {
            Element elem = (Element)importNodeList.item(i);
            namespace    = elem.getNamespaceURI();
            if(namespace == null){namespace    = elem.getAttribute("targetNamespace");}
            importList.add(elem.getAttribute("schemaLocation"));
         }
      }

      NodeList schemaNodeList =
         document.getElementsByTagName(PREFIX + "schema");

      if (schemaNodeList.getLength() > 0) {
         for (int i = 0; i < schemaNodeList.getLength(); i++) {
            Element elem1 = (Element)schemaNodeList.item(i);

            namespace   = elem1.getAttribute("targetNamespace");
            importList.add(namespace);
         }
      }

      if(PREFIX.equals("")){

         String ELEMENT = PREFIX + "element" ;
         String SCHEMA = PREFIX + "schema" ;
         String COMPLEX_TYPE = PREFIX + "complexType" ;
         String SEQUENCE     = PREFIX + "sequence" ;

         NodeList elementNodeList =
            document.getElementsByTagName(ELEMENT);

         if (elementNodeList.getLength() > 0) {
            for (int i = 0; i < elementNodeList.getLength(); i++) {
               Element topElem   = (Element)elementNodeList.item(i);
               //only want to parse the root level elements
               if (!topElem.getParentNode().getNodeName().equals(SCHEMA)) {
               } else {

                  String eltName=  topElem.getAttribute("name");
                  String eltType = "";
                  Map    hash    = new HashMap();
                  Vector list    = new Vector();

                  if (!topElem.getAttribute("type").equals("")) {
                     eltType                = topElem.getAttribute("type");

                     ElementObject eltObject;

                     // unprefixed types are marked as not being complex types
                     if(eltType.contains(":")){
                        // For example, type "xsd:string" keeps an empty ref, while type "Address"
                        // gets the ref "NoCT".
                        eltObject = new ElementObject(eltName,eltType,"","","");
                     }else{
                        eltObject = new ElementObject(eltName,eltType,"NoCT","","");
                     }

                     list.add(eltObject);
                     hash.put(eltName,list);
                     _fileInfo.put(eltName,hash);

                  } else {

                     // Every untyped root element is stored here, whether or not anything
                     // references it.
                     String MethodName = topElem.getAttribute("name");

                     NodeList eltSequenceNodes = topElem.getElementsByTagName(SEQUENCE).getLength() == 0 ? topElem.getElementsByTagName(SEQUENCE) : findElementWithPath(topElem,
                           new String[] {COMPLEX_TYPE,SEQUENCE}, new String[]{"",""}, new String[]{"",""}).getElementsByTagName(ELEMENT);

                     if (eltSequenceNodes.getLength() == 0) {
                        ElementObject eltObject = new ElementObject("NoAttribute","NoType","NoRef","","");
                        list.add(eltObject);

                     } else {

                        for (int j = 0; j < eltSequenceNodes.getLength(); j++) {
                           Element eltNode = (Element)eltSequenceNodes.item(j);
                           ElementObject eltObject = getElementObjectFromAttributes(eltNode);
                           list.add(eltObject);
                        }

                     }

                     if(!list.isEmpty()) {hash.put(MethodName,list);}
                     _fileInfo.put(topElem.getAttribute("name").trim(),hash);

                  }
               }
            }
         }


         String RESTRICTION = PREFIX + "restriction";
         String ENUMERATION = PREFIX + "enumeration";
         NodeList simpleNodeList = document.getElementsByTagName(PREFIX + "simpleType");

         // `_simpleTypeInfo` is rebuilt only in this unprefixed branch. On the prefixed path it
         // keeps its earlier value, or `getSimpleTypeInfo` falls back to an empty map.
         _simpleTypeInfo = new HashMap();

         if (simpleNodeList.getLength() > 0) {
            for (int i = 0; i < simpleNodeList.getLength(); i++) {
               Element topElem   = (Element)simpleNodeList.item(i);
               String topClassName = topElem.getAttribute("name");
               if (topElem.getElementsByTagName(RESTRICTION).getLength() == 0) continue;
               Element attrRest = findElementWithPath(topElem, new String[] {RESTRICTION}, new String[]{""}, new String[]{""});
               Vector rangeAttrs = new Vector();
               NodeList enumrationAttrs = attrRest.getElementsByTagName(ENUMERATION);

               if(!(enumrationAttrs.getLength() == 0)) {
                  for (int j = 0; j < enumrationAttrs.getLength(); j++) {
                     rangeAttrs.addElement(((Element)enumrationAttrs.item(j)).getAttribute("value"));
                  }
               }

               if(!rangeAttrs.isEmpty()) {_simpleTypeInfo.put(topClassName,rangeAttrs);}

            }
         }


      }else {

         // Prefixed schemas store complex types in `_fileInfo`, not in `_complexTypeInfo`.
         getParsedInfoFromXSschema(document, PREFIX);

      }

      }

      _treeObject = new TreeFileObject(filePathName,namespace,importList);
    }
    catch(IOException ex){
      // An I/O failure is printed without a stack trace; `_treeObject` is not rebuilt.
      System.out.println(
         "**IOException: " + ex);
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.out.println(
         "**Exception: " + ex);
    }
  }


	/**
	 * Walks the schema elements in document order. `MsgVec` collects the names of typed root
	 * elements as they are met. Each nested element found along the way triggers a full pass over
	 * all complex types, which writes them into `_fileInfo` under their type names.
	 */
	protected void getParsedInfoFromXSschema(Document document, String PREFIX)
    {
		String ELEMENT = PREFIX + "element" ;
		String COMPLEX_TYPE = PREFIX + "complexType" ;
		String SEQUENCE     = PREFIX + "sequence" ;
		String SCHEMA = PREFIX + "schema" ;

		NodeList elementNodeList =
		   document.getElementsByTagName(ELEMENT);

		Vector MsgVec = new Vector();

		if (elementNodeList.getLength() > 0) {
		   for (int i = 0; i < elementNodeList.getLength(); i++) {
			  Element topElem   = (Element)elementNodeList.item(i);
			  //only want to parse the root level elements
			  if (!topElem.getParentNode().getNodeName().equals(SCHEMA)) {

				// a nested element triggers parsing of all complex types
				NodeList complexTypeNodeList = document.getElementsByTagName(COMPLEX_TYPE);

				// One map is shared by every complex type in a pass. With types A and B, both
				// `_fileInfo.get("A")` and `_fileInfo.get("B")` return {A: [...], B: [...]}.
				Map    hash2    = new HashMap();

				for (int l = 0; l < complexTypeNodeList.getLength(); l++) {

					Element TmpNode =  (Element)complexTypeNodeList.item(l);

					if(TmpNode!= null){

						String cmpxTypeName  = TmpNode.getAttribute("name");

						// Anonymous complex types have an empty name, so they are stored under the
						// key "". A type whose name is not yet in `MsgVec` is recorded, and it is
						// recorded again on each later pass.
						if(!MsgVec.contains(cmpxTypeName)){

							// A type without a sequence yields the empty sequence list, which adds
							// nothing to the list.
							NodeList eltSequenceNodes = TmpNode.getElementsByTagName(SEQUENCE).getLength() == 0 ? TmpNode.getElementsByTagName(SEQUENCE) : findElementWithPath(TmpNode,
								new String[] {SEQUENCE}, new String[]{""}, new String[]{""}).getElementsByTagName(ELEMENT);

							Vector list2    = new Vector();

							for (int j = 0; j < eltSequenceNodes.getLength(); j++) {

								 Element eltNode = (Element)eltSequenceNodes.item(j);
								 ElementObject eltObject = getElementObjectFromAttributes(eltNode);
								 list2.add(eltObject);

							}

							if(!list2.isEmpty()) {hash2.put(cmpxTypeName, list2);}
							_fileInfo.put(cmpxTypeName.trim(),hash2);

						} else {

							NodeList eltSequenceNodes = TmpNode.getElementsByTagName(SEQUENCE).getLength() == 0 ? TmpNode.getElementsByTagName(SEQUENCE) : findElementWithPath(TmpNode,
								new String[] {SEQUENCE}, new String[]{""}, new String[]{""}).getElementsByTagName(ELEMENT);

							Vector list3    = new Vector();
							Map    hash3    = new HashMap();

							// A type that shares its name with an earlier typed root element
							// replaces that element's entry. For example, `<element name="Order"
							// type="tns:Order"/>` followed by a complexType named Order swaps
							// {Order: [Order, tns:Order]} for {Order: [its fields]}, but only when
							// the type has sequence elements and the entry already exists.
							if (eltSequenceNodes.getLength() > 0 && MsgVec.contains(cmpxTypeName)) {

								for (int j = 0; j < eltSequenceNodes.getLength(); j++) {

									 Element eltNode = (Element)eltSequenceNodes.item(j);
									 ElementObject eltObject = getElementObjectFromAttributes(eltNode);
									 list3.add(eltObject);

								}

								if(!list3.isEmpty()) {hash3.put(cmpxTypeName, list3);}

								// replaces the entry stored for the typed root element of the same name
								if (_fileInfo.containsKey(cmpxTypeName.trim())) {
									_fileInfo.remove(cmpxTypeName.trim());
									_fileInfo.put(cmpxTypeName.trim(), hash3);
								}
							}
						}
					}
				}

			  } else {

				String eltName=  topElem.getAttribute("name");
				String eltType = "";
				Map    hash    = new HashMap();
				Vector list    = new Vector();

				if (!topElem.getAttribute("type").equals("")) {
				   eltType                = topElem.getAttribute("type");

				   ElementObject eltObject;

				   // unprefixed types are marked as not being complex types
				   if(eltType.contains(":")){
					  eltObject = new ElementObject(eltName,eltType,"","","");
				   }else{
					  eltObject = new ElementObject(eltName,eltType,"NoCT","","");
				   }

				   list.add(eltObject);
				   hash.put(eltName,list);
				   _fileInfo.put(eltName,hash);
				   // Recording the name here both steers the replacement in the complex type pass
				   // and suppresses later untyped root elements with the same name.
				   MsgVec.addElement(eltName);
				} else {

				   // MsgVec only holds names of typed root elements, so an untyped element is
				   // stored unless a typed element with the same name came before it.
				   if(!MsgVec.contains(topElem.getAttribute("name"))) {

					String MethodName = topElem.getAttribute("name");

					NodeList eltSequenceNodes = topElem.getElementsByTagName(SEQUENCE).getLength() == 0 ? topElem.getElementsByTagName(SEQUENCE) : findElementWithPath(topElem,
							new String[] {COMPLEX_TYPE,SEQUENCE}, new String[]{"",""}, new String[]{"",""}).getElementsByTagName(ELEMENT);

					if (eltSequenceNodes.getLength() == 0) {
						// A placeholder keeps the entry non-empty when the untyped element has no
						// sequence.
						ElementObject eltObject = new ElementObject("NoAttribute","NoType","NoRef","","");
						list.add(eltObject);

					} else {

						for (int j = 0; j < eltSequenceNodes.getLength(); j++) {
							Element eltNode = (Element)eltSequenceNodes.item(j);
							ElementObject eltObject = getElementObjectFromAttributes(eltNode);
							list.add(eltObject);
						}

					}

					if(!list.isEmpty()) {hash.put(MethodName,list);}
					_fileInfo.put(topElem.getAttribute("name").trim(),hash);

				   }
				}
			  }
		   }
		}
	}


  /**
   * Parses the file, declares the sawsdl prefix, collects the local names of message part
   * elements, adds `modelReference` and `liftingSchemaMapping` to root-level schema elements, and
   * serializes the result. Exceptions are caught and printed inside, so callers do not see them
   * despite the throws clause.
   */
  public void writeAnnotations(String validatedFilePath, String ServiceType, String baseName, String filePath)
                               throws Exception
  {

	try{

      File   thisFile = new File(validatedFilePath);
      if (!thisFile.exists()) return;

      DOMParser parser = new DOMParser();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(validatedFilePath);

      Document document = parser.getDocument();

      // Declares the sawsdl prefix on the root element (wsdl:definitions, or xsd:schema for a local
      // XSD), so the attributes added below are bound to the SAWSDL namespace for every file type.
      {
        String ns_sawsdl     = "sawsdl";
		String ns_sawsdlName = "xmlns:" + ns_sawsdl;
        Element elemDef = document.getDocumentElement();
		    // The declaration is a plain attribute on the root element, so it appears in the
		    // serialized output and binds the prefix of the attributes set below.
		    elemDef.setAttribute(ns_sawsdlName,"http://www.w3.org/ns/sawsdl");
      }

	       NodeList messageNodeList = document.getElementsByTagName("wsdl:message");
           Vector MessageList = new Vector();

               // Each `wsdl:part` element value must carry a prefix, as in "tns:GetQuote". A value
               // without a colon has no index 1, and the exception ends the method in the catch
               // block before anything is written.
               for (int i = 0; i < messageNodeList.getLength(); i++) {

                  Element Message = (Element)messageNodeList.item(i);
                  String elementNode = findElementWithPath(Message, new String[] {"wsdl:part"}, new String[]{""}, new String[]{""}).getAttribute("element");
                  String[] elemName = elementNode.split(":");
				  MessageList.addElement(elemName[1].trim());

				 }


          // Schema elements are matched by namespace, whatever prefix the document binds to it.
          NodeList elementNodeList =
              document.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element");

            if (elementNodeList.getLength() > 0) {
               for (int i = 0; i < elementNodeList.getLength(); i++) {
                  Element topElem   = (Element)elementNodeList.item(i);

                  //only want to parse the root level elements
                  if (!("schema".equals(topElem.getParentNode().getLocalName()) && "http://www.w3.org/2001/XMLSchema".equals(topElem.getParentNode().getNamespaceURI()))) {
                     } else {

                    String eltName=  topElem.getAttribute("name");

                    // Typed root elements are annotated unconditionally, and untyped ones only
                    // when a message references them. With baseName "Stock" and element
                    // "GetQuote", the reference ends in "StockAction.owl#GetQuoteAction" and the
                    // mapping is "GetQuote2Ont.xsl".
                    if (!topElem.getAttribute("type").equals("")) {

					topElem.setAttribute("sawsdl:modelReference", "http://ontology.example/" + baseName + "Action.owl#" + eltName + "Action");

					topElem.setAttribute("sawsdl:liftingSchemaMapping", eltName + "2Ont.xsl");

                    } else {

                       if(MessageList.contains(topElem.getAttribute("name"))) {

                    	String MethodName = topElem.getAttribute("name");

							topElem.setAttribute("sawsdl:modelReference", "http://ontology.example/" + baseName + "Action.owl#" + eltName + "Action");
							topElem.setAttribute("sawsdl:liftingSchemaMapping", eltName + "2Ont.xsl");

						}
					}

		         }// else closed
      		}// 4loop closed
		}// 1st if closed

   // A transformer with no stylesheet copies the DOM unchanged, so the output is the parsed
   // document plus the added attributes.
   TransformerFactory factory =
         TransformerFactory.newInstance();
   Transformer transformer = factory.newTransformer();
   transformer.setOutputProperty(OutputKeys.METHOD, "xml");

   DOMSource source = new DOMSource(document);



   // Any service type other than "webService" writes directly to `filePath`, replacing an existing
   // file there.
   if(!ServiceType.equals("webService")){
			System.out.println("***filePath:<" + filePath + ">");
			StreamResult result = new StreamResult(new File(filePath));
			transformer.transform(source, result);

	} else {


		JFileChooser wsdlFileChooser = new JFileChooser(_configPath);
		ExampleFileFilter wsdlFilter = new ExampleFileFilter();
		wsdlFilter.addExtension("anot");
		wsdlFilter.setDescription("AnotationsFile");
		wsdlFileChooser.addChoosableFileFilter(wsdlFilter);
		wsdlFileChooser.setFileFilter(wsdlFilter);

		// The frame only serves as the dialog's parent; cancelling the dialog writes nothing.
		JFrame f = new JFrame();
		if (wsdlFileChooser.showSaveDialog(f) ==  JFileChooser.
			 APPROVE_OPTION) {
			File wsdlFile = wsdlFileChooser.getSelectedFile();

			String wsdlPath = wsdlFile.getPath();

			// ".wsdl" is appended unless it already appears anywhere in the path. "out.anot"
			// becomes "out.anot.wsdl", while "a.wsdl.bak" is kept as is.
			if((wsdlPath.indexOf(".wsdl") < 0)) {wsdlPath = wsdlPath + ".wsdl";};

			StreamResult result = new StreamResult(new File(wsdlPath));
			transformer.transform(source, result);

		}
	}
 }
   catch(IOException ex){
           System.out.println(
         "**IOException: " + ex);
    }
   catch(Exception ex){
      ex.printStackTrace();
      System.out.println(
         "**Exception: " + ex);
    }

  }


  /**
   * Returns the live map, not a copy; it is null before the first `init` or `init2`.
   */
  public Map<String,Map> getFileInfo() {
      return _fileInfo;
    }

  /**
   * Empty after `init2`, and null before any parse.
   */
  public Map<String,Map> getFileComplexTypeInfo() {
      return _complexTypeInfo;
    }


  /**
   * Returns an empty map when no parse has created the simple type map yet.
   */
  public Map<String,Vector> getSimpleTypeInfo() {
       if(_simpleTypeInfo == null) return new HashMap<String,Vector>();
        return _simpleTypeInfo;
      }


  /**
   * Null until a parse reaches its final step.
   */
  public TreeFileObject getTreeFileObject() {
      return _treeObject;
    }

  /**
    * Find the DOM Element that matches the element name, and attribute name
    * given as a parameter in the context of the given DOM Element.
    * @param parentElem a DOM Element.
    * @param assosElemName the name of the element to find.
    * @param assosAttrName attribute name, or "" to take the first match.
    * @param attrValue the attribute value to match.
    * @return the DOM Element that matches the name criteria.
    *
    */

   private Element findFirstElement (Element parentElem,
                                     String assosElemName,
                                     String assosAttrName,
                                     String attrValue)
   {
     // The search covers every descendant in document order, not only direct children.
     NodeList nodeList =
       parentElem.getElementsByTagName(assosElemName);
     // No match throws `NullPointerException`. Callers do not catch it here; it propagates to the
     // catch blocks of `init`, `init2` and `writeAnnotations`.
     if (nodeList.getLength() < 1) {
       throw new NullPointerException(
           "Element : " + parentElem + " doesn't include " + assosElemName);
     } else {
     	for (int i = 0; i < nodeList.getLength(); i++) {
     		// With an empty attribute name, the first match is returned on the first iteration,
     		// which is how every caller in this class uses it.
     		if(assosAttrName.equals(""))
     		{
     			return (Element )nodeList.item(0);
     		}
	 		else if (nodeList.item(i).getAttributes().
		   		getNamedItem(assosAttrName).getFirstChild().
		    	getNodeValue().equals(attrValue)) {
       			return (Element )nodeList.item(i);
     		}
     	}
   	}
 	// Reached only for a filtered search in which no element's attribute value matches.
 	return null;
   }

    // Follows the element names level by level, starting from parentElem.
    private Element findElementWithPath (Element parentElem, String[] assosElemNames,
                                        String[] attrNames, String[] attrValues) {
      Element returnElem = null;
      // The three arrays must have the same length, at least one. For example, {"xsd:complexType",
      // "xsd:sequence"} finds the first complexType under `parentElem` and then the first sequence
      // inside that complexType.
      if (assosElemNames.length < 2) {
         returnElem = findFirstElement(parentElem, assosElemNames[0],
                                       attrNames[0], attrValues[0]);
      } else {
         String[] restElemNames = new String[assosElemNames.length - 1];
         String[] restAttrNames = new String[attrNames.length - 1];
         String[] restAttrValues = new String[attrValues.length - 1];
         for (int i = 1; i < assosElemNames.length; i++) {
            restElemNames[i-1] = assosElemNames[i];
            restAttrNames[i-1] = attrNames[i];
            restAttrValues[i-1] = attrValues[i];
         }
         Element nextLevelElem = findFirstElement(parentElem,
                                                  assosElemNames[0], attrNames[0], attrValues[0]);
         // Each recursion drops the first name and searches inside the element just found, so a
         // miss at any level throws from `findFirstElement`.
         returnElem = findElementWithPath(nextLevelElem, restElemNames, restAttrNames, restAttrValues);
      }
      return returnElem;
    }

   /**
	* Retrieve the WSDL Stream content from the given WSDL URL, and store in
	* StringBuffer.
	* @param wsdlURL WSDL URL.
	* @return the StringBuffer.
	*
	*/

	public StringBuffer getStreamByURL(String wsdlURL) {
		// `MAX_FILE_SIZE` is only the buffer's starting capacity, not a limit; the stream is read
		// in 1 KB chunks until the end, whatever its size.
		int MAX_FILE_SIZE = 50 * 1024;
		byte[] buff = new byte[1024];
		StringBuffer sBuffer = new StringBuffer(MAX_FILE_SIZE);
		long fileSize = 0;
		BufferedInputStream bis = null;
		try {
			URL WSDLURL = new URL(wsdlURL);
			// URLs containing "-sts" are not opened
			if(!WSDLURL.toString().contains("-sts")) {bis = new BufferedInputStream(WSDLURL.openStream());}
		} catch (MalformedURLException ex1) {
			ex1.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("**wsdlURL getting a stream error ");
			ioe.printStackTrace();
		}

		// A malformed URL, a failed open or a skipped URL falls back to an empty stream, so the
		// method returns an empty buffer instead of null.
		if(bis == null) {bis = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));}


		try {
			int i = 0;
			while ( ( i = bis.read(buff, 0, buff.length) ) >= 0 ) {
				// Each chunk is decoded separately with the platform default charset, and
				// `fileSize` keeps a running byte total.
				sBuffer.append(new String(buff, 0, i));
				fileSize += i;
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sBuffer;
	}


	/**
	 * Reads a local file the same way. If the file cannot be opened, `bis` stays null, the read
	 * throws, the second catch prints the error and an empty buffer is returned.
	 */
	protected StringBuffer getFileBufStream(File fileName) {
		int MAX_FILE_SIZE = 50 * 1024;
		byte[] buff = new byte[1024];
		StringBuffer sBuffer = new StringBuffer(MAX_FILE_SIZE);
		long fileSize = 0;
		FileInputStream bis = null;
		try {
			bis = new FileInputStream(fileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		try {
			int i = 0;
			while ( ( i = bis.read(buff, 0, buff.length) ) >= 0 ) {
				sBuffer.append(new String(buff, 0, i));
				fileSize += i;
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sBuffer;
	}



  /**
   * Only creates an instance; no file is parsed or written.
   */
  public static void main(String[] args)  {


  	ParseWithDOM p = new ParseWithDOM();
  }
}
