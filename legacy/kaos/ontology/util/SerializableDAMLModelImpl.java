package kaos.ontology.util;

import com.hp.hpl.jena.daml.common.DAMLModelImpl;
import com.hp.hpl.mesa.rdf.jena.model.RDFException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

/**
 *  Extended DAMLModelImpl to implement the Serializable interface.
 */
public class SerializableDAMLModelImpl
    extends DAMLModelImpl
    implements Serializable {

    /**
     * Write method for writing the model.
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The model cannot go through default serialization, so it is written out as a single RDF
        // text String and parsed back on read.
        StringWriter writer = new StringWriter();
        try {
            // An RDFException is only printed, so the text collected so far is still written and
            // readObject always finds exactly one String to read.
            write(writer);
        } catch (RDFException xcp) {
            xcp.printStackTrace();
        }
        out.writeObject(writer.toString());
    }

    /**
     * Read method for reading the model.
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // This must mirror writeObject: exactly one String object, read in the same order it was
        // written.
        String serializedModel = (String)in.readObject();
        StringReader reader = new StringReader(serializedModel);
        // Parses the text back into this instance, so the restored model holds the statements
        // captured by writeObject.
        read(reader, "", null);
    }
}
