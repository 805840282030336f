// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (this class) that reads the MIB text.
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.percederberg.mibble.snmp.SnmpNotificationGroup;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectGroup;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTextualConvention;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.StringType;

/**
 * Reads the SMI (SMIv1/SMIv2) text of MIB modules: imports, type assignments and textual
 * conventions, OBJECT IDENTIFIER values and the SNMP macros (OBJECT-TYPE, NOTIFICATION-TYPE,
 * TRAP-TYPE, OBJECT-GROUP, NOTIFICATION-GROUP, others kept as plain SNMP types), resolving every
 * object identifier to its dotted numbers and linking the OID tree.
 */
class MibParser {

    private final MibLoader loader;
    private final File file;
    private final ArrayList<String> tok = new ArrayList<String>();
    private int pos;

    // state of the module being read
    private Mib mib;
    private HashMap<String, Integer> typeAt;
    private HashMap<String, Integer> typeEnd;
    private HashMap<String, MibType> types;
    private HashSet<String> typesInProgress;
    private ArrayList<MibValueSymbol> oidSymbols;
    private ArrayList<MibValue> references;
    private HashSet<MibValueSymbol> resolving;

    MibParser(MibLoader loader, File file, String text) {
        this.loader = loader;
        this.file = file;
        tokenize(text);
    }

    Mib parse() throws IOException, MibLoaderException {
        Mib first = null;
        while (pos < tok.size()) {
            Mib m = parseModule();
            if (first == null)
                first = m;
        }
        if (first == null)
            throw error("no MIB module found");
        return first;
    }

    // ---------------------------------------------------------------- tokens

