package kaos.core.service.boot;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * This Reader replaces the '#' char with a '@' (and '&' with '[') for our platform boot files.
 */
public class HashCharConvertorReader
    extends FilterReader {


    /**
     * The translation is '#' to '@' and '&' to '['. BootFileReader maps these back after
     * tokenizing.
     */
    private static final int __HASH = '#';
    private static final int __HASH_REPLACEMENT = '@';


   /**
    * When reading we need to be careful not to impart any changes
    * on the first char after a newline.
    */
    private boolean _newline = true;


    public HashCharConvertorReader(Reader r){
       super(r);
    }


    /**
     * take our char stream -> write to output stream converting # to @
     * The input stream can be char[] -> we need to assume we can only read 1 char at a time.
     */

    public int read() throws IOException{
        int rv = super.read();
        // Holds the flag from before this char: the first non-blank char of each line is returned
        // unconverted, so a leading '#' stays '#'.
        boolean newline = _newline;
        // Spaces and tabs keep the newline state, so indentation does not count as the first char.
        if((_newline) && (rv != '\040') && (rv != '\t')){
           _newline = false;
        }

        if((rv == '\n') || (rv == '\r')){
           // Either '\r' or '\n' starts a new line, so both CRLF and LF endings work.
           _newline = true;
           return rv;
        }
        else{
           if(!newline){
             if(rv == __HASH){
                return __HASH_REPLACEMENT;
             }
             else if(rv == '&'){
                return '[';
             }
           }
           return rv;
        }
    }


    public int read(char[] cbuf, int off, int len) throws IOException{
        int rv = super.read(cbuf, off, len);
        for(int i = off; i < off + rv; i++){
            boolean newline = _newline;
            char c = cbuf[i];
            if((_newline) && (c != '\040') && (c != '\t')){
               _newline = false;
            }
            if((c == '\n') || (c == '\r')){
               _newline = true;
            }
            else if(!newline){
               if(c == __HASH){
                  cbuf[i] = (char) __HASH_REPLACEMENT;
               }
               else if(c == '&'){
                  cbuf[i] = '[';
               }
            }
        }
        return rv;
    }

}
