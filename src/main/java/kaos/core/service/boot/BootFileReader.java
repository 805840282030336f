/*
 * Parses parenthesised text into nested KeyValueTuple objects: the first token inside a pair of
 * parentheses is the key, later tokens are String values, and a nested group becomes a child tuple
 * through a recursive call. On each word or quoted token it reverses the '#'-to-'@' and '&'-to-'['
 * substitutions that HashCharConvertorReader applies.
 */
package kaos.core.service.boot;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

import kaos.core.util.Logger;

import ri.util.KVTReader;
import ri.util.KeyValueTuple;

/**
 * A fully recursive KVTReader.  Keys and values are read
 * using StreamTokenizer.  
 */

public class BootFileReader extends KVTReader{

    private Logger _logger = Logger.getLogger(this);

    /**
     * Construct a new BootFileReader with a specified Reader.
     **/
    public BootFileReader(Reader r) {
        super(r);
        // Makes every char from '/' to 'z' a word char, which includes '@' and '[' but not '#' or
        // '&'; this is why readKVT maps the first pair back to the second.
        st.wordChars('/','z');
    }

    /**
     * Override ri.KVTReader and read a KeyValueTuple from current position of input stream.
     **/
    public KeyValueTuple readKVT() throws IOException {
        String key = null;
        Vector values = new Vector();
        
        while (true) {
            st.nextToken();

            if(_logger.isEnabledFor(5)){
               _logger.logMessage(
                  "readKVT:\n\n" +
                  "\tst.ttype: " + st.ttype + "\n\n" +
                  "\tst.sval: " + st.sval + "\n\n" +
                  "\tSt.toString(): " + st.toString(),
                5);
            }

            switch (st.ttype) {
                case StreamTokenizer.TT_WORD:

                case StreamTokenizer.TT_NUMBER:

                case '"': {

                    String tok = null;

                    if (st.ttype == StreamTokenizer.TT_NUMBER) {
                        // nval is a double, so 3 arrives as "3.0" and is trimmed to "3", while 2.5
                        // stays "2.5".
                        tok = String.valueOf(st.nval);
                        if (tok.endsWith(".0"))
                            tok = tok.substring(0, tok.length()-2);
                    }
                    else {
                        tok = st.sval.replace('@','#').replace('[','&');
                    }

                    // The first token after the opening parenthesis becomes the key; every later
                    // one is added as a value.
                    if (key == null) {
                        key = tok;
                    }

                    else {
                        values.addElement(tok);
                    }

                    break;
                }

                case StreamTokenizer.TT_EOF: {
                    // End of input returns null even if a key was already read, so an unclosed
                    // tuple is dropped.
                    return null;
                } 

                case '(': {
                    // With no key yet, '(' is this tuple's own opening and is skipped. With a key,
                    // it starts a child: the recursive call reads through the matching ')' and its
                    // tuple (or null for "()") becomes the next value. Example: (a 1 (b c)) gives
                    // key a with values "1" and the tuple b holding c.
                    if (key != null){
                       values.addElement(readKVT());
                    }
                    break;
                }

                case ')': {
                    int len;
                    KeyValueTuple kvt;

                    // If we were parsing key-value structure, we'll have a key
                    // and a (possibly empty) list of values
                    if (key != null) {
                        kvt = new KeyValueTuple(key);
                        len = values.size();
                        for (int i = 0; i < len; i++)
                            kvt.addElement(values.get(i));
                        
                        if(_logger.isEnabledFor(5)){
                           _logger.logMessage("readKVT:\n\n" + 
                           "\t returning kvt:\n" + 
                           "\t" + kvt, 5);
                        }
                        return kvt;
                    }


                    else {
                        // A ')' before any key, as in "()", yields null.
                        return null;
                    }
                }         

                default: {
                    // Other token types are reported on stderr and skipped, and parsing continues.
                    System.err.println("got: " + st.ttype + 
                                       " on line: " + st.lineno());
                    break;
                }

            } // switch
        } // while 
    }


}
