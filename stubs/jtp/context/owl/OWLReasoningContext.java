// Stand-in for the JTP reasoner (jtp.context.owl.OWLReasoningContext), which no registry serves.
// It keeps the facts in a Jena 2 model and hands the reasoning on to Jena's own OWL rule reasoner
// (OWL Micro): subclass and type inheritance, sub-properties, disjointness; domains and ranges
// are answered as asserted.
// Queries are KIF atoms in relation-first form, (P S O), joined with and/or; constants come in
// the |namespace|:name form of jtp.fol.Symbol, variables as ?name.
// Documents are read only from local copies: an http URL is mapped through Jena's location
// mapping (location-mapping.n3 on the classpath) and is never fetched from the network.
package jtp.context.owl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jtp.ReasoningException;
import jtp.ReasoningStep;
import jtp.ReasoningStepIterator;
import jtp.fol.CNFSentence;
import jtp.fol.Clause;
import jtp.fol.Literal;
import jtp.fol.Symbol;
import jtp.fol.Variable;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.FileUtils;
import com.hp.hpl.jena.util.LocationMapper;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

public class OWLReasoningContext {

    private static final Set<Node> DOMAIN_RANGE = new java.util.HashSet<Node>(java.util.Arrays.asList(
            RDFS.domain.asNode(), RDFS.range.asNode()));

    private Model base;
    private InfModel inf;
    private FileManager localFiles;

    public OWLReasoningContext() {
    }

    public void setUp() throws Exception {
        base = ModelFactory.createDefaultModel();
        inf = ModelFactory.createInfModel(ReasonerRegistry.getOWLMicroReasoner(), base);
        localFiles = new FileManager(LocationMapper.get());
        localFiles.addLocatorFile();
        localFiles.addLocatorClassLoader(OWLReasoningContext.class.getClassLoader());
    }

    /** Jena's rule reasoner has no depth bound; the value is ignored. */
    public void setMaxDepth(int depth) {
    }

    /** Reads the OWL document at the URL (or its local copy) into the knowledge base. */
    public void loadKB(URL url) throws Exception {
        String location = url.toExternalForm();
        String mapped = localFiles.getLocationMapper().altMapping(location, location);
        InputStream in = localFiles.openNoMap(mapped);
        if (in == null && mapped.startsWith("jar:")) {
            in = new URL(mapped).openStream();
        }
        if (in == null) {
            throw new IOException("No local copy of " + location + " (network access is off)");
        }
        Model document = ModelFactory.createDefaultModel();
        try {
            document.read(in, location, FileUtils.guessLang(mapped, "RDF/XML"));
        } finally {
            in.close();
        }
        inf.add(document);
    }

    /** Adds the statements of an RDF/XML text. */
    public void tellOwlString(String rdfXml) throws ReasoningException {
        Model document = ModelFactory.createDefaultModel();
        try {
            document.read(new StringReader(rdfXml), "");
        } catch (RuntimeException e) {
            throw new ReasoningException("Cannot parse ontology text: " + e.getMessage(), e);
        }
        inf.add(document);
    }

    /** Asserts a ground atom (P S O). */
    public int tellKifString(String kif) throws ReasoningException {
        inf.getGraph().add(groundTriple(kif));
        return 0;
    }

    /** Retracts a ground atom (P S O). */
    public void untellKifString(String kif) throws ReasoningException {
        inf.getGraph().delete(groundTriple(kif));
    }

    /** Answers a query; each answer is one ReasoningStep with the bindings of its variables. */
    public ReasoningStepIterator ask(String kif) throws ReasoningException {
        Expr query = parse(kif);
        List<Map<Variable, Object>> answers = new ArrayList<Map<Variable, Object>>(
                new LinkedHashSet<Map<Variable, Object>>(solve(query, new HashMap<Variable, Object>())));
        List<Literal> atoms = new ArrayList<Literal>();
        query.collectAtoms(atoms);
        List steps = new ArrayList();
        for (Map<Variable, Object> answer : answers) {
            if (query instanceof Atom) {
                Atom atom = (Atom) query;
                CNFSentence sentence = sentenceOf(atoms, answer);
                ReasoningStep inner = new ReasoningStep(sentence, null, answer);
                steps.add(new ReasoningStep(atom.literal(answer),
                        Collections.singletonList(inner), answer));
            } else {
                steps.add(new ReasoningStep(sentenceOf(atoms, answer), null, answer));
            }
        }
        return new ReasoningStepIterator(steps);
    }

    private static CNFSentence sentenceOf(List<Literal> atoms, Map<Variable, Object> answer) {
        List clauses = new ArrayList();
        for (Literal l : atoms) {
            clauses.add(new Clause(Collections.singletonList(
                    new Literal(l.getRelation(), l.getArgs(), answer))));
        }
        return new CNFSentence(clauses);
    }

    // ---- the query language ----

    private abstract static class Expr {
        abstract void collectAtoms(List<Literal> atoms);
    }

