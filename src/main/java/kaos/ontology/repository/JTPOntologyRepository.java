/*
 * Wraps a JTP OWL reasoning context as an ontology repository. Facts and queries arrive as
 * KIF-style strings with full URIs and are rewritten token by token into JTP symbol syntax before
 * they reach the reasoner; answers are turned back into URI strings and passed through the
 * inherited concept filter. Every call into the reasoning context runs while holding the shared
 * ontologyRepositoryLock, which a finally block releases, and changes to the knowledge base flush
 * the inherited caches. The constructor sets up the context first and then creates an
 * OntologyLoader, which calls back into loadKB to pull in the generic KAoS ontology and its
 * imports.
 */
package kaos.ontology.repository;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import jtp.ReasoningStep;
import jtp.ReasoningStepIterator;
import jtp.context.owl.OWLReasoningContext;
import jtp.fol.CNFSentence;
import jtp.fol.Clause;
import jtp.fol.Literal;
import jtp.fol.SubstUtils;
import jtp.fol.Symbol;
import jtp.fol.Unifyable;
import jtp.fol.Variable;
import jtp.rs.RSUtils;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.ontology.DefaultOntologies;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * Implements ontology repository with JTP
 */
public class JTPOntologyRepository
        extends OntologyRepositoryCommons
        implements InternalOntologyRepository {

    /**
     * Holds every fact told or loaded; all reads and writes go through it while
     * ontologyRepositoryLock is held.
     */
    private OWLReasoningContext myReasoningContext;

    /**
     * Maximum depth of reasoning. 30 by default, can be overridden with the
     * kaos.ontology.repository.maxReasoningDepth system property.
     */
    private static int maxDepth;

    static {
        // Applied to each new reasoning context in the constructor, so changing it affects only
        // repositories built afterwards.
        maxDepth = 30;
        String reasoningDepth = System.getProperty("kaos.ontology.repository.maxReasoningDepth");
        if (reasoningDepth != null) {
            // A non-numeric property value makes parseInt throw during class initialisation, so
            // the class cannot be loaded at all.
            maxDepth = Integer.parseInt(reasoningDepth);
        }
    }

    /**
     * Constructor
     */
    public JTPOntologyRepository() {
        this(true);
    }

    public JTPOntologyRepository(boolean loadGenericKAoSOntology) {
        // Points the inherited repository reference at this instance before the loader is created,
        // so the loader's callbacks reach this object.
        myOntologyRepository = this;
        myReasoningContext = new OWLReasoningContext();
        try {
            printDebugString(".OntologyRepository: Initializing the reasoning context", 5);
            long startTime = System.currentTimeMillis();
            // setUp must run before setMaxDepth and before any loading, because loadKB and all
            // queries use the same context.
            myReasoningContext.setUp();
            myReasoningContext.setMaxDepth(maxDepth);
            myOntologyLoader = new OntologyLoader(this);
            if (loadGenericKAoSOntology) {
                String loadedOntology = DefaultOntologies.genericKAoSOntology();
                // With MaxLoadingDepth at -1, the depth never reaches zero through decrementing,
                // so the generic ontology's imports are followed with no depth limit.
                myOntologyLoader.recursiveLoadKB(loadedOntology, OntologyLoader.MaxLoadingDepth);
            }
            if (_logger.isEnabledFor(4)) {
                long endTime = System.currentTimeMillis();
                printDebugString(".OntologyRepository: Done; took " + (endTime - startTime) + " ms" + "\n", 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            printDebugString(".OntologyRepository: setUp failed " + e + "\n", 1);

        }
    }

    /**
     * Starts a fresh loader, which has recorded only the default ontologies as loaded; the facts
     * already in the reasoner stay.
     */
    public void resetOntologyLoader(KAoSDirectoryService notificationRef) {
        // Because the new loader has no directory service until the next line runs, a null
        // notificationRef makes the loader rethrow load failures to its caller instead of
        // reporting them.
        myOntologyLoader = new OntologyLoader(this);
        myOntologyLoader.setNotificationRef(notificationRef);
    }

    /**
     * Synchronised, so at most one loadKB call per repository waits for a loader thread at a time;
     * the reasoner itself is guarded by ontologyRepositoryLock inside the thread.
     */
    public synchronized void loadKB(final URL url)
            throws OntologyService.ReasoningException, IOException {
        final URL ontologyUrl = url;
        // Collects failures from the loader thread and from the waiting thread, so that the first
        // one recorded is rethrown to the caller.
        final List exceptions = new ArrayList();
        Thread loader = new Thread("OWL Loader") {
            public void run() {
                // The loader thread takes the repository lock itself, so queries from other
                // threads block until parsing finishes.
                ontologyRepositoryLock.lock();
                try {
                    myReasoningContext.loadKB(ontologyUrl);
                } catch (Exception e) {
                    OntologyService.ReasoningException re =
                            new OntologyService.ReasoningException("Problem loading ontology " + ontologyUrl);
                    re.initCause(e);
                    exceptions.add(re);
                } finally {
                    ontologyRepositoryLock.unlock();
                    // Notifies on the same URL object that the caller waits on; notification
                    // happens even when loading failed, so the caller wakes up and sees the
                    // exception.
                    synchronized (ontologyUrl) {
                        ontologyUrl.notify();
                    }
                }
            }
        };
        loader.start();
        try {
            synchronized (ontologyUrl) {
                // Waits at most 10000 ms; if the loader has not notified by then, wait returns and
                // the method carries on to the exception check and the cache flush.
                ontologyUrl.wait(10000);
            }
        } catch (InterruptedException e) {
            OntologyService.ReasoningException ie =
                    new OntologyService.ReasoningException("Timeout loading ontology " + ontologyUrl);
            ie.initCause(e);
            exceptions.add(ie);
        }

        if (exceptions.size() > 0) {
            // Only the first recorded exception is thrown; any later ones are dropped.
            throw (OntologyService.ReasoningException) exceptions.get(0);
        }

        // Runs only when no exception was recorded, so a failed load leaves the caches as they
        // were.
        flushCaches();
    }

    public void addOntologicalTypeToEntity(String entityId, String ontologicalType, String entityType)
            throws OntologyService.ReasoningException {
        String s = "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + entityId + ' ';

        s += ontologicalType + ')';

        this.tellKifString(s);
    }

    public void removePropertyFromEntity(String subject, String predicate,
                                         String object)
            throws OntologyService.ReasoningException {
        // Removes the fact in relation-first order, matching the order addPropertyToEntity and
        // testTrue use.
        this.untellKifString('(' + predicate + ' ' +
                subject + ' ' + object + ')');
    }

    public void addPropertyToEntity(String subject, String predicate, String object,
                                    String objectType)
            throws OntologyService.ReasoningException {
        this.tellKifString('(' + predicate + ' ' +
                subject + ' ' + object + ')');
    }

    public void removeOntologicalTypeFromEntity(String entityId, String ontologicalType)
            throws OntologyService.ReasoningException {
        String s = "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + entityId + ' ';

        s += ontologicalType + ')';

        // Uses the same rdf:type triple that addOntologicalTypeToEntity tells, so removing the
        // type exactly reverses that assertion.
        this.untellKifString(s);
    }

    public void untellKifString(String statement) throws OntologyService.ReasoningException {

        ontologyRepositoryLock.lock();
        try {
            // Converts URIs to JTP symbols first, so the untold statement matches facts that went
            // in through tellKifString.
            myReasoningContext.untellKifString(convertStatementToJTPFormat(statement));
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }
        // The flush happens after the lock is released and only when the untell succeeded, since
        // an exception skips it.
        flushCaches();
    }

    public void loadOntology(String ontologyString)
            throws OntologyService.ReasoningException {
        // Unlike untellKifString, caches are flushed before the change and outside the lock.
        flushCaches();
        ontologyRepositoryLock.lock();
        try {
            // The string goes to the reasoner as OWL text, with no KIF conversion.
            myReasoningContext.tellOwlString(ontologyString);
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }
    }

    public boolean testTrue(String subject, String predicate, String object)
            throws OntologyService.ReasoningException {
        // The query has no variables, so any proof at all means the triple holds in the reasoner.
        String query = convertStatementToJTPFormat('(' + predicate + ' ' +
                subject + ' ' + object + ')');

        ReasoningStepIterator ansIter;
        ReasoningStep reasoningStep = null;
        ontologyRepositoryLock.lock();
        try {
            ansIter = myReasoningContext.ask(query);
            // Only the first answer is pulled; a null step means no proof was found within the
            // reasoning depth.
            reasoningStep = ansIter.next();

        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }
        //check if there is a reasoning step that returned a result
        return reasoningStep != null;
    }

    public String getUniqueValueForProperty(String subject, String predicate)
            throws OntologyService.ReasoningException {
        String s = null;
        ReasoningStepIterator ansIter;
        ReasoningStep reasoningStep = null;
        ontologyRepositoryLock.lock();
        try {
            // The query puts subject first and predicate second, with ?val in the third slot; both
            // URIs are converted to JTP symbols.
            ansIter = myReasoningContext.ask('(' +
                    convertStringToJTPFormat(subject) + ' ' +
                    convertStringToJTPFormat(predicate) +
                    " ?val)");
            reasoningStep = ansIter.next();
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }
        if (reasoningStep != null) {
            // process top level bindings
            Literal lit = (Literal) reasoningStep.getGoal();
            lit = SubstUtils.deReferenceLiteral(lit);

            // Takes the second argument of the dereferenced goal, the slot ?val fills in this
            // query, and turns it back into a URI string.
            s = String.valueOf(lit.getArgs().get(1));
            s = convertJTPFormatToString(s);
            // Only the first answer is examined; if filterConcept returns true for it, null is
            // returned even when other answers exist.
            if (!filterConcept(s)) {
                return s;
            }
        }
        return null;

    }

    public Set<String> getValuesForProperty(String subject, String predicate)
            throws OntologyService.ReasoningException {
        Set values = new HashSet();
        ReasoningStepIterator ansIter;
        ReasoningStep reasoningStep = null;
        // A null predicate yields an empty set without querying the reasoner.
        if (predicate == null) {
            return values;
        }
        // Convert the file URL to a file URI
        if (predicate.indexOf("file:///") >= 0) {
            predicate = predicate.replaceAll("file:///", "file:/");
        }
        ontologyRepositoryLock.lock();
        try {
            ansIter = myReasoningContext.ask('(' +
                    convertStringToJTPFormat(subject) + ' ' +
                    convertStringToJTPFormat(predicate) +
                    " ?val)");
            // Pulls every answer; duplicates collapse in the set, and the whole set is filtered
            // once, after the lock is released.
            while ((reasoningStep = ansIter.next()) != null) {
                // process top level bindings
                Literal lit = (Literal) reasoningStep.getGoal();
                lit = SubstUtils.deReferenceLiteral(lit);
                String s = String.valueOf(lit.getArgs().get(1));

                s = convertJTPFormatToString(s);
                values.add(s);
            }
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }

        return filterConcepts(values);
    }

    public Set<String> getResourcesWithValueForProperty(String property, String value)
            throws OntologyService.ReasoningException {
        Set resources = new HashSet();
        ReasoningStepIterator ansIter;
        ReasoningStep reasoningStep = null;
        ontologyRepositoryLock.lock();
        try {
            ansIter = myReasoningContext.ask('(' +
                    convertStringToJTPFormat(property) + ' ' +
                    "?subj " +
                    convertStringToJTPFormat(value) + ')');
            while ((reasoningStep = ansIter.next()) != null) {
                // process top level bindings
                Literal lit = (Literal) reasoningStep.getGoal();
                lit = SubstUtils.deReferenceLiteral(lit);
                // Argument 0 is the ?subj slot of the query, so each answer yields the resource
                // that has the given value.
                resources.add(convertJTPFormatToString(String.valueOf(lit.getArgs().get(0))));
            }
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }

        return filterConcepts(resources);
    }

    public Set<String> askQuery(String variableName, String query)
            throws OntologyService.ReasoningException {
        Set result = null;
        Map results = getValuesForMultiplyVariablesQuery(query);
        // A variable with no bindings in any answer has no key in the map, so an empty set is
        // returned instead of null.
        if (results.containsKey(variableName)) {
            result = (Set) results.get(variableName);
        } else {
            result = new HashSet();
        }
        return result;
    }

    /**
     * Returns a map from variable name to the set of URI strings bound to it across all answers;
     * the query may contain several variables.
     */
    private Map getValuesForMultiplyVariablesQuery(String query)
            throws OntologyService.ReasoningException {
        // Preprocess query
        query = convertStatementToJTPFormat(query);

        ReasoningStepIterator answersIterator;
        ReasoningStep reasoningStep;
        Map values = new HashMap(5);
        ontologyRepositoryLock.lock();
        try {
            // Only the ReasoningException path is caught below: it is printed, and whatever was
            // collected before it is still converted and returned.
            answersIterator = myReasoningContext.ask(query);
            while ((reasoningStep = answersIterator.next()) != null) {
                //  get all bindings of variables
                Map allBindings = getTopLevelBindings(reasoningStep);

                //  process top level bindings
                Set variables = allBindings.keySet();

                for (Object o : variables) {
                    Variable variable = (Variable) o;
                    String key = variable.getName();
                    Object allBind = allBindings.get(variable);
                    String value;
                    // Non-symbol bindings, such as literal terms, are taken through toString;
                    // symbols go through the else branch.
                    if (allBind != null && !(allBind instanceof Symbol)) {
                        value = allBind.toString();
                    } else {
                        Symbol namedObject = (Symbol) allBindings.get(variable);
                        if (namedObject == null) {
                            continue;
                        }
                        value = namedObject.toString();
                    }
                    convertJTPFormatToString(value);

                    // Each variable name gets its own set, created on the first binding seen for
                    // that name.
                    if (values.containsKey(key)) {
                        Set set = (Set) values.get(key);
                        set.add(value);
                    } else {
                        Set newSet = new HashSet(20);
                        newSet.add(value);
                        values.put(key, newSet);
                    }
                }
            }

        } catch (jtp.ReasoningException e) {
            e.printStackTrace();
        } finally {
            ontologyRepositoryLock.unlock();
        }

        // Filter URIs
        Set keys = values.keySet();
        // Replacing the value of an existing key while iterating over keySet does not change the
        // key set, so this loop does not trip the iterator.
        for (Object key1 : keys) {
            String key = (String) key1;
            Set set = (Set) values.get(key);
            if (set != null) {
                // Convert to KAoS format
                Set converted = new HashSet();
                for (Object aSet : set) {
                    String s = (String) aSet;
                    converted.add(convertJTPFormatToString(s));
                }
                values.put(key, filterConcepts(converted));
            }
        }

        return values;
    }


    /**
     * Add a new fact to the KB.
     *
     * @return reasoning status
     */
    private int tellKifString(String kifString)
            throws OntologyService.ReasoningException {
        // Caches are flushed before the tell and outside the lock, as in loadOntology.
        flushCaches();
        ontologyRepositoryLock.lock();
        try {
            // The reasoner's status code is returned unchanged to the caller.
            return myReasoningContext.tellKifString(convertStatementToJTPFormat(kifString));
        } catch (jtp.ReasoningException e) {
            throw new OntologyService.ReasoningException(e.getMessage());
        } finally {
            ontologyRepositoryLock.unlock();
        }
    }

    /**
     * Returns true when every class in aVal equals or is a subclass of some class in pVal; aVal is
     * changed in place, because the matching classes are removed from it.
     */
    private boolean testIfSetsDifferenceEmpty(
            Vector aVal,
            Vector pVal)
            throws OntologyService.ReasoningException {
        // Remove from aVal all classes that specializes
        // classes defined in pVal

        Vector delValues = new Vector();

        // First find all classes that need to be deleted

        for (Object anAVal : aVal) {
            String aClass = (String) anAVal;
            for (Object aPVal : pVal) {
                String pClass = (String) aPVal;
                // test if the same
                if (aClass.equals(pClass)) {
                    delValues.add(aClass);
                } else {
                    // test if aClass is a subclass of pClass
                    if (testTrue(aClass,
                            "http://www.w3.org/2000/01/rdf-schema#subClassOf",
                            pClass)) {
                        delValues.add(aClass);
                    }
                }
            }
        }

        // Now we remove
        aVal.removeAll(delValues);

        // Now test if the set became empty
        if (aVal.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Test for disjointness of intersection
     *
     * @param aVal unionList A
     * @param pVal unionList B
     */
    private boolean testIfIntersectionsDisjoint(
            Vector aVal,
            Vector pVal)
            throws OntologyService.ReasoningException {
        // Stops at the first pair for which aClass disjointWith pClass can be proved; only that
        // direction of the relation is asked.
        for (Object anAVal : aVal) {
            String aClass = (String) anAVal;
            for (Object aPVal : pVal) {
                String pClass = (String) aPVal;
                // test if disjoint
                if (testTrue(aClass, OWLConcepts.disjointWith(), pClass)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Utility method that computes the intersection of two sets and
     * returns it as a new object
     *
     * @return The intersection of sets A and B
     */
    private Set computeSetsIntersection(Set A, Set B) {
        Set C = new HashSet();
        Set s;

        // Iterates over the smaller set and probes the larger one, so sets of sizes 3 and 10 cost
        // 3 lookups; reassigning B changes only the local variable.
        if (A.size() > B.size()) {
            s = B;
            B = A;
        } else {
            s = A;
        }

        for (Object aS : s) {
            Object o = aS;
            if (B.contains(o)) {
                C.add(o);
            }
        }

        return C;
    }

    private Map getTopLevelBindings(ReasoningStep proof) {
        // Bindings from the whole proof tree are gathered first and then cut down to the variables
        // of the original query.
        Map allBindings = getBindings(proof);
        Map topLevelBindings = new HashMap(allBindings.size());
        Set vars = getQueryVariables(proof);
        Object obj;
        for (Object var : vars) {
            obj = allBindings.get(var);
            // A query variable with no binding is stored with a null value rather than omitted.
            topLevelBindings.put(var, obj);
        }

        return topLevelBindings;
    }

    private Map getBindings(ReasoningStep proof) {
        // When the goal is a String, the bindings are read from the first sub-proof instead.
        if (proof.getGoal() instanceof String) {
            proof = (ReasoningStep) proof.getSubProofs().get(0);
        }
        return RSUtils.getRecursiveBindings(proof, null);
    }

    private Set getQueryVariables(ReasoningStep proof) {
        Object goal = proof.getGoal();
        if (goal instanceof CNFSentence) {
            return getQueryVariables((CNFSentence) goal);
        } else {
            // For a goal that is not a CNFSentence, the query sentence is taken from the first
            // sub-proof's goal; that cast fails if the sub-proof does not hold one either.
            return
                    getQueryVariables(
                            (CNFSentence) ((ReasoningStep)
                                    proof.getSubProofs().get(0)).getGoal());
        }
    }

    private Set getQueryVariables(CNFSentence query) {
        Set vars = new HashSet(10);
        Clause clause;

        for (Object o1 : query.clauses()) {
            clause = (Clause) o1;

            for (Object o : clause.literals()) {
                Literal literal = (Literal) o;

                // Only argument lists that implement Unifyable contribute variables; other
                // literals are passed over.
                if (literal.getArgs() instanceof Unifyable) {
                    Unifyable args = (Unifyable) literal.getArgs();

                    vars.addAll(args.getVariables(null));
                }
            }
        }

        return vars;
    }


    private String convertStringToJTPFormat(String s) {
        if (s == null) {
            return s;
        }
        String result;
        int i;
        i = s.indexOf('#');
        if (i == -1) {
            i = s.lastIndexOf('+');
        }
        if (i == -1) {
            i = s.lastIndexOf('/');
        }
        if (i != -1) {
            String ns = s.substring(0, i + 1);
            result = Symbol.newSymbol(s.substring(i + 1), ns).toString();
        } else {
            // A string with none of these separators is given "#" as its namespace.
            result = Symbol.newSymbol(s, "#").toString();
        }

        return result;
    }

    private String convertJTPFormatToString(String s) {
        // Delimiters come back as tokens, so bars and colons can be examined one by one.
        StringTokenizer st = new StringTokenizer(s, "|:", true);
        String a, b = new String("");
        boolean foundBar = false;

        while (st.hasMoreTokens()) {
            a = st.nextToken();
            // A bar toggles foundBar, so a colon is dropped only when it directly follows a single
            // bar; a colon after "||" or after text is kept.
            if (a.equals("|")) {
                if (!foundBar) {
                    foundBar = true;
                } else {
                    foundBar = false;
                }
            } else if (a.equals(":") && foundBar) {
                // skip the colon that follows a bar
            } else {
                b += a;
                foundBar = false;
            }
        }

        // strip off starting # added by JTP
        if (b.length() == 0) {
            // An empty result is returned before charAt, which would otherwise throw.
            return b;
        }
        if (b.charAt(0) == '#') {
            b = b.substring(1);
        }

        // Replace the first %7E with "~"
        int i = b.indexOf("%7E");
        if (i >= 0) {
            // Only the first "%7E" is replaced: "a%7Eb%7Ec" becomes "a~b%7Ec".
            b = b.substring(0, i) + '~' + b.substring(i + 3, b.length());
        }

        return b;
    }

    private String convertStatementToJTPFormat(String s) {
        // Parentheses and whitespace are returned as tokens, so the statement's layout is copied
        // unchanged around the converted terms.
        StringTokenizer st = new StringTokenizer(s, "() \t\n\r\f", true);
        String a, b = new String("");

        while (st.hasMoreTokens()) {
            a = st.nextToken();
            // A token reaches this test only as a whole delimiter or as text containing no
            // delimiter characters, so the test matches delimiters alone.
            if ("() \t\n\r\f".indexOf(a) >= 0) {
                b += a;
            } else if (a.equals("and") || a.equals("or") || a.equals("holds")) {
                b += a;
            } else if (a.indexOf('?') == 0) {
                b += a;               // variables
            } else {
                b += convertStringToJTPFormat(a);
            }
        }
        return b;
    }


}
