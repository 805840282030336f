/*
 * Parses XML, given either as text or as a file or URI, into a DOM with one shared
 * DocumentBuilder, then turns a Commands, Registrations or Authorizations document into nested
 * Hashtables keyed by the Name attributes it finds. translateActions picks the input path,
 * translateActionFromDoc picks which translator runs, and each translator reads names through
 * getElementName and attribute sets through getSpatialProps. Each public method that touches the
 * builder is static synchronized, so all such calls run one at a time on the class lock and never
 * use the shared builder concurrently. Nearly every step writes trace output to standard out.
 */
package kaos.core.csi.util.xmlSupport;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLToCSITranslator {

  public static final String DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL = "TCP-TO-KAoS-Protocol";

	/**
	 * Built once by the static initializer and shared by every parse; it stays null if the factory
	 * cannot create a builder, and then the translate entry points return null.
	 */
	private static DocumentBuilder _builder = null;

  static {
    DocumentBuilderFactory factory =
      DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs from incoming documents.
    try {
      // All three features share one try, so if one is rejected the ones after it are not set and
      // the factory keeps its defaults for them.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (Exception ex) {
    }
    // Kept in its own try so the builder is still created even when the feature settings above
    // failed.
    try {
      _builder = factory.newDocumentBuilder();
    } catch (Exception ex) {
    }
  }

  /**
   * An inputType of "1" means xmlDoc holds the XML text itself; any other value treats it as a
   * file name or URI, and a null inputType throws NullPointerException.
   */
  public synchronized static Hashtable translateActions(String xmlDoc, String inputType) {
    if (inputType.equals("1"))
      return translateActionsFromXMLString(xmlDoc);
    else
      return translateActionsFromXMLFile(xmlDoc);
  }


  /**
   * Returns null when the content or builder is null, when parsing fails, or when the document
   * holds none of the three recognized sections.
   */
  public synchronized static Hashtable translateActionsFromXMLString(String xmlFileContent) {
    if (xmlFileContent == null || _builder == null) {
      System.out.println("\n XMLToCSITranslator.translateActionsFromXMLString: one of the args is null.\n  _builder: "+_builder+
                         " xmlFileContent: "+xmlFileContent+"\n   Unable to continue processing!");
      return null;
    }

    System.out.println("\n XMLToCSITranslator.translateActionsFromXMLString: received input:\n "+xmlFileContent);

    Document doc = getDocumentFromXMLString(xmlFileContent);
    if (doc != null)
      return translateActionFromDoc(doc);

    return null;
  }

  /**
   * The name is handed to InputSource as a system identifier, so it is resolved by the parser as a
   * file or URI rather than read as XML text.
   */
  public synchronized static Hashtable translateActionsFromXMLFile(String xmlFileName) {
    if (xmlFileName == null || _builder == null) {
      System.out.println("\n XMLToCSITranslator.translateActionsFromXMLFile: one of the args is null.\n  _builder: "+_builder+
                         " xmlFileName: "+xmlFileName+"\n   Unable to continue processing!");
      return null;
    }

    System.out.println("\n XMLToCSITranslator.translateActionsFromXMLFile: received input:\n "+xmlFileName);

    Document doc = getDocumentFromXMLFile(xmlFileName);
    if (doc != null)
      return translateActionFromDoc(doc);

    return null;
  }

  /**
   * Checks run in a fixed order, so a document with both Commands and Registrations is treated
   * only as commands; tags are matched anywhere in the tree, not just at the root, and null comes
   * back when none is found.
   */
  public synchronized static Hashtable translateActionFromDoc(Document doc) {
    NodeList commandNodes = doc.getElementsByTagName("Commands");
    if (commandNodes != null && commandNodes.getLength() > 0)
      return translateCommandsFromDoc(doc);

    NodeList regNodes = doc.getElementsByTagName("Registrations");
    if (regNodes != null && regNodes.getLength() > 0)
      return translateRegistrationsFromDoc(doc);

    NodeList authNodes = doc.getElementsByTagName("Authorizations");
    if (authNodes != null && authNodes.getLength() > 0)
      return translateAuthorizationsFromDoc(doc);

    return null;
  }

  /**
   * Each named Entity maps either to its own name, when it has no Location attributes, or to a
   * table holding "Location" and, if present, "Orientation"; for example Entity Name="r1" with
   * Location x="1" y="2" yields {r1={Location={x=1, y=2}}, Registrations=Registrations}, and with
   * no entities the table is empty.
   */
  public synchronized static Hashtable translateRegistrationsFromDoc(Document doc) {
    if (doc == null) {
      System.out.println("\n XMLToCSITranslator.translateRegistrationsFromDoc: document is null.  Unable to continue processing!");
      return null;
    }

    Element elt = null;
    Hashtable retVal = new Hashtable();

    // getElementsByTagName returns every descendant Entity, so nested Entity elements are also
    // processed, and a repeated Name replaces the earlier entry.
    NodeList entityNodes = doc.getElementsByTagName("Entity");
    if (entityNodes == null)
      return null;

    int nodeCount = entityNodes.getLength();

    System.out.println("\n Found: " +nodeCount+" Entities");

    for (int i=0; i<nodeCount; i++) {
      elt = (Element) entityNodes.item(i);
      // An Entity without a Name attribute is skipped and the loop goes on to the next one.
      String entityName = getElementName(elt);
      if (entityName == null) {
        System.out.println("\n Entity Name attribute is null.  Terminating processing registrations... ");
        continue;
      }

      Hashtable locHash = null;
      Hashtable orientHash = null;

      NodeList locNodes = elt.getElementsByTagName("Location");
      // Only the first Location descendant is read; an empty Location element gives an empty
      // table, which takes the name-only branch below.
      if (locNodes != null && locNodes.getLength() > 0)
        locHash = getSpatialProps((Element) locNodes.item(0));

      // No location properties, so register just the name.
      if (locHash == null || locHash.isEmpty())
      {
        // Just return the name...
        retVal.put(entityName, entityName);
        // The "Registrations" marker key tells the caller which kind of document produced the
        // table.
        retVal.put("Registrations", "Registrations");

        System.out.println("\n registrations: " + retVal);
        continue;
      }

      Hashtable regHash = new Hashtable();
      regHash.put("Location", locHash);

      NodeList orientNodes = elt.getElementsByTagName("Orientation");
      if (orientNodes != null && orientNodes.getLength() > 0) {
        orientHash = getSpatialProps((Element) orientNodes.item(0));
        if (orientHash != null && !orientHash.isEmpty())
          regHash.put("Orientation", orientHash);
      }

      // At this point regHash always holds a Location, so the entity is always stored here.
      if (regHash != null && !regHash.isEmpty())
        retVal.put(entityName, regHash);

      retVal.put("Registrations", "Registrations");
      System.out.println("\n registrations: " + retVal);
    }

    return retVal;
  }

  /**
   * The result has the shape {Authorizations={actionName={Properties={prop=value}, Actor=actor}}};
   * an Action with no Property and no Actor still maps to an empty table.
   */
  public synchronized static Hashtable translateAuthorizationsFromDoc(Document doc) {
    if (doc == null) {
      System.out.println("\n XMLToCSITranslator.translateAuthorizationsFromDoc: document is null. Unable to continue processing!");
      return null;
    }
    Element elt = null;
    Hashtable retVal = new Hashtable();

    NodeList actionNodes = doc.getElementsByTagName("Action");
    if (actionNodes == null)
      return null;

    int nodeCount = actionNodes.getLength();

    System.out.println("\n Found: " +nodeCount+" Action");

    for (int i=0; i<nodeCount; i++) {
      elt = (Element) actionNodes.item(i);
      String actionName = getElementName(elt);
      if (actionName == null) {
        System.out.println("\n Action Name attribute is null.  Nothing to process....");
        continue;
      }

      Hashtable actionHash = new Hashtable();
      Hashtable propsHash = null;
      String actorName = null;

      NodeList propNodes = elt.getElementsByTagName("Property");
      // The Properties table is created whenever at least one Property exists, so it can be stored
      // empty if none of them had a usable Name.
      if (propNodes != null && propNodes.getLength() > 0) {
        propsHash = new Hashtable();
        Element propElt = null;
        for (int j=0; j<propNodes.getLength(); j++) {
          propElt = (Element) propNodes.item(j);
          String propName = getElementName(propElt);
          NodeList propValueNodes = propElt.getElementsByTagName("Value");
          if (propValueNodes != null && propValueNodes.getLength() > 0) {
            Element valueElt = (Element) propValueNodes.item(0);
            // Only the first Value counts, keyed by Property Name; a Property or Value with no Name
            // attribute is skipped.
            String valueName = getElementName(valueElt);
            if (propName != null && valueName != null)
              propsHash.put(propName, valueName);
          }
        }
      }

      if (propsHash != null)
        actionHash.put("Properties", propsHash);

      NodeList actorNodes = elt.getElementsByTagName("Actor");
      // Only the first Actor descendant counts; its Name becomes the actor.
      if (actorNodes != null && actorNodes.getLength() > 0) {
        Element actorElt = (Element) actorNodes.item(0);
        actorName = getElementName(actorElt);
      }

      if (actorName != null)
        actionHash.put("Actor", actorName);

      retVal.put(actionName, actionHash);
    }

    // Wrapping under the "Authorizations" key lets the caller tell this result apart from the
    // other two kinds.
    Hashtable actionAuths = new Hashtable();
    actionAuths.put("Authorizations", retVal);

    return actionAuths;
  }

  /**
   * Only MoveTo and GetPose commands are recognized, and the loop stops after the first one that
   * translates completely, so the table holds at most one command plus the "Commands" marker; if
   * none complete, an empty table rather than null is returned.
   */
  public synchronized static Hashtable translateCommandsFromDoc(Document doc) {
    if (doc == null) {
      System.out.println("\n XMLToCSITranslator.translateCommandsFromDoc: document is null. Unable to continue processing!");
      return null;
    }
    Element elt = null;
    Hashtable retVal = new Hashtable();

    NodeList commandNodes = doc.getElementsByTagName("Command");
    if (commandNodes == null)
      return null;

    int nodeCount = commandNodes.getLength();

    System.out.println("\n Found: " +nodeCount+" Command");

    for (int i=0; i<nodeCount; i++) {
      elt = (Element) commandNodes.item(i);
      String commName = getElementName(elt);
      if (commName == null) {
        System.out.println("\n Command Name attribute is null.  Terminating....");
        continue;
      }

      // MoveTo needs both a Location inside its first Property and a named Receiver; for example
      // Location x="3" y="4" with Receiver Name="bot" gives {MoveTo={movingTo={x=3, y=4},
      // Receiver=bot}, Commands=Commands}.
      if (commName.equals("MoveTo")) {
        Hashtable commProps = new Hashtable();
        Hashtable locationHash = null;
        String receiver = null;

        NodeList commPropsNodes = elt.getElementsByTagName("Property");
        // Only the first Property is searched, so a Location placed under a later Property is not
        // seen.
        if (commPropsNodes != null && commPropsNodes.getLength() > 0) {
          // Get Location info.
          Element commPropNode = (Element) commPropsNodes.item(0);
          NodeList locNodes = commPropNode.getElementsByTagName("Location");
          if (locNodes != null && locNodes.getLength() > 0)
            locationHash = getSpatialProps((Element) locNodes.item(0));
        }

        NodeList commReceiverNodes = elt.getElementsByTagName("Receiver");
        if (commReceiverNodes != null && commReceiverNodes.getLength() > 0) {
          Element receiverNode = (Element)commReceiverNodes.item(0);
          receiver = getElementName(receiverNode);
        }

        // Check if we have everything we need...
        if (locationHash == null || receiver == null) {
          // An incomplete command is skipped and the next Command element is tried.
          continue;
        }
        commProps.put("movingTo", locationHash);
        commProps.put("Receiver", receiver);

        retVal.put(commName, commProps);
        retVal.put("Commands", "Commands");

        System.out.println("\n commands: " + retVal);

        // Leaving the loop here keeps any later Command elements out of the result.
        break;
      }

      // GetPose needs only a named Receiver.
      if (commName.equals("GetPose")) {
        String receiver = null;

        NodeList commReceiverNodes = elt.getElementsByTagName("Receiver");
        if (commReceiverNodes != null && commReceiverNodes.getLength() > 0) {
          Element receiverNode = (Element)commReceiverNodes.item(0);
          receiver = getElementName(receiverNode);
        }

        // Check if we have everything we need...
        if (receiver == null) {
          continue;
        }

        Hashtable commProps = new Hashtable();
        commProps.put("Receiver", receiver);
        retVal.put(commName, commProps);

        retVal.put("Commands", "Commands");

        System.out.println("\n commands: " + retVal);

        break;
      }
    }

    return retVal;
  }

  /**
   * Echoes an element's start tag with its attributes to standard out for tracing; values are
   * printed as they are, without XML escaping.
   */
  protected static void print(Element node, NamedNodeMap attrs) {
    // Start the element tag.
    System.out.print('<');
    System.out.print(node.getNodeName());

    if (attrs != null) {
      // Print out the attributes.
      int attrCount = attrs.getLength();
      for (int i = 0; i < attrCount; i++) {
        Attr attr = (Attr)attrs.item(i);
        System.out.print(' ');
        System.out.print(attr.getNodeName());
        System.out.print("=\"");
        System.out.print(attr.getNodeValue());
        System.out.print('"');
      }
    }
    // Finish the tag.
    System.out.println('>');
  }

  /**
   * Returns the value of the first attribute named exactly "Name" (case-sensitive), or null if
   * there is none; an empty value comes back as a non-null empty string.
   */
  private static String getElementName(Element elt) {
    NamedNodeMap attrs = elt.getAttributes();

    print(elt, attrs);

    String eltName = null;

    if (attrs != null && attrs.getLength() > 0) {
      // Look for the Name attribute.
      int numAttrs = attrs.getLength();
      for (int i = 0; i < numAttrs; i++) {
        Attr attr = (Attr)attrs.item(i);
        String attrName = attr.getNodeName();
        if (attrName.equals("Name"))
        {
          eltName = attr.getNodeValue();
          System.out.println("\n Element Name: "+eltName);
          return eltName;
        }
      }
    }

    return eltName;
  }

  /**
   * Copies every attribute of the element into a name-to-value table; an element with no
   * attributes gives an empty table rather than null, which is why callers also check isEmpty.
   */
  private static Hashtable getSpatialProps(Element elt) {
    Hashtable retVal = null;
    NamedNodeMap attrs = elt.getAttributes();

    print(elt, attrs);

    if (attrs != null) {
      int numAttrs = attrs.getLength();
      retVal = new Hashtable();
      for (int i = 0; i < numAttrs; i++) {
        Attr attr = (Attr)attrs.item(i);
        String attrName = attr.getNodeName();
        String attrValue = attr.getNodeValue();
        retVal.put(attrName, attrValue);
      }

      System.out.println("\n Spatial props hash: "+retVal);
    }

    return retVal;
  }

  /**
   * Returns null on any failure; a SAXParseException yields null without output, while other
   * errors, such as I/O failures or a null builder, are printed first.
   */
  public synchronized static Document getDocumentFromXMLFile(String fileName) {
    Document xmlDoc = null;
    try {
      InputSource infile = new InputSource(fileName);
      xmlDoc = _builder.parse(infile);
    }
    catch (SAXParseException spe) {
      // Parse errors are ignored; the caller gets null.
     }
    catch (Exception exception) {
      System.err.println("error: Parse error occurred - " +exception.getMessage());
      Exception  x = exception;

      // A SAXException may wrap the real cause, so that inner exception's stack trace is printed
      // when it exists.
      if (exception instanceof SAXException) {
        // Use the contained exception, if any
        x = ((SAXException)exception).getException();
        if (x == null) {
          x = exception;
        }
      }
      x.printStackTrace(System.err);

    }
    return xmlDoc;
  }

  /**
   * Same as the file version, except the XML text is read from a StringReader instead of being
   * resolved as a file or URI.
   */
  public synchronized static Document getDocumentFromXMLString(String xmlContent) {
    Document xmlDoc = null;
    try {
      InputSource infile = new InputSource();
      infile.setCharacterStream(new StringReader(xmlContent));
      xmlDoc = _builder.parse(infile);
    }
    catch (SAXParseException spe) {
      // Parse errors are ignored; the caller gets null.
     }
    catch (Exception exception) {
      System.err.println("error: Parse error occurred - " +exception.getMessage());
      Exception  x = exception;

      if (exception instanceof SAXException) {
        // Use the contained exception, if any
        x = ((SAXException)exception).getException();
        if (x == null) {
          x = exception;
        }
      }
      x.printStackTrace(System.err);

    }
    return xmlDoc;
  }

  /**
   * Translates the file named by the first argument, prints the result, then blocks the main
   * thread with no timeout, so the process keeps running until it is stopped from outside; with no
   * argument it exits with status 1.
   */
  public static void main(String[] args) throws Exception{
    if (args.length < 1)
      System.exit(1);
    String filename = args[0];
    System.out.println("\n  <> File to process: " +filename);
    Hashtable trResult = translateActionsFromXMLFile(filename);

    System.out.println("\n  <> Translated commands: "+trResult);

    // wait forever..
    synchronized (Thread.currentThread()) {
        // wait() requires holding the monitor of the object waited on, hence the synchronized
        // block on the same thread object.
        Thread.currentThread().wait();
    }
  }

  /**
   * Parses the file and serializes the DOM back to text through an identity Transformer, so the
   * result is the parser's view of the file and its layout may differ from the file text; any
   * failure, including a parse error, returns null.
   */
  public synchronized static String getXMLFileAsString(String fileName) {
    try {
      InputSource infile = new InputSource(fileName);
      Document xmlDoc = _builder.parse(infile);

      StringWriter sw = new StringWriter();

      // Use a Transformer for output
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();

      DOMSource source = new DOMSource(xmlDoc);
      StreamResult result = new StreamResult(sw);
      transformer.transform(source, result);

      return sw.toString();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }
}