    private static class Atom extends Expr {
        final Object relation;
        final List args;
        final boolean holds;

        Atom(Object relation, List args, boolean holds) {
            this.relation = relation;
            this.args = args;
            this.holds = holds;
        }

        /** (holds R x y) keeps R among the arguments, as KIF writes it. */
        Literal literal(Map bindings) {
            if (!holds) {
                return new Literal(relation, args, bindings);
            }
            List all = new ArrayList();
            all.add(relation);
            all.addAll(args);
            return new Literal(Symbol.newSymbol("holds", "#"), all, bindings);
        }

        void collectAtoms(List<Literal> atoms) {
            atoms.add(literal(null));
        }
    }

    private static class Junction extends Expr {
        final boolean and;
        final List<Expr> parts = new ArrayList<Expr>();

        Junction(boolean and) {
            this.and = and;
        }

        void collectAtoms(List<Literal> atoms) {
            for (Expr e : parts) {
                e.collectAtoms(atoms);
            }
        }
    }

    private static Expr parse(String kif) throws ReasoningException {
        List<String> tokens = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(kif, "() \t\n\r\f", true);
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.trim().length() > 0) {
                tokens.add(t);
            }
        }
        int[] pos = {0};
        Expr e = parseExpr(tokens, pos, kif);
        if (pos[0] != tokens.size()) {
            throw new ReasoningException("Unexpected text after the query: " + kif);
        }
        return e;
    }

    private static Expr parseExpr(List<String> tokens, int[] pos, String kif) throws ReasoningException {
        if (pos[0] >= tokens.size() || !tokens.get(pos[0]).equals("(")) {
            throw new ReasoningException("Expected '(' in query: " + kif);
        }
        pos[0]++;
        if (pos[0] < tokens.size() && tokens.get(pos[0]).equals("(")) {
            // extra parentheses around one expression
            Expr inner = parseExpr(tokens, pos, kif);
            expect(tokens, pos, kif);
            return inner;
        }
        String head = pos[0] < tokens.size() ? tokens.get(pos[0]) : ")";
        // Only and and or are taken as connectives here; any other head, such as not or =>, falls
        // to the atom branch below and fails there, as its next token is "(". JTP itself reads
        // full KIF sentences.
        if (head.equals("and") || head.equals("or")) {
            pos[0]++;
            Junction j = new Junction(head.equals("and"));
            while (pos[0] < tokens.size() && tokens.get(pos[0]).equals("(")) {
                j.parts.add(parseExpr(tokens, pos, kif));
            }
            expect(tokens, pos, kif);
            return j;
        }
        boolean holds = head.equals("holds");
        if (holds) {
            pos[0]++;
        }
        List<Object> terms = new ArrayList<Object>();
        while (pos[0] < tokens.size() && !tokens.get(pos[0]).equals(")")) {
            String t = tokens.get(pos[0]++);
            if (t.equals("(")) {
                throw new ReasoningException("Nested terms are not supported: " + kif);
            }
            terms.add(term(t));
        }
        expect(tokens, pos, kif);
        if (terms.size() == 3) {
            return new Atom(terms.get(0), new ArrayList<Object>(terms.subList(1, 3)), holds);
        }
        if (terms.size() == 2) {
            // (Class x) stands for (rdf:type x Class)
            List<Object> args = new ArrayList<Object>();
            args.add(terms.get(1));
            args.add(terms.get(0));
            return new Atom(Symbol.newSymbol("type", RDF.getURI()), args, false);
        }
        // This stub accepts only binary atoms and one-argument class tests, and any other arity
        // throws. JTP itself takes relations of any arity.
        throw new ReasoningException("Only binary relations are supported: " + kif);
    }

    private static void expect(List<String> tokens, int[] pos, String kif) throws ReasoningException {
        if (pos[0] >= tokens.size() || !tokens.get(pos[0]).equals(")")) {
            throw new ReasoningException("Expected ')' in query: " + kif);
        }
        pos[0]++;
    }

    /** A ?name token is a Variable; |ns|:name a Symbol; anything else a Symbol in namespace "#". */
    private static Object term(String token) {
        if (token.startsWith("?")) {
            return new Variable(token.substring(1));
        }
        if (token.startsWith("|")) {
            int close = token.indexOf("|:", 1);
            if (close > 0) {
                return Symbol.newSymbol(token.substring(close + 2), token.substring(1, close));
            }
        }
        return Symbol.newSymbol(token, "#");
    }

    // ---- between terms and Jena nodes ----

    private static String fullName(Symbol s) {
        return s.getNamespace().equals("#") ? s.getName() : s.getNamespace() + s.getName();
    }

    private static boolean isAbsoluteURI(String s) {
        int colon = s.indexOf(':');
        if (colon < 1 || !Character.isLetter(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < colon; i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The node a constant names: "_:label" is a blank node, an absolute URI a resource, and any
     * other text a literal (returned as a String, matched on its lexical form).
     */
    private static Object nodeOf(Symbol s) {
        String name = fullName(s);
        if (name.startsWith("_:")) {
            return Node.createAnon(new AnonId(name.substring(2)));
        }
        if (isAbsoluteURI(name)) {
            return Node.createURI(name);
        }
        return name;
    }

    /** Renders a node as the reasoner's answer: a Symbol, or the text of a literal. */
    private static Object valueOf(Node n) {
        if (n.isLiteral()) {
            return n.getLiteralLexicalForm();
        }
        if (n.isBlank()) {
            return Symbol.newSymbol("_:" + n.getBlankNodeLabel(), "#");
        }
        String uri = n.getURI();
        int i = uri.indexOf('#');
        if (i == -1) {
            i = uri.lastIndexOf('/');
        }
        if (i == -1) {
            return Symbol.newSymbol(uri, "#");
        }
        return Symbol.newSymbol(uri.substring(i + 1), uri.substring(0, i + 1));
    }

    private Triple groundTriple(String kif) throws ReasoningException {
        Expr e = parse(kif);
        if (!(e instanceof Atom)) {
            throw new ReasoningException("Only a single atom can be told: " + kif);
        }
        Atom a = (Atom) e;
        Object[] terms = {a.relation, a.args.get(0), a.args.get(1)};
        Node[] nodes = new Node[3];
        for (int i = 0; i < 3; i++) {
            if (!(terms[i] instanceof Symbol)) {
                throw new ReasoningException("A told fact must be ground: " + kif);
            }
            Object n = nodeOf((Symbol) terms[i]);
            if (n instanceof String) {
                if (i < 2) {
                    throw new ReasoningException("Not a resource: " + n + " in " + kif);
                }
                n = Node.createLiteral((String) n);
            }
            nodes[i] = (Node) n;
        }
        return Triple.create(nodes[1], nodes[0], nodes[2]);
    }

    // ---- evaluation ----

    private List<Map<Variable, Object>> solve(Expr e, Map<Variable, Object> binding) {
        List<Map<Variable, Object>> out = new ArrayList<Map<Variable, Object>>();
        if (e instanceof Atom) {
            solveAtom((Atom) e, binding, out);
        } else {
            Junction j = (Junction) e;
            if (j.and) {
                List<Map<Variable, Object>> current = new ArrayList<Map<Variable, Object>>();
                current.add(binding);
                for (Expr part : j.parts) {
                    List<Map<Variable, Object>> next = new ArrayList<Map<Variable, Object>>();
                    for (Map<Variable, Object> b : current) {
                        next.addAll(solve(part, b));
                    }
                    current = next;
                }
                out.addAll(current);
            } else {
                for (Expr part : j.parts) {
                    out.addAll(solve(part, binding));
                }
            }
        }
        return out;
    }

    private void solveAtom(Atom a, Map<Variable, Object> binding, List<Map<Variable, Object>> out) {
        Object[] terms = {a.args.get(0), a.relation, a.args.get(1)};   // subject, predicate, object
        Node[] pattern = new Node[3];
        String literalObject = null;
        for (int i = 0; i < 3; i++) {
            Object t = terms[i];
            if (t instanceof Variable && binding.containsKey(t)) {
                t = binding.get(t);
            }
            if (t instanceof Variable) {
                pattern[i] = Node.ANY;
                continue;
            }
            Object n = t instanceof Symbol ? nodeOf((Symbol) t) : t;
            if (n instanceof String) {
                if (i < 2) {
                    return;                      // a literal is never a subject or predicate
                }
                literalObject = (String) n;
                pattern[i] = Node.ANY;
            } else {
                pattern[i] = (Node) n;
            }
        }
        // Domains and ranges are answered as asserted, without the superclasses the rules add.
        Graph g = DOMAIN_RANGE.contains(pattern[1]) ? base.getGraph() : inf.getGraph();
        ExtendedIterator it = g.find(pattern[0], pattern[1], pattern[2]);
        try {
            while (it.hasNext()) {
                Triple t = (Triple) it.next();
                Node[] found = {t.getSubject(), t.getPredicate(), t.getObject()};
                if (literalObject != null && !(found[2].isLiteral()
                        && found[2].getLiteralLexicalForm().equals(literalObject))) {
                    continue;
                }
                Map<Variable, Object> b = new HashMap<Variable, Object>(binding);
                boolean consistent = true;
                for (int i = 0; i < 3 && consistent; i++) {
                    Object t0 = terms[i];
                    if (t0 instanceof Variable && pattern[i] == Node.ANY) {
                        Object v = valueOf(found[i]);
                        Object old = b.get(t0);
                        if (old == null) {
                            b.put((Variable) t0, v);
                        } else if (!old.equals(v)) {
                            consistent = false;      // the same variable twice in one atom
                        }
                    }
                }
                if (consistent) {
                    out.add(b);
                }
            }
        } finally {
            it.close();
        }
    }
}
