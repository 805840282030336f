/*
 * Stores a domain's name, parent name, child names, modality and priority as entries of the
 * inherited agent-description map under fully qualified key strings. Domain, parent and child
 * names pass through NamespaceValidator.validateURI before storage. The constructor fills modality
 * and priority with defaults, so their getters return a value on a fresh instance.
 */
package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kaos.core.util.NamespaceValidator;

import ri.service.directory.BasicAgentDescription;

public class DefaultDomainDescription extends BasicAgentDescription 
    implements DomainDescription {

    static final long serialVersionUID = 1462842959135632770L;


    private static final String CHILDREN_NAMES = 
            "kaos.core.service.directory.children-domain-names";
    private static final String DOMAIN_NAME = 
            "kaos.core.service.directory.domain-name";

    private static final String MODALITY = 
            "kaos.core.service.directory.domain-modality";
    private static final String PRIORITY = 
            "kaos.core.service.directory.domain-priority";
    private static final String PARENT_NAME =
            "kaos.core.service.directory.parent-domain-name";

    private static final String DEFAULT_MODALITY = DomainDescription.DOMAIN_DEFAULT_MODALITY;
    
    private static final String DEFAULT_PRIORITY = "0";  //FIXME -- what should this really be?
    
    
    public DefaultDomainDescription() {
        super();
        setModality(DEFAULT_MODALITY);
        setPriority(DEFAULT_PRIORITY);
    }
    
    /**
     * Creates and stores an empty ArrayList on first call, then returns the stored list itself, so
     * edits by the caller change this description.
     */
    public List<String> getChildrenNames() {
        if(!containsKey(CHILDREN_NAMES))
            set(CHILDREN_NAMES, 
                    new ArrayList<String>());
        
        return (List) get(CHILDREN_NAMES);   
    }

    
    /**
     * Replaces the entry with a new Vector of validated names; the argument list itself is not
     * kept. An element that is not a String fails with ClassCastException in the loop, and a null
     * list with NullPointerException.
     */
    public void setChildrenNames(List children) {
        List validChildren = new Vector();
        for (String child : (List<String>) children) {
            validChildren.add(NamespaceValidator.validateURI(child));
        }
        set(CHILDREN_NAMES, validChildren);
    }
    

    public void addChildName(String name) {
        if (!containsKey(CHILDREN_NAMES))
            set(CHILDREN_NAMES, new ArrayList<String>());
        ((List) get(CHILDREN_NAMES)).add(NamespaceValidator.validateURI(name));
    }


    /**
     * Compares name as given against the stored, already validated names; returns false when no
     * child list was ever created.
     */
    public boolean removeChildName(String name) {
        if (!containsKey(CHILDREN_NAMES))
            return false;

        return ((List) get(CHILDREN_NAMES)).remove(name);
    }


    public void setDomainName(String name) {
        String validName = NamespaceValidator.validateURI(name);
        set(DOMAIN_NAME, validName);
    }


    public String getDomainName() {
        return (String) get(DOMAIN_NAME);
    }


    public String getModality() {
        return (String)get(MODALITY);
    }


    public void setModality(String modality) {
        set(MODALITY, modality);
    }


    public String getPriority() {
        return (String)get(PRIORITY);
    }


    public void setPriority(String priority) {
        set(PRIORITY, priority);
    }


    public void setParentName(String name) {
        String validName = NamespaceValidator.validateURI(name);
        set(PARENT_NAME, validName);
    }


    public void removeParentName(String name) {
        remove(PARENT_NAME);
    }


    public String getParentName() {
        return (String) get(PARENT_NAME);
    }

}
