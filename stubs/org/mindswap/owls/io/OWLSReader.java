// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.io.OWLSReader): reads the services of an
// OWL-S document.
package org.mindswap.owls.io;

import java.net.URI;
import java.util.List;

public interface OWLSReader {
    /** @return the org.mindswap.owls.service.Service objects of the document at the URI */
    List readAll(URI uri);

    /** @return the org.mindswap.owls.service.Service objects of the document text */
    List readAll(String owlsText);
}
