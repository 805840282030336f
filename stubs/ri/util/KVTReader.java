// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * Reads nested "(key value ...)" tuples. "(" and ")" are structure, '"' quotes, '#' starts a
 * comment to the end of the line, and every other printable character is a word character, so
 * dotted names, paths and addresses such as 127.0.0.1 stay whole words (numbers are not parsed).
 */
public class KVTReader {
    protected StreamTokenizer st;
    private final Reader reader;

    public KVTReader(Reader reader) {
        this.reader = reader;
        st = new StreamTokenizer(reader);
        st.resetSyntax();
        st.whitespaceChars(0, ' ');
        st.wordChars('!', '~');
        st.wordChars(128 + 32, 255);
        st.ordinaryChar('(');
        st.ordinaryChar(')');
        st.quoteChar('"');
        st.commentChar('#');
        st.eolIsSignificant(false);
    }

    /** The next tuple, or null at the end of the input (or at an empty "()"). */
    public KeyValueTuple readKVT() throws IOException {
        String key = null;
        Vector<Object> values = new Vector<Object>();
        while (true) {
            int t = st.nextToken();
            switch (t) {
                case StreamTokenizer.TT_EOF:
                    return null;
                case StreamTokenizer.TT_WORD:
                case '"':
                    if (key == null) key = st.sval;
                    else values.addElement(st.sval);
                    break;
                case StreamTokenizer.TT_NUMBER: {
                    String tok = String.valueOf(st.nval);
                    if (tok.endsWith(".0")) tok = tok.substring(0, tok.length() - 2);
                    if (key == null) key = tok;
                    else values.addElement(tok);
                    break;
                }
                case '(':
                    if (key != null) {
                        KeyValueTuple inner = readKVT();
                        if (inner != null) values.addElement(inner);
                    }
                    break;
                case ')':
                    if (key == null) return null;
                    KeyValueTuple kvt = new KeyValueTuple(key);
                    for (Object v : values) kvt.addElement(v);
                    return kvt;
                default:
                    throw new IOException("unexpected '" + (char) t + "' on line " + st.lineno());
            }
        }
    }

    public void close() throws IOException {
        reader.close();
    }
}
