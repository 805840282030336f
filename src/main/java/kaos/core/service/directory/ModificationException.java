package kaos.core.service.directory;

import java.util.List;

/**
 * An exception indicating that a modification of a CIS entity
 * description or its properties failed
 *
 */
public class ModificationException extends Exception {

    // List of modifications that failed 
    private List _failedMods;
    
    public ModificationException() {
	super();
    }
    
    public ModificationException(String s) {
	super(s);
    }

    /**
     * Null unless setFailedMods was called; no constructor sets it.
     */
    public List getFailedMods() {
	return _failedMods;
    }

    public void setFailedMods(List failedMods) {
	_failedMods = failedMods;
    }
}