    private void tokenize(String s) {
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            }
            else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                // comment: up to the end of the line or the next "--"
                i += 2;
                while (i < n && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                    if (s.charAt(i) == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                        i += 2;
                        break;
                    }
                    i++;
                }
            }
            else if (c == '"' || c == '\'') {
                int j = s.indexOf(c, i + 1);
                if (j < 0)
                    j = n - 1;
                j++;
                if (c == '\'' && j < n && Character.isLetter(s.charAt(j)))
                    j++;
                tok.add(s.substring(i, j));
                i = j;
            }
            else if (s.startsWith("::=", i)) {
                tok.add("::=");
                i += 3;
            }
            else if (s.startsWith("..", i)) {
                tok.add("..");
                i += 2;
            }
            else if (isWordChar(c)) {
                int j = i;
                while (j < n && isWordChar(s.charAt(j))
                        && !(s.charAt(j) == '-' && j + 1 < n && s.charAt(j + 1) == '-'))
                    j++;
                tok.add(s.substring(i, j));
                i = j;
            }
            else {
                tok.add(String.valueOf(c));
                i++;
            }
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }

    private boolean peek(String t) {
        return pos < tok.size() && tok.get(pos).equals(t);
    }

    private boolean peek(int ahead, String t) {
        return pos + ahead < tok.size() && tok.get(pos + ahead).equals(t);
    }

    private String next() throws MibLoaderException {
        if (pos >= tok.size())
            throw error("unexpected end of file");
        return tok.get(pos++);
    }

    private void expect(String t) throws MibLoaderException {
        String got = next();
        if (!got.equals(t))
            throw error("expected '" + t + "' but found '" + got + "'");
    }

    /**
     * Errors give the token index, counted over the whole text once comments are dropped, rather
     * than a line and column. Mibble's own log entries carry line and column numbers, so here the
     * position can only be found by counting tokens from the start of the file.
     */
    private MibLoaderException error(String message) {
        String where = "";
        if (mib != null)
            where = "module " + mib.getName() + ", ";
        return new MibLoaderException(file, where + "token " + pos + ": " + message);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /** Reads a bracketed group and returns its text (words separated by spaces). */
    private String balanced(String open, String close) throws MibLoaderException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        String prev = null;
        do {
            String t = next();
            if (t.equals(open))
                depth++;
            else if (t.equals(close))
                depth--;
            if (prev != null && isWordChar(prev.charAt(prev.length() - 1)) && isWordChar(t.charAt(0)))
                sb.append(' ');
            sb.append(t);
            prev = t;
        } while (depth > 0);
        return sb.toString();
    }

    // ---------------------------------------------------------------- modules

    private Mib parseModule() throws IOException, MibLoaderException {
        String name = next();
        expect("DEFINITIONS");
        while (!peek("::="))
            next();
        expect("::=");
        expect("BEGIN");
        mib = new Mib(name, file, loader);
        loader.mibs.put(name, mib);
        typeAt = new HashMap<String, Integer>();
        typeEnd = new HashMap<String, Integer>();
        types = new HashMap<String, MibType>();
        typesInProgress = new HashSet<String>();
        oidSymbols = new ArrayList<MibValueSymbol>();
        references = new ArrayList<MibValue>();
        resolving = new HashSet<MibValueSymbol>();
        indexTypes();

        while (!peek("END")) {
            String sym = next();
            if (sym.equals("IMPORTS")) {
                parseImports();
            }
            else if (sym.equals("EXPORTS")) {
                while (!next().equals(";"))
                    ;
            }
            else if (peek("MACRO")) {
                skipMacro();
            }
            else if (peek("::=")) {
                MibType type = localType(sym);
                pos = typeEnd.get(sym);
                mib.symbols.put(sym, new MibTypeSymbol(mib, sym, type));
            }
            else if (peek("OBJECT") && peek(1, "IDENTIFIER")) {
                pos += 2;
                expect("::=");
                addValue(sym, new MibType("OBJECT IDENTIFIER"), parseOid());
            }
            else {
                String macro = next();
                Clauses c = parseClauses(false);
                expect("::=");
                MibValue value;
                if (peek("{")) {
                    value = parseOid();
                }
                else {
                    value = new MibValue(next());
                }
                addValue(sym, macroType(macro, c), value);
            }
        }
        expect("END");
        for (MibValueSymbol s : oidSymbols)
            resolveOid(s);
        for (MibValue ref : references) {
            MibSymbol target = findSymbol(ref.reference);
            // An INDEX, OBJECTS or ENTERPRISE name that cannot be found, or that names a type,
            // keeps its bare name as text with no error logged. Mibble would report the undefined
            // reference.
            if (target instanceof MibValueSymbol)
                ref.text = ((MibValueSymbol) target).getValue().toString();
        }
        Mib done = mib;
        mib = null;
        return done;
    }

    /** Finds where each type assignment (Name ::= ...) starts, so forward references resolve. */
    private void indexTypes() {
        for (int i = pos; i < tok.size(); i++) {
            String t = tok.get(i);
            if (t.equals("END"))
                return;
            if (t.equals("MACRO")) {
                while (i < tok.size() && !tok.get(i).equals("BEGIN"))
                    i++;
                while (i < tok.size() && !tok.get(i).equals("END"))
                    i++;
                continue;
            }
            if (i + 1 < tok.size() && tok.get(i + 1).equals("::=") && Character.isUpperCase(t.charAt(0))
                    && !t.equals("IDENTIFIER") && isWordChar(t.charAt(t.length() - 1)))
                typeAt.put(t, i + 2);
        }
    }

    private void skipMacro() throws MibLoaderException {
        while (!next().equals("BEGIN"))
            ;
        while (!next().equals("END"))
            ;
    }

    private void parseImports() throws IOException, MibLoaderException {
        ArrayList<String> names = new ArrayList<String>();
        while (!peek(";")) {
            String t = next();
            if (t.equals(","))
                continue;
            if (t.equals("FROM")) {
                String module = next();
                MibImport imp = new MibImport(module, names);
                mib.imports.add(imp);
                Mib saved = mib;
                imp.mib = loader.load(module);
                mib = saved;
                names = new ArrayList<String>();
            }
            else {
                names.add(t);
            }
        }
        expect(";");
    }

    private void addValue(String name, MibType type, MibValue value) {
        MibValueSymbol s = new MibValueSymbol(mib, name, type, value);
        mib.symbols.put(name, s);
        if (value.components != null)
            oidSymbols.add(s);
    }

    // ---------------------------------------------------------------- types

    private MibType localType(String name) throws MibLoaderException {
        MibType t = types.get(name);
        if (t != null)
            return t;
        if (typesInProgress.contains(name))
            return new MibType(name);
        typesInProgress.add(name);
        int saved = pos;
        pos = typeAt.get(name);
        if (peek("TEXTUAL-CONVENTION")) {
            next();
            Clauses c = parseClauses(true);
            t = new SnmpTextualConvention(c.hint, c.syntax, c.description, c.reference);
        }
        else {
            t = parseType();
        }
        typeEnd.put(name, pos);
        pos = saved;
        types.put(name, t);
        typesInProgress.remove(name);
        return t;
    }

    private MibType parseType() throws MibLoaderException {
        // Tags such as [APPLICATION 0] are read past and thrown away, so no type built here
        // carries a tag, unlike Mibble, which keeps the tag on the parsed type.
        while (peek("[")) {
            while (!next().equals("]"))
                ;
        }
        if (peek("IMPLICIT") || peek("EXPLICIT"))
            next();
        String w = next();
        if (w.equals("INTEGER")) {
            List<MibValueSymbol> syms = peek("{") ? parseNamedNumbers() : new ArrayList<MibValueSymbol>();
            return new IntegerType(syms, peek("(") ? new Constraint(balanced("(", ")")) : null);
        }
        if (w.equals("OCTET")) {
            expect("STRING");
            return new StringType(peek("(") ? new Constraint(balanced("(", ")")) : null);
        }
        if (w.equals("OBJECT")) {
            expect("IDENTIFIER");
            return new MibType("OBJECT IDENTIFIER");
        }
        if (w.equals("BITS")) {
            List<MibValueSymbol> bits = peek("{") ? parseNamedNumbers() : new ArrayList<MibValueSymbol>();
            return new BitSetType(bits, peek("(") ? new Constraint(balanced("(", ")")) : null);
        }
        if (w.equals("SEQUENCE")) {
            if (peek("OF")) {
                next();
                return new SequenceOfType(parseType());
            }
            // The element list of a SEQUENCE, and of a CHOICE below, is read only to be skipped.
            // The result is a bare MibType with no elements, whereas Mibble's sequence and choice
            // types list each element's name and type.
            balanced("{", "}");
            return new MibType("SEQUENCE");
        }
        if (w.equals("CHOICE")) {
            balanced("{", "}");
            return new MibType("CHOICE");
        }
        MibType base = resolveTypeRef(w);
        List<MibValueSymbol> syms = peek("{") ? parseNamedNumbers() : null;
        Constraint c = peek("(") ? new Constraint(balanced("(", ")")) : null;
        if (syms == null && c == null)
            return base;
        if (base instanceof IntegerType) {
            IntegerType it = (IntegerType) base;
            return new IntegerType(syms != null ? syms : Arrays.asList(it.getAllSymbols()),
                                   c != null ? c : it.getConstraint());
        }
        if (base instanceof BitSetType && syms != null)
            return new BitSetType(syms, c);
        if (base instanceof StringType)
            return new StringType(c);
        return base;
    }

    /** A named type: local, imported, or one of the base SMI types; a textual convention gives its syntax. */
    private MibType resolveTypeRef(String name) throws MibLoaderException {
        MibType t = null;
        if (typeAt.containsKey(name)) {
            t = localType(name);
        }
        else {
            MibSymbol s = findImported(name);
            if (s == null)
                s = findBuiltin(name);
            if (s instanceof MibTypeSymbol)
                t = ((MibTypeSymbol) s).getType();
        }
        if (t instanceof SnmpTextualConvention)
            t = ((SnmpTextualConvention) t).getSyntax();
        // A type name found nowhere (not local, not in an import, not in the built-in SMI modules)
        // silently becomes a plain MibType of that name. Mibble reports such an undefined symbol
        // as a load error.
        if (t == null)
            t = new MibType(name);
        return t;
    }

    private List<MibValueSymbol> parseNamedNumbers() throws MibLoaderException {
        ArrayList<MibValueSymbol> list = new ArrayList<MibValueSymbol>();
        expect("{");
        while (!peek("}")) {
            String name = next();
            if (name.equals(","))
                continue;
            String number = "";
            if (peek("(")) {
                next();
                number = next();
                expect(")");
            }
            list.add(new MibValueSymbol(mib, name, null, new MibValue(number)));
        }
        expect("}");
        return list;
    }

    // ---------------------------------------------------------------- macros

    private static class Clauses {
        MibType syntax;
        String units, access, status, description, reference, hint;
        ArrayList<MibValue> index, objects;
        MibValue augments, defval, enterprise;
    }

    private Clauses parseClauses(boolean untilSyntax) throws MibLoaderException {
        Clauses c = new Clauses();
        while (pos < tok.size() && !peek("::=")) {
            String k = next();
            if (k.equals("SYNTAX")) {
                c.syntax = parseType();
                if (untilSyntax)
                    break;
            }
            else if (k.equals("WRITE-SYNTAX")) {
                parseType();
            }
            else if (k.equals("UNITS")) {
                c.units = unquote(next());
            }
            else if (k.equals("ACCESS") || k.equals("MAX-ACCESS")) {
                c.access = next();
            }
            else if (k.equals("STATUS")) {
                c.status = next();
            }
            else if (k.equals("DESCRIPTION")) {
                String d = unquote(next());
                if (c.description == null)
                    c.description = d;
            }
            else if (k.equals("REFERENCE")) {
                c.reference = unquote(next());
            }
            else if (k.equals("DISPLAY-HINT")) {
                c.hint = unquote(next());
            }
            else if (k.equals("INDEX")) {
                c.index = parseReferences();
            }
            else if (k.equals("AUGMENTS")) {
                c.augments = parseReferences().get(0);
            }
            else if (k.equals("DEFVAL")) {
                // DEFVAL is kept only as the raw text between its braces, with words joined by
                // spaces. For example, DEFVAL { 0 } gives "0" and DEFVAL { 'ff'H } gives "'ff'H".
                // Mibble instead parses the default into a value of the object's syntax.
                String text = balanced("{", "}");
                c.defval = new MibValue(text.substring(1, text.length() - 1));
            }
            else if (k.equals("OBJECTS") || k.equals("VARIABLES") || k.equals("NOTIFICATIONS")) {
                c.objects = parseReferences();
            }
            else if (k.equals("ENTERPRISE")) {
                c.enterprise = reference(next());
            }
            else if (peek("{")) {
                balanced("{", "}");
            }
        }
        return c;
    }

    private MibValue reference(String name) {
        MibValue v = new MibValue(name);
        v.reference = name;
        references.add(v);
        return v;
    }

    private ArrayList<MibValue> parseReferences() throws MibLoaderException {
        ArrayList<MibValue> list = new ArrayList<MibValue>();
        expect("{");
        while (!peek("}")) {
            String t = next();
            if (!t.equals(",") && !t.equals("IMPLIED"))
                list.add(reference(t));
        }
        expect("}");
        return list;
    }

    private MibType macroType(String macro, Clauses c) {
        ArrayList<MibValue> objects = c.objects != null ? c.objects : new ArrayList<MibValue>();
        if (macro.equals("OBJECT-TYPE"))
            return new SnmpObjectType(c.syntax, c.units, c.access, c.status, c.description, c.reference,
                                      c.index != null ? c.index : new ArrayList<MibValue>(), c.augments, c.defval);
        if (macro.equals("NOTIFICATION-TYPE"))
            return new SnmpNotificationType(objects, c.description, c.reference);
        if (macro.equals("TRAP-TYPE"))
            return new SnmpTrapType(c.enterprise, objects, c.description, c.reference);
        if (macro.equals("OBJECT-GROUP"))
            return new SnmpObjectGroup(objects, c.description, c.reference);
        if (macro.equals("NOTIFICATION-GROUP"))
            return new SnmpNotificationGroup(objects, c.description, c.reference);
        // Macros such as MODULE-IDENTITY, OBJECT-IDENTITY, MODULE-COMPLIANCE or AGENT-CAPABILITIES
        // all end up as a generic SnmpType holding just description and reference, because
        // parseClauses drops their other clauses. Mibble has a dedicated class for each of these
        // macros that keeps those clauses.
        if (macro.contains("-"))
            return new SnmpType(macro, c.description, c.reference);
        return new MibType(macro);
    }

    // ---------------------------------------------------------------- object identifiers

    private MibValue parseOid() throws MibLoaderException {
        ArrayList<String> comps = new ArrayList<String>();
        expect("{");
        while (!peek("}")) {
            String t = next();
            if (peek("(")) {
                next();
                t = next();
                expect(")");
            }
            comps.add(t);
        }
        expect("}");
        MibValue v = new MibValue("");
        v.components = comps.toArray(new String[comps.size()]);
        return v;
    }

    private String resolveOid(MibValueSymbol s) throws MibLoaderException {
        MibValue v = s.getValue();
        if (v.text.length() > 0 || v.components == null)
            return v.text;
        if (!resolving.add(s))
            throw error("object identifier loop at " + s.getName());
        String[] comps = v.components;
        StringBuilder oid = new StringBuilder();
        String first = comps[0];
        if (Character.isDigit(first.charAt(0))) {
            oid.append(first);
        }
        else {
            MibSymbol parent = findSymbol(first);
            if (parent instanceof MibValueSymbol) {
                MibValueSymbol p = (MibValueSymbol) parent;
                oid.append(p.getMib() == mib ? resolveOid(p) : p.getValue().toString());
                if (comps.length == 2) {
                    s.parent = p;
                    p.children.add(s);
                }
            }
            else if (first.equals("iso")) {
                oid.append("1");
            }
            else if (first.equals("ccitt")) {
                oid.append("0");
            }
            else if (first.equals("joint-iso-ccitt")) {
                oid.append("2");
            }
            else {
                throw error("undefined object identifier '" + first + "' in " + s.getName());
            }
        }
        for (int i = 1; i < comps.length; i++)
            oid.append('.').append(comps[i]);
        v.text = oid.toString();
        return v.text;
    }

    private MibSymbol findSymbol(String name) {
        MibSymbol s = mib.symbols.get(name);
        if (s == null)
            s = findImported(name);
        if (s == null)
            s = findBuiltin(name);
        return s;
    }

    private MibSymbol findImported(String name) {
        for (MibImport imp : mib.imports) {
            if (imp.mib != null && imp.mib.getSymbol(name) != null)
                return imp.mib.getSymbol(name);
        }
        return null;
    }

    /** Base SMI names that MIBs often use without importing them. */
    private MibSymbol findBuiltin(String name) {
        for (String module : new String[] { "SNMPv2-SMI", "RFC1155-SMI" }) {
            if (mib != null && module.equals(mib.getName()))
                continue;
            try {
                Mib base = loader.load(module);
                if (base.getSymbol(name) != null)
                    return base.getSymbol(name);
            }
            catch (Exception e) {
                // not available
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- base SMI modules

    static String builtin(String name) {
        // These short texts hold only the OID roots and base types that this parser needs. Mibble
        // instead loads complete copies of the standard modules bundled with it, with their macro
        // definitions and the full set of textual conventions.
        if (name.equals("SNMPv2-SMI"))
            return "SNMPv2-SMI DEFINITIONS ::= BEGIN\n"
                + "org OBJECT IDENTIFIER ::= { iso 3 }\n"
                + "dod OBJECT IDENTIFIER ::= { org 6 }\n"
                + "internet OBJECT IDENTIFIER ::= { dod 1 }\n"
                + "directory OBJECT IDENTIFIER ::= { internet 1 }\n"
                + "mgmt OBJECT IDENTIFIER ::= { internet 2 }\n"
                + "mib-2 OBJECT IDENTIFIER ::= { mgmt 1 }\n"
                + "transmission OBJECT IDENTIFIER ::= { mib-2 10 }\n"
                + "experimental OBJECT IDENTIFIER ::= { internet 3 }\n"
                + "private OBJECT IDENTIFIER ::= { internet 4 }\n"
                + "enterprises OBJECT IDENTIFIER ::= { private 1 }\n"
                + "security OBJECT IDENTIFIER ::= { internet 5 }\n"
                + "snmpV2 OBJECT IDENTIFIER ::= { internet 6 }\n"
                + "snmpDomains OBJECT IDENTIFIER ::= { snmpV2 1 }\n"
                + "snmpProxys OBJECT IDENTIFIER ::= { snmpV2 2 }\n"
                + "snmpModules OBJECT IDENTIFIER ::= { snmpV2 3 }\n"
                + "zeroDotZero OBJECT IDENTIFIER ::= { 0 0 }\n"
                + "Integer32 ::= INTEGER (-2147483648..2147483647)\n"
                + "IpAddress ::= [APPLICATION 0] IMPLICIT OCTET STRING (SIZE (4))\n"
                + "Counter32 ::= [APPLICATION 1] IMPLICIT INTEGER (0..4294967295)\n"
                + "Gauge32 ::= [APPLICATION 2] IMPLICIT INTEGER (0..4294967295)\n"
                + "Unsigned32 ::= [APPLICATION 2] IMPLICIT INTEGER (0..4294967295)\n"
                + "TimeTicks ::= [APPLICATION 3] IMPLICIT INTEGER (0..4294967295)\n"
                + "Opaque ::= [APPLICATION 4] IMPLICIT OCTET STRING\n"
                + "Counter64 ::= [APPLICATION 6] IMPLICIT INTEGER (0..18446744073709551615)\n"
                + "ObjectName ::= OBJECT IDENTIFIER\n"
                + "NotificationName ::= OBJECT IDENTIFIER\n"
                + "END\n";
        if (name.equals("RFC1155-SMI") || name.equals("RFC1065-SMI"))
            return name + " DEFINITIONS ::= BEGIN\n"
                + "internet OBJECT IDENTIFIER ::= { iso org(3) dod(6) 1 }\n"
                + "directory OBJECT IDENTIFIER ::= { internet 1 }\n"
                + "mgmt OBJECT IDENTIFIER ::= { internet 2 }\n"
                + "experimental OBJECT IDENTIFIER ::= { internet 3 }\n"
                + "private OBJECT IDENTIFIER ::= { internet 4 }\n"
                + "enterprises OBJECT IDENTIFIER ::= { private 1 }\n"
                + "ObjectName ::= OBJECT IDENTIFIER\n"
                + "NetworkAddress ::= CHOICE { internet IpAddress }\n"
                + "IpAddress ::= [APPLICATION 0] IMPLICIT OCTET STRING (SIZE (4))\n"
                + "Counter ::= [APPLICATION 1] IMPLICIT INTEGER (0..4294967295)\n"
                + "Gauge ::= [APPLICATION 2] IMPLICIT INTEGER (0..4294967295)\n"
                + "TimeTicks ::= [APPLICATION 3] IMPLICIT INTEGER (0..4294967295)\n"
                + "Opaque ::= [APPLICATION 4] IMPLICIT OCTET STRING\n"
                + "END\n";
        if (name.equals("SNMPv2-TC"))
            return "SNMPv2-TC DEFINITIONS ::= BEGIN\n"
                + "IMPORTS TimeTicks FROM SNMPv2-SMI;\n"
                + "DisplayString ::= TEXTUAL-CONVENTION DISPLAY-HINT \"255a\" STATUS current SYNTAX OCTET STRING (SIZE (0..255))\n"
                + "PhysAddress ::= TEXTUAL-CONVENTION DISPLAY-HINT \"1x:\" STATUS current SYNTAX OCTET STRING\n"
                + "MacAddress ::= TEXTUAL-CONVENTION DISPLAY-HINT \"1x:\" STATUS current SYNTAX OCTET STRING (SIZE (6))\n"
                + "TruthValue ::= TEXTUAL-CONVENTION STATUS current SYNTAX INTEGER { true(1), false(2) }\n"
                + "TestAndIncr ::= TEXTUAL-CONVENTION STATUS current SYNTAX INTEGER (0..2147483647)\n"
                + "AutonomousType ::= TEXTUAL-CONVENTION STATUS current SYNTAX OBJECT IDENTIFIER\n"
                + "InstancePointer ::= TEXTUAL-CONVENTION STATUS obsolete SYNTAX OBJECT IDENTIFIER\n"
                + "VariablePointer ::= TEXTUAL-CONVENTION STATUS current SYNTAX OBJECT IDENTIFIER\n"
                + "RowPointer ::= TEXTUAL-CONVENTION STATUS current SYNTAX OBJECT IDENTIFIER\n"
                + "RowStatus ::= TEXTUAL-CONVENTION STATUS current SYNTAX INTEGER { active(1), notInService(2),"
                + " notReady(3), createAndGo(4), createAndWait(5), destroy(6) }\n"
                + "TimeStamp ::= TEXTUAL-CONVENTION STATUS current SYNTAX TimeTicks\n"
                + "TimeInterval ::= TEXTUAL-CONVENTION STATUS current SYNTAX INTEGER (0..2147483647)\n"
                + "DateAndTime ::= TEXTUAL-CONVENTION DISPLAY-HINT \"2d-1d-1d,1d:1d:1d.1d,1a1d:1d\" STATUS current"
                + " SYNTAX OCTET STRING (SIZE (8 | 11))\n"
                + "StorageType ::= TEXTUAL-CONVENTION STATUS current SYNTAX INTEGER { other(1), volatile(2),"
                + " nonVolatile(3), permanent(4), readOnly(5) }\n"
                + "TDomain ::= TEXTUAL-CONVENTION STATUS current SYNTAX OBJECT IDENTIFIER\n"
                + "TAddress ::= TEXTUAL-CONVENTION STATUS current SYNTAX OCTET STRING (SIZE (1..255))\n"
                + "END\n";
        if (name.equals("SNMPv2-CONF") || name.equals("RFC-1212") || name.equals("RFC-1215"))
            // these define only the macros (OBJECT-GROUP, OBJECT-TYPE, TRAP-TYPE, ...)
            return name + " DEFINITIONS ::= BEGIN\nEND\n";
        return null;
    }
}
