/*
 * Parses a comma-separated list of domain names into filter conditions stored under
 * FILTER_SYMBOL_NAME, then judges each message by comparing the domains it carries under
 * TEST_SYMBOL_NAME against that list. The constructor picks one of two modes. In complement mode a
 * message passes only when its domains match the list. In the other mode the list names domains to
 * block. A message with either symbol missing is blocked, and one tested with no conditions set
 * passes.
 */
package kaos.policy.enforcement.filter;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.SymbolNotFoundException;

/**
* Enforces domain names filtering
*/
public class DomainNameFilter extends PermissionFilter {
    
    /** label under which domain names to be blocked are stored in this class */
    public final static String FILTER_SYMBOL_NAME = "DomainNames";
    
    /** label under which domain names are stored in messages */
    public final static String TEST_SYMBOL_NAME = "ReceiverDomains";
    
    /**
     * True means the message's domains must match the listed ones; false means the listed names
     * are blocked. The constructor always overwrites this.
     */
    private boolean _isComplementOf = true;
    
    /* =============== Constructors ================================ */
    public DomainNameFilter(String domainNamesStr, boolean complementOf) {
        // Conditions are supplied afterwards through setFilterConditions, and only when at least
        // one name was parsed.
        super(null);
        _isComplementOf = complementOf;
        Vector domainNames = new Vector();
        // Splits on commas and trims spaces around each name; "a.com, b.com" yields "a.com"
        // and "b.com".
        StringTokenizer st = new StringTokenizer(domainNamesStr, ",");
        while(st.hasMoreTokens()){
            String str = ((String)st.nextToken()).trim();
            domainNames.addElement(str);
        }
        // An input with no tokens, such as ",,", returns here before any conditions are set, and
        // the empty list is never stored.
        if (domainNames.isEmpty()) {
            printDebugString(".constructor: no domain names to be filtered could be parsed from string: "
                + domainNamesStr, 2);
            return;
        }
        printDebugString(".constructor: passing domain names to be filtered: \n "  + domainNames, 4);
        setFilterConditions(FILTER_SYMBOL_NAME, domainNames);
    }
    
    /**
     * @param testMsg Msg
     * @return boolean
     */
    public boolean messagePasses(Msg testMsg) {
        // With no conditions to test against, every message passes.
        if (currentFilterConditions_ == null) return true;
        Vector filterNames,testedNames;
        // A missing symbol on either side blocks the message instead of letting it through.
        try {
            filterNames = (Vector)currentFilterConditions_.getSymbol(FILTER_SYMBOL_NAME);
            testedNames = (Vector)testMsg.getSymbol(TEST_SYMBOL_NAME);
        } catch (SymbolNotFoundException e) {
            printDebugString(".messagePasses: cannot parse messages for filters. " + testMsg + "\n" + currentFilterConditions_, 2);
            e.printStackTrace();
            return false;  // if cannot extract domain names from the message to check
        }         
        // complement mode: tested domains must equal the allowed domains
        if (_isComplementOf) {
            
            // A size check plus containsAll stands in for set equality. With allowed [a.com,
            // b.com], tested [b.com, a.com] passes and tested [a.com] fails on size.
            if (filterNames.size() == testedNames.size()  && filterNames.containsAll(testedNames)) {
                printDebugString(".messagePasses:\n Tested domains: " + testedNames + " are  equal to allowed domains: " + filterNames  + 
                   "\n MESSAGE PASSES! \n", 4);
                return true;
            }
            else {
                printDebugString(".messagePasses:\n\n Tested domains: " + testedNames  + "  are not equal to allowed domains: " + filterNames +
                       "\n\n    *****   MESSAGE BLOCKED!!!!\n\n", 4);
                return false;
            }
        }
        // Block mode: the first tested name found in the list blocks the message. Only when none
        // is found does it fall through and pass.
        for (Enumeration testedNamesEnum = testedNames.elements(); testedNamesEnum.hasMoreElements();) {
            String testedName = (String)testedNamesEnum.nextElement();
            if (filterNames.contains(testedName)) {
                printDebugString(".messagePasses:\n\n Tested domain: " + testedName + " is contained in the blocked domains: " + filterNames +
                   "\n\n     *****   MESSAGE BLOCKED!!!!\n\n", 4);
                return false;
            }
        }
        // if none of tested names was found in blocked names: message passes
        printDebugString(".messagePasses:\n Tested domains: " + testedNames  + " do not contain any of the blocked domains: " + filterNames +
        "\n MESSAGE PASSES!", 4);
        return true;
        
    }
    
    /**
     * Returns the stored list itself, or null when no conditions exist or the symbol is absent.
     */
    public Vector getFilterDomainNames() {
        if (currentFilterConditions_ == null) return null;
        try {
            Vector filterNames = (Vector)currentFilterConditions_.getSymbol(FILTER_SYMBOL_NAME);
            return filterNames;
        } catch (SymbolNotFoundException ex) {
            return null;
        }
    }
    
    /**
     * Prefixes the class name. Callers here use level 2 for parse problems and level 4 for routine
     * tracing.
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName() + msg, loggerDisplayLevel);
    }
    
    
    /* ============ DATA ================*/
    
    private Logger _logger = Logger.getLogger(this);
}
