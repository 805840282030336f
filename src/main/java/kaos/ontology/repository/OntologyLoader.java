package kaos.ontology.repository;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * A class used internally by the OntologyRepository that is responsible for loading
 * ontologies into the reasoner.
 */
public class OntologyLoader {

    private static final long serialVersionUID = 7103791355275303726L;

    /**
     * Max depth for loading imported ontologies. Negative for unlimited.
     */
    public static final int MaxLoadingDepth = -1;

    KAoSDirectoryService myKAoSDirectoryService;
    private InternalOntologyRepository myContext;
    private Set<String> loadedURLs;
    /**
     * The logger to use for logging agent messages.
     */
    private Logger _logger = Logger.getLogger(this);

    /**
     * Constructor.
     */
    public OntologyLoader(InternalOntologyRepository context) {
        setOntContext(context);
        myKAoSDirectoryService = null;
        // init loadedURLs with default ontologies
        loadedURLs = new HashSet<String>();
        // Default ontologies count as loaded from the start, so an import of one is never
        // followed. A direct call on one still loads it.
        loadedURLs.addAll(OntologyLanguageTagSelector.getDefaultOntologies());
    }

    /**
     * Set ontology reasoning context.
     */
    public void setOntContext(InternalOntologyRepository context) {
        myContext = context;
    }

    public void setNotificationRef(KAoSDirectoryService service) {
        myKAoSDirectoryService = service;
    }

    /**
     * Returns the list of loaded ontology URLs.
     */
    public Set<String> getListOfLoadedOntologies() {
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getListOfLoadedOntologies: " + loadedURLs, 5);
        }
        // A copy, so callers cannot change the loader's record.
        return new HashSet<String>(loadedURLs);
    }

    /**
     * Load the specified ontology into this reasoner as well as any imported ontologies up to
     * the specified depth.
     *
     * @param ontologyURL    The ontology to load
     * @param maxLoadingDepth The maximum depth to which to recursively load ontologies
     * @return a set of strings with the URLs of loaded imports
     */
    public Set<String> recursiveLoadKB(String ontologyURL, int maxLoadingDepth)
            throws IOException, OntologyService.ReasoningException {


        if (_logger.isEnabledFor(5)) {
            printDebugString(".recursiveLoadKB: maxLoadingDepth - " + maxLoadingDepth, 5);
        }
        Set<String> loaded = new HashSet<String>();
        if (_logger.isEnabledFor(4)) {
            printDebugString("Loading: " + ontologyURL, 4);
        }
        if (myKAoSDirectoryService != null) {
            myKAoSDirectoryService.sendStatusUpdate("loadOntology", "Loading: " + ontologyURL);
        }
        long start = System.currentTimeMillis();
        // Parse the ontology
        try {

            // Any failure, including a ReasoningException, is reported. With a directory service to
            // report to, it is then swallowed; with none, it goes to the caller. Imports of a failed
            // ontology are not followed.
            myContext.loadKB(new URL(ontologyURL));

            // Debug some data
            if (_logger.isEnabledFor(4)) {
                printDebugString(".recursiveLoadKB: loading time - " + (System.currentTimeMillis() - start) + "ms\n", 4);
            }
            if (myKAoSDirectoryService != null) {
                myKAoSDirectoryService.sendStatusUpdate("loadOntology", " - loading time: " + (System.currentTimeMillis() - start) + "ms\n");
            }
            // Recorded only after a successful load. A URL already recorded is loaded again but
            // not reported in the result.
            if (!loadedURLs.contains(ontologyURL)) {
                loadedURLs.add(ontologyURL);
                loaded.add(ontologyURL);
            }

        } catch (Exception e) {
            printDebugString(".recursiveLoadKB: loading of " + ontologyURL + " unsuccesful - " + e, 2);

            if (myKAoSDirectoryService != null) {
                myKAoSDirectoryService.sendStatusUpdate("loadOntology", " - loading of " + ontologyURL + " unsuccesful - " + e);
            } else {
                throw e;
            }

            return loaded;
        }

        // If we're done recursively loading then return.
        if (maxLoadingDepth == 0) {
            return loaded;
        }


        if (_logger.isEnabledFor(5)) {
            printDebugString(".recursiveLoadKB: Ontology URL - " + ontologyURL, 5);
        }
        Set<String> imports = new HashSet<String>();
        try {
            // An unknown namespace or a directory failure leaves the import set empty.
            imports = myContext.getNamspacesImportedByNamespace(ontologyURL);
        } catch (QueryState.UnknownNamespaceException e) {
            // Not a problem, like if there aren't any.
        } catch (DirectoryFailure e) {
            // Ignored; loading continues without imports.
        }

        if (_logger.isEnabledFor(5)) {
            printDebugString(".recursiveLoadKB: Imports ontologies - " + imports + "\n", 5);
        }
        for (String loadThis : imports) {
            if (!loadedURLs.contains(loadThis)) {
                // The result gathers URLs newly loaded at this level and below.
                try {
                    loaded.addAll(recursiveLoadKB(loadThis, maxLoadingDepth - 1));
                } catch (Exception e) {
                    // A failed import was reported above; the ontology that imports it stays loaded.
                }
            }
        }
        return loaded;
    }

    private void printDebugString(String printThis, int verbosityLevel) {
        _logger.logMessage("**** " + this.getClass().getName() +
                "\n                " + printThis, verbosityLevel);
    }

}
