/*
 * Converts Msg objects to and from EXI, a binary XML encoding, by routing each one through its XML
 * text form. Compression writes the message as XML and feeds it through a SAX parser into an EXI
 * encoder. Decompression reverses this with an EXI-decoding reader and an identity transform back
 * to XML text. Both methods print the stack trace and return null on any failure.
 */
package kaos.core.service.transport;

import com.siemens.ct.exi.api.sax.EXIResult;
import com.siemens.ct.exi.api.sax.EXISource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class XMLCompressor {

    public XMLCompressor() {
    }

    public static byte[] compress(Msg msg) {
        try {
            //Convert msg to a byte stream
            ByteArrayOutputStream msgOut = new ByteArrayOutputStream();
            msg.writeToXML(msgOut);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(msgOut.toByteArray());
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            EXIResult exiResult = new EXIResult();
            exiResult.setOutputStream(bo);
            // The SAX reader parses the XML bytes and hands each event to the EXI handler, which
            // writes encoded output into bo as parsing proceeds.
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(exiResult.getHandler());
            xmlReader.parse(new InputSource(inputStream));

            //Return the EXI encoded bytes
            return bo.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Msg decompress(byte[] byteStream) {
        try {
            //Create an EXI source
            SAXSource source = (SAXSource) new EXISource();
            // This reader decodes EXI; attaching it to a SAXSource over the raw bytes makes the
            // identity Transformer receive XML events and serialize them as text.
            XMLReader xmlReader = source.getXMLReader();
            //Convert the EXI source to an XML source
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            SAXSource xmlSAXSource = new SAXSource(new InputSource(new ByteArrayInputStream(byteStream)));
            xmlSAXSource.setXMLReader(xmlReader);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            transformer.transform(xmlSAXSource, new StreamResult(bo));

            //Extract the Msg
            Msg msg = new Msg();
            msg.readFromXML(new ByteArrayInputStream(bo.toByteArray()));
            // MsgType picks the subclass that wraps the generic Msg, e.g. "MethodCallReply" gives
            // a MethodCallResultMsg, and any other type is returned as a plain Msg. If
            // getNamedString returns null, equals throws and the method returns null.
            String type = msg.getNamedString("MsgType");
            if (type.equals("PolicyMsg")) {
                return new PolicyMsg(msg);
            } else if (type.equals("MethodCallRequest")) {
                return new MethodCallRequestMsg(msg);
            } else if (type.equals("MethodCallReply")) {
                return new MethodCallResultMsg(msg);
            } else if (type.equals("PolicySetMsg")) {
                return new PolicySetMsg(msg);
            } else {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
