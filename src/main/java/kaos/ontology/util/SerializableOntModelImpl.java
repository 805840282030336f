/*
 * Ontology model that Java serialization can carry: its statements travel as one RDF/XML-ABBREV
 * string, and its structure id travels as an optional second string object.
 */
package kaos.ontology.util;

import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

public class SerializableOntModelImpl extends TempOntModelImpl implements Serializable {
	
	private static final long serialVersionUID = -7642877258747705423L;
	
	/**
	 * Names the model's root class or individual; null when unset.
	 */
	private String ontologyStructureId = null;
	
	public SerializableOntModelImpl() {
		super();
	}
	
	public SerializableOntModelImpl(OntModelSpec spec, Model base) {
		super(spec,base);
	}
	
	public String getOntologyStructureId() {
		return(ontologyStructureId);
	}
	
	public void setOntologyStructureId(String id) {
		ontologyStructureId = id;
	}
	
	public String getAsOWL() {
		StringWriter out = new StringWriter();
		write(out,"RDF/XML-ABBREV");
		return(out.toString());
	}
	
	public void readFromOWL(String owl) {
		StringReader in = new StringReader(owl);
		read(in,"",null);
	}
	
	private void writeObject(ObjectOutputStream out)
		throws IOException {
			
		out.writeObject(getAsOWL());
		// A null id is not written, so the reader must treat a missing second object as null.
		if (ontologyStructureId != null) {
			out.writeObject(ontologyStructureId);
		}
		
	}
	
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
			
		readFromOWL((String) in.readObject());
		
		// the id is optional in the stream
		try {
			ontologyStructureId = (String) in.readObject();
		} catch (Exception e) {
			// Any failure reading the second object, such as reaching the end of the data, leaves
			// the id null.
			ontologyStructureId = null;
		}
		
	}
	
}
