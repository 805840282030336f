/*
 * Feeds a small WSDL with one SetLinkState operation, and variants of it, through the services
 * tool and its helpers. ParseWithDOM reads the files and writes SAWSDL annotations,
 * OntologyServicesBuilder turns the parsed services map into OWL text, and BuildXSLFile writes a
 * lifting stylesheet. The tool is fed by filling its file table before asking for a file's
 * services data, and that call also fills the main services map the builders read. Tests that
 * build ServicesManagementTool are skipped without a display and dispose of the window in finally.
 */
package kaos.tools.webServiceTool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A small WSDL file read by the services tool (ParseWithDOM) and turned into its OWL service
 * ontology and lifting XSL. The tool is a window, so this needs a display (e.g. xvfb-run).
 */
public class ServicesManagementToolTest {

    /**
     * One schema element, SetLinkState, with a string part linkName and a boolean part enabled,
     * plus one request message and one port-type operation. Tests splice in extra declarations by
     * replacing the schema or portType opening text.
     */
    static final String WSDL =
        "<?xml version=\"1.0\"?>\n"
      + "<wsdl:definitions name=\"LinkService\" targetNamespace=\"urn:link\" xmlns:tns=\"urn:link\"\n"
      + "    xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
      + " <wsdl:types>\n"
      + "  <xsd:schema targetNamespace=\"urn:link\">\n"
      + "   <xsd:element name=\"SetLinkState\">\n"
      + "    <xsd:complexType><xsd:sequence>\n"
      + "     <xsd:element name=\"linkName\" type=\"xsd:string\"/>\n"
      + "     <xsd:element name=\"enabled\" type=\"xsd:boolean\"/>\n"
      + "    </xsd:sequence></xsd:complexType>\n"
      + "   </xsd:element>\n"
      + "  </xsd:schema>\n"
      + " </wsdl:types>\n"
      + " <wsdl:message name=\"SetLinkStateRequest\"><wsdl:part name=\"parameters\" element=\"tns:SetLinkState\"/></wsdl:message>\n"
      + " <wsdl:portType name=\"LinkPort\"><wsdl:operation name=\"SetLinkState\">"
      + "<wsdl:input message=\"tns:SetLinkStateRequest\"/></wsdl:operation></wsdl:portType>\n"
      + "</wsdl:definitions>\n";

    @Test
    public void wsdlBecomesOwlAndLiftingXsl() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // the XSL files go to the folder above the WSDL file's folder
        File root = Files.createTempDirectory("services").toFile();
        // Nesting the WSDL two levels down makes the folder above it root/work rather than the
        // temporary root.
        File dir = new File(new File(root, "work"), "wsdl");
        dir.mkdirs();
        File wsdl = new File(dir, "LinkService.wsdl");
        FileWriter w = new FileWriter(wsdl);
        w.write(WSDL);
        w.close();

