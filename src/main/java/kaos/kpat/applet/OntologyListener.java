package kaos.kpat.applet;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * Told by the KPATApplet when an ontology has been loaded into the directory service.
 */
public interface OntologyListener {

    /**
     * One overload is given the ontology's URL and the other the model itself.
     */
    public void ontologyLoaded(String url);

    public void ontologyLoaded(SerializableOntModelImpl model);
}
