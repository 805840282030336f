package kaos.owls.ontology;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.LocationMapper;
import com.hp.hpl.jena.vocabulary.RDF;

import kaos.core.util.Logger;

import org.mindswap.owls.io.OWLSReader;
import org.mindswap.owls.service.Service;
import org.mindswap.owls.vocabulary.jena.OWLS_1_0;

/**
 * Reads the services of an OWL-S 1.0 document. A document URL is read from its local copy (the
 * Jena location mapping on the classpath) or from a local file; nothing is fetched from the
 * network. A document that cannot be read gives an empty list.
 */
public class OWLSReader_10 implements OWLSReader {

    private Logger _logger = Logger.getLogger(this);

    public List readAll(URI uri) {
        Model model = ModelFactory.createDefaultModel();
        String location = uri.toString();
        // A new manager is made on each call over the global location mapper. It gets only file
        // and classpath locators, so a URL with no local copy yields null below.
        FileManager files = new FileManager(LocationMapper.get());
        files.addLocatorFile();
        files.addLocatorClassLoader(OWLSReader_10.class.getClassLoader());
        // altMapping falls back to the location itself when no mapping exists. openNoMap then
        // skips a second mapping.
        InputStream in = files.openNoMap(files.getLocationMapper().altMapping(location, location));
        if (in == null) {
            _logger.logMessage("OWLSReader_10: no local copy of " + location, 2);
            return new ArrayList();
        }
        try {
            // The original URL is the base, so relative references resolve against it, not against
            // the local copy.
            model.read(in, location);
            in.close();
        } catch (Exception e) {
            _logger.logMessage("OWLSReader_10: cannot read " + location + " - " + e, 2);
            return new ArrayList();
        }
        return services(model);
    }

    public List readAll(String owlsText) {
        Model model = ModelFactory.createDefaultModel();
        // The base is empty, and parse errors propagate from here, unlike in readAll(URI).
        model.read(new StringReader(owlsText), "");
        return services(model);
    }

    private List services(Model model) {
        List services = new ArrayList();
        ResIterator it = model.listSubjectsWithProperty(RDF.type, OWLS_1_0.Service.Service);
        while (it.hasNext()) {
            services.add(new Service(it.nextResource()));
        }
        return services;
    }
}