        ServicesManagementTool tool = new ServicesManagementTool();
        try {
            tool._fileTable = new Hashtable();
            tool._fileTable.put("LinkService.wsdl", wsdl);
            // A non-null result means the file parsed; the call also stores the service in
            // _mainServicesMap under the file name.
            assertNotNull(tool.getFileServicesData("LinkService.wsdl"));
            ServicesObject service = tool._mainServicesMap.get("LinkService.wsdl");
            assertTrue(service._operationsMap.containsKey("SetLinkState"));

            // Builds the OWL from the map filled above, so it must run after getFileServicesData.
            String owl = new OntologyServicesBuilder(tool._mainServicesMap, "wsdl").init("LinkService.wsdl").toString();
            assertTrue(owl, owl.contains("SetLinkState"));
            assertTrue(owl, owl.contains("linkName"));

            File annotated = new File(root, "LinkService.anot.wsdl");
            // Writes the annotated copy to a separate file. The annotation names the lifting
            // stylesheet after the element plus 2Ont.xsl.
            new ParseWithDOM().writeAnnotations(wsdl.getPath(), "file", "LinkService", annotated.getPath());
            String anot = new String(Files.readAllBytes(annotated.toPath()), StandardCharsets.UTF_8);
            assertTrue(anot, anot.contains("sawsdl:liftingSchemaMapping=\"SetLinkState2Ont.xsl\""));

            // Writes SetLinkState2Ont.xsl into root/work, where it is read back below.
            new BuildXSLFile(tool._mainServicesMap, "LinkService.wsdl", wsdl.getPath()).getXSLDataForFile();
            File xsl = new File(new File(root, "work"), "SetLinkState2Ont.xsl");
            String lifting = new String(Files.readAllBytes(xsl.toPath()), StandardCharsets.UTF_8);
            // The template matches the element under the ns2 prefix.
            assertTrue(lifting, lifting.contains("xsl:template match=\"ns2:SetLinkState\""));
            assertTrue(lifting, lifting.contains("linkName"));
        }
        finally {
            tool.dispose();
        }
    }

    @Test
    public void operationWithoutSequenceAndListTypeKeepParsedInfo() throws Exception {
        File f = new File(Files.createTempDirectory("services").toFile(), "Ping.wsdl");
        // Adds an element Ping with an empty complex type and a list simple type, plus a message
        // that uses Ping, so the parser meets an operation with no sequence.
        Files.write(f.toPath(), WSDL.replace("<xsd:schema targetNamespace=\"urn:link\">",
                "<xsd:schema targetNamespace=\"urn:link\"><xsd:element name=\"Ping\"><xsd:complexType/></xsd:element>"
                + "<xsd:simpleType name=\"Ids\"><xsd:list itemType=\"xsd:int\"/></xsd:simpleType>")
                .replace("<wsdl:portType", "<wsdl:message name=\"PingRequest\"><wsdl:part name=\"p\" element=\"tns:Ping\"/></wsdl:message>\n<wsdl:portType")
                .getBytes(StandardCharsets.UTF_8));
        ParseWithDOM parser = new ParseWithDOM();
        // init reads a WSDL file; both the empty Ping and the original SetLinkState must reach the
        // file info.
        parser.init(f.getPath(), "Ping.wsdl");
        assertNotNull(parser.getTreeFileObject());
        assertTrue(parser.getFileInfo().keySet().toString(), parser.getFileInfo().containsKey("Ping"));
        assertTrue(parser.getFileInfo().containsKey("SetLinkState"));
    }

    @Test
    public void prefixedSchemaKeepsUntypedRootElements() throws Exception {
        File f = new File(Files.createTempDirectory("services").toFile(), "Link.xsd");
        // Cuts only the schema element out of the WSDL; 13 is the length of the closing tag, so
        // the cut ends just after it.
        String schema = WSDL.substring(WSDL.indexOf("<xsd:schema"), WSDL.indexOf("</xsd:schema>") + 13);
        // The schema now declares the xsd namespace itself, because the WSDL root that declared it
        // is gone; an untyped Ping element is added as well.
        Files.write(f.toPath(), schema.replace("<xsd:schema targetNamespace=\"urn:link\">", "<xsd:schema targetNamespace=\"urn:link\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><xsd:element name=\"Ping\"><xsd:complexType/></xsd:element>")
                .getBytes(StandardCharsets.UTF_8));
        ParseWithDOM parser = new ParseWithDOM();
        // init2 is the entry used here for a bare schema file.
        parser.init2(f.getPath(), "Link.xsd");
        assertTrue(parser.getFileInfo().keySet().toString(), parser.getFileInfo().containsKey("Ping"));
        assertTrue(parser.getFileInfo().containsKey("SetLinkState"));
    }

    @Test
    public void schemaPrefixOtherThanXsdIsAnnotated() throws Exception {
        File dir = Files.createTempDirectory("services").toFile();
        File wsdl = new File(dir, "LinkService.wsdl");
        // Renames the schema prefix to xs everywhere, in element names and in the namespace
        // declaration alike.
        Files.write(wsdl.toPath(), WSDL.replace("xsd:", "xs:").replace("xmlns:xsd", "xmlns:xs").getBytes(StandardCharsets.UTF_8));
        File annotated = new File(dir, "LinkService.anot.wsdl");
        new ParseWithDOM().writeAnnotations(wsdl.getPath(), "file", "LinkService", annotated.getPath());
        String anot = new String(Files.readAllBytes(annotated.toPath()), StandardCharsets.UTF_8);
        // The same lifting annotation is expected with the xs prefix as with xsd.
        assertTrue(anot, anot.contains("sawsdl:liftingSchemaMapping=\"SetLinkState2Ont.xsl\""));
    }

    /** A tool whose file list holds the WSDL, as after "WSDL from File System". */
    static ServicesManagementTool toolWith(String name, String wsdl) throws Exception {
        // Each tool gets its own temporary directory, and the file is keyed in the file table by
        // the given name.
        File f = new File(Files.createTempDirectory("services").toFile(), name);
        Files.write(f.toPath(), wsdl.getBytes(StandardCharsets.UTF_8));
        ServicesManagementTool tool = new ServicesManagementTool();
        tool._fileTable = new Hashtable();
        tool._fileTable.put(name, f);
        return tool;
    }

    @Test
    public void enumerationGivesWellFormedOwl() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // Adds a string enumeration with the values wifi and plane, of which #plane must appear in
        // the OWL.
        ServicesManagementTool tool = toolWith("LinkKinds.wsdl", WSDL.replace("<xsd:schema targetNamespace=\"urn:link\">",
                "<xsd:schema targetNamespace=\"urn:link\"><xsd:simpleType name=\"LinkKind\"><xsd:restriction base=\"xsd:string\">"
                + "<xsd:enumeration value=\"wifi\"/><xsd:enumeration value=\"plane\"/></xsd:restriction></xsd:simpleType>"));
        try {
            tool.getFileServicesData("LinkKinds.wsdl");
            String owl = new OntologyServicesBuilder(tool._mainServicesMap, "wsdl").init("LinkKinds.wsdl").toString();
            assertTrue(owl, owl.contains("#plane"));
            // Parsing the OWL text as XML throws, and so fails the test, if it is not well formed.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(owl)));
        }
        finally {
            tool.dispose();
        }
    }

    @Test
    public void prefixedParameterIsNamedFromItsOwnPrefix() throws Exception {
        // One empty vector serves as every unused list argument.
        Vector<String> none = new Vector<String>();
        Map<String, ParametersObject> params = new HashMap<String, ParametersObject>();
        // The single parameter is named with the ont prefix and typed xsd:string.
        params.put("SetLinkState", new ParametersObject(none, none, new Vector<String>(Arrays.asList("ont:linkName")),
                new Vector<String>(Arrays.asList("xsd:string")), none, none, new Vector<Object>()));
        Map<String, OperationsObject> ops = new HashMap<String, OperationsObject>();
        ops.put("SetLinkState", new OperationsObject("SetLinkState", "SetLinkStateAction", "LinkServiceAction", params, ""));
        Map<String, String> imports = new HashMap<String, String>();
        // Maps the prefix ont to the ontology whose URI should replace it in the property name.
        imports.put("ont", "http://kb.example/Link.owl");
        Map<String, ServicesObject> services = new HashMap<String, ServicesObject>();
        services.put("LinkService.wsdl", new ServicesObject("LinkService.wsdl", "http://kb.example/LinkService.owl", imports, ops,
                null, "", "", new HashMap<String, Vector>()));
        String owl = new OntologyServicesBuilder(services, "wsdl").init("LinkService.wsdl").toString();
        // Expects the ont prefix to be replaced by its own import's URI, not by the service
        // ontology's.
        assertTrue(owl, owl.contains("DatatypeProperty rdf:ID=\"http://kb.example/Link.owl#linkName\""));
    }

    @Test
    public void malformedWsdlGivesNoServiceData() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // The first 400 characters end partway through the WSDL, so the text is not well-formed
        // XML.
        ServicesManagementTool tool = toolWith("Broken.wsdl", WSDL.substring(0, 400));
        try {
            // getFileServicesData reports the parse failure by returning null.
            assertNull(tool.getFileServicesData("Broken.wsdl"));
        }
        finally {
            tool.dispose();
        }
    }
}
