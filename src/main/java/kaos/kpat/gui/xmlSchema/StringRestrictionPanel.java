/*
 * Edits a string restriction as a single "pattern" entry, using one of four relations (equal,
 * contain, start with, regular expression) plus a text value. On loading, the first pattern is
 * classified back into a relation: "^x.*" is start with, ".*x.*" is contain, and any other text is
 * equal. Each of these applies only when x has no unescaped meta characters; otherwise the pattern
 * is shown as a raw regular expression. doOKSelected does the reverse: it escapes the typed text,
 * wraps it, and stores the result for getRestrictions. getState and setState carry the same data
 * as a serialized schema string, or only the selected relation when the input is invalid.
 */
package kaos.kpat.gui.xmlSchema;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import kaos.kpat.gui.PropertiesPanel;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public class StringRestrictionPanel extends XMLSchemaPanelImpl {
    private JTextField _valueFld;
    private JComboBox _relationBox;

    /**
     * The characters escaped and unescaped by escapeForRegex and detected by containsMetaChars;
     * the backslash must stay first in the list.
     */
    public static final char[] REGEX_META_CHARS = new char[] { '\\', '[', '^', '$', '.', '|', '?', '*', '+', '(', ')' };
    /**
     * Character class matching one character that is none of the listed meta characters.
     */
    public static final String REGEX_NOT_META_CHARS = "[^\\[\\\\\\^\\$\\.\\|\\?\\*\\+\\(\\)]";

    private XMLSchemaBuilderImpl _schema;
    private JRadioButton _patternBtn;
    private Vector _restrictions;
    private JTextField _patternFld;

    /**
     * Keys of the Hashtable returned by getState and read back by setState.
     */
    public static final String SCHEMA_KEY = "urn:KAoS#XML_SCHEMA_STATE";
    public static final String SELECTED_ITEM = "urn:KAoS#selItem";
    
    public static final String EQUALS = "equal";
    public static final String CONTAINS = "contain";
    public static final String STARTS_WITH = "start with";
    public static final String REGEX = "match the regular expression";

    public StringRestrictionPanel(XMLSchemaBuilderImpl schema) {
        _schema = schema;
    
        setLayout(new GridBagLayout());
    
        JLabel topLbl = new JLabel("The string must");
        _relationBox = new JComboBox();
        _relationBox.addItem(EQUALS);
        _relationBox.addItem(CONTAINS);
        _relationBox.addItem(STARTS_WITH);
        _relationBox.addItem(REGEX);
    
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13,13,0,0);
        add(topLbl,gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(13,5,0,13);
        add(_relationBox,gbc);

        _valueFld = new JTextField();

        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(10,13,0,13);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(_valueFld,gbc);
    
        // Copies each restriction of the schema as a {name, value} pair, so setRestrictions can
        // look for a pattern among them.
        Iterator it = _schema.getCurrentRestrictionNames().iterator();
        Vector vRestrict = new Vector();
        while (it.hasNext()) {
            String restriction = (String) it.next();
            String value = _schema.getRestrictionValue(restriction);
            vRestrict.add(new String[] { restriction, value });
        }

        setRestrictions(vRestrict);
    }

    /**
     * True if s holds a listed meta character not preceded by a backslash. A meta character at
     * index 0 also counts; a backslash counts only when followed by a non-meta character.
     */
    public static boolean containsMetaChars(String s) {
        // The prefix means either nothing (the meta character sits at index 0) or any text ending
        // in a non-backslash character, followed by a regex-escaped copy of the meta character.
        // The trailing ".*" allows any rest, because String.matches must match the whole string.
        // For example, "a.b" matches the '.' pattern, while "a\.b" matches none and gives false.
        String prefix = "(.*[^\\\\])?\\";
        String postfix = ".*";
        for (int i=0; i<REGEX_META_CHARS.length; i++) {
            String patternStr;
            if (REGEX_META_CHARS[i] == '\\' ) {
                patternStr = prefix+REGEX_META_CHARS[i]+REGEX_NOT_META_CHARS+postfix;
            } else {
                patternStr = prefix+REGEX_META_CHARS[i]+postfix;
            }
            if (s.matches(patternStr)) {
                // Diagnostic trace written to standard output for each positive result.
                System.out.println("Contains un-escaped: "+REGEX_META_CHARS[i]);
                return true;
            }
        }
        return false;
    }

    public static String getStringForPatternRestriction(String regex, boolean isVerbThirdPerson) {
        String result = null;
        // This test comes first, so text that both starts with "^" and ends with ".*" is treated
        // as start with; "^abc.*" gives val "abc" and, in third person, the text starts with
        // "abc".
        if (regex.startsWith("^") && regex.endsWith(".*")) {
            String val = regex.substring(1,regex.length()-2);
            if (!containsMetaChars(val)) {
                String verb = "start";
                if (isVerbThirdPerson) {
                    verb = "starts";
                }            
                result = verb+" with \""+escapeForRegex(val,false)+"\"";
            }
        } else if (regex.length() >= 4 && regex.startsWith(".*") && regex.endsWith(".*")) {
            String val = regex.substring(2,regex.length()-2);
            if (!containsMetaChars(val)) {
                String verb = "contain";
                if (isVerbThirdPerson) {
                    verb = "contains";
                }
                result = verb +" \""+escapeForRegex(val,false)+"\"";
            }
        } else {
            // Any other text without unescaped meta characters reads as an exact match; text with
            // them, such as "a+b", falls through to the regular expression wording below.
            if (!containsMetaChars(regex)) {
                String verb = "equal";
                if (isVerbThirdPerson) {
                    verb = "equals";
                }
                result = verb+" \""+escapeForRegex(regex,false)+"\"";
            }
        }
        
        // Reached whenever a branch found unescaped meta characters; the raw regex is quoted as it
        // is, without unescaping.
        if (result == null) {
            String verb = "match";
            if (isVerbThirdPerson) {
                verb = "matches";
            }
            result = verb + " the regular expression \""+regex+"\"";
        }

        return result;
    }

    /**
     * Only the first entry named "pattern" is used, and the method returns right after handling
     * it. Other restriction names are skipped, and with no pattern entry the controls keep their
     * current state. The classification mirrors getStringForPatternRestriction.
     */
    public void setRestrictions(Vector restrictions) {
        Iterator it = restrictions.iterator();
        while (it.hasNext()) {
            String[] restrict = (String[]) it.next();
            String restriction = restrict[0];
            String value = restrict[1];
            if (restriction.equals("pattern")) {
                if (value.startsWith("^") && value.endsWith(".*")) {
                    String val = value.substring(1,value.length()-2);
                    if (!containsMetaChars(val)) {
                        _relationBox.setSelectedItem(STARTS_WITH);
                        _valueFld.setText(escapeForRegex(val,false));
                        return;
                    }
                } else if (value.length() >= 4 && value.startsWith(".*") && value.endsWith(".*")) {
                    String val = value.substring(2,value.length()-2);
                    if (!containsMetaChars(val)) {
                        _relationBox.setSelectedItem(CONTAINS);
                        _valueFld.setText(escapeForRegex(val,false));
                        return;
                    }
                } else {
                    if (!containsMetaChars(value)) {
                        _relationBox.setSelectedItem(EQUALS);
                        _valueFld.setText(escapeForRegex(value,false));
                        return;
                    }
                }
                   
                // Fallback when the candidate value holds unescaped meta characters: the whole
                // pattern goes into the field unchanged.
                _relationBox.setSelectedItem(REGEX);
                _valueFld.setText(value);
                return;
            }
        }
    }

    /**
     * Builds the pattern from the relation and the trimmed text: contain with "a.b" gives
     * ".*a\.b.*", start with gives "^a\.b.*", and regular expression text is used as typed.
     * Returns an error message or null. _restrictions is replaced only on success, so after an
     * error it keeps its earlier content.
     */
    public String doOKSelected() {
        String error = null;
        String regex = null;
        String relation = (String)_relationBox.getSelectedItem();
        String val = _valueFld.getText().trim();
    
        // Empty or blank input is an error; the regex is still built below but is discarded by the
        // early return.
        if (val.length() == 0) {
            error = "Please enter a value";
        }
        
        if (relation.equals(EQUALS)) {
            regex = escapeForRegex(val,true);
        } else if (relation.equals(CONTAINS)) {
            regex = ".*" + escapeForRegex(val,true) + ".*";
        } else if (relation.equals(STARTS_WITH)) {
            regex = "^" + escapeForRegex(val,true) + ".*";
        } else if (relation.equals(REGEX)) {
            regex = val;
        }
        
        if (error != null) {
            return error;
        }
        
        if (regex != null) {
            // A new one-element Vector is created on each success, so a list handed out earlier by
            // getRestrictions is not altered by later calls.
            _restrictions = new Vector(1);
            _restrictions.addElement(new String[] { "pattern", regex });
        }

        return null;
    }

    public Vector getRestrictions() {
        return _restrictions;
    }

    /**
     * With escape true each meta character gets a backslash; with false each backslash-escaped
     * meta character loses it. The backslash is the first list entry, so it is processed before
     * the others.
     */
    public static String escapeForRegex(String val,boolean escape) {
        // Each pass rewrites the whole string for one meta character with replaceAll. When
        // escaping, the regex "\\" + c matches that character literally and the replacement
        // "\\\\\\" + c puts a literal backslash before it, so "a.b" becomes "a\.b". When
        // unescaping, a backslash followed by the character is matched and only the character is
        // kept.
        String newVal = new String(val);
        // Handling the backslash first in escape mode keeps the backslashes added for later
        // characters from being doubled again.
        for (int i=0; i<REGEX_META_CHARS.length; i++) {
            if (escape) {
                newVal = newVal.replaceAll("\\" +REGEX_META_CHARS[i],"\\\\\\"+REGEX_META_CHARS[i]);
            } else {
                newVal = newVal.replaceAll("\\\\\\"+REGEX_META_CHARS[i],"\\"+REGEX_META_CHARS[i]);
            }
        }
        
        return newVal;
    }

    /**
     * Calls doOKSelected, so it also refreshes _restrictions as a side effect. On success the
     * SCHEMA_KEY entry holds the serialized schema built from the current schema and the new
     * pattern; if building fails, the trace is printed and the table comes back empty. On invalid
     * input only the selected relation is stored, so a blank field still remembers the chosen
     * relation.
     */
    public Hashtable getState() {
        Hashtable state = new Hashtable();
        String error = doOKSelected();
        if (error == null) {
            try {
                XMLSchemaBuilderImpl s = PropertiesPanel.createNewSchema(_schema,getRestrictions());
                String value = s.convertToSchema();
                state.put(SCHEMA_KEY,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String val = (String)_relationBox.getSelectedItem();
            state.put(SELECTED_ITEM,val);
        }

        return state;
    }

    /**
     * Reverses getState: a serialized schema is parsed into a new builder and its restrictions are
     * fed to setRestrictions, with any failure printed rather than rethrown. Without a schema
     * entry, the stored relation, if any, is reselected and the text field is left untouched.
     */
    public void setState(Map<String, String> state) {
        String schemaValue = state.get(SCHEMA_KEY);
        if (schemaValue != null) {
            Vector values = new Vector(1);
            values.add(schemaValue);
        
            try {
                XMLSchemaBuilderImpl s = new XMLSchemaBuilderImpl(values);
                Iterator it = s.getCurrentRestrictionNames().iterator();
                Vector vRestrict = new Vector();
                while (it.hasNext()) {
                    String restriction = (String) it.next();
                    String value = s.getRestrictionValue(restriction);
                    vRestrict.add(new String[] { restriction, value });
                }
            
                setRestrictions(vRestrict);            
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String val = state.get(SELECTED_ITEM);
            if (val != null) {
                _relationBox.setSelectedItem(val);
            }
        }
    }

}
