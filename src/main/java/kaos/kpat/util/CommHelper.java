/*
 * Exchanges line-oriented text over a socket. init wraps the socket's streams in a buffered reader
 * and writer, and every send or receive method depends on them, so init must succeed first. Send
 * methods write and flush immediately. Each receive method builds on receiveLine: it raises
 * CommException on an I/O error or end of stream, and ProtocolException when a line lacks an
 * expected prefix, keyword or token. The parse helpers split received text into
 * whitespace-separated tokens.
 */
package kaos.kpat.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class CommHelper 
{
    private static final boolean _debug = false;
    
    protected Socket 		_socket=null;
    
    protected BufferedReader 	_bufReader=null;
    
    protected BufferedWriter 	_bufWriter=null;

    /**
     * Returns false on a null socket or a stream failure; on success the reader and writer are
     * ready for the send and receive methods.
     */
    public boolean init(Socket socket) 
    {
	    if (socket==null) {
	        return false;
	    }
	
	    //
	    // receiver initialization
	    //
	    InputStreamReader in = null;
	    // The socket is stored before the streams are opened, so it stays set even when stream
	    // setup fails and false is returned.
	    _socket = socket;    
        try {
            in = new InputStreamReader(_socket.getInputStream());
	        _bufReader = new BufferedReader(in);
            
	        //
	        // send initialization
	        //
	        _bufWriter = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream()));
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	        
	    return true;
    }

    public Socket getSocket() 
    {
	    return _socket;
    }
    
/*------------------------
 * SEND
 ------------------------*/
    public void sendLine(String str) 
	throws CommException
    {
	    try {
	        _bufWriter.write(str);
	        // Every line ends in CR LF, which the peer's readLine strips, as receiveLine does
	        // here.
	        _bufWriter.write("\r\n");
            _bufWriter.flush();
	    }
        catch(Exception e) {
            e.printStackTrace();

            // Any failure, including a writer that init never created, becomes a CommException
            // with no message once the stack trace is printed.
            throw new CommException();
	    }
    }
   

    /**
     * Unlike sendLine, no line terminator is added, so the text goes out exactly as given.
     */
    public void sendBlob(String str) 
	throws CommException
    {
	    try {
	        _bufWriter.write(str);
            _bufWriter.flush();
	    }
        catch(Exception e) {
            e.printStackTrace();

            throw new CommException();
	    }
    }


/*------------------------
 * RECEIVE
 ------------------------*/
    public String receiveLine() 
	throws CommException
    {
        String str = null;
        try {
            str = _bufReader.readLine();
        }
        catch (IOException e) {
            throw new CommException("unable to read a line from socket");
        }

        // readLine returns null only at end of stream, so a null here means the peer closed its
        // side.
        if (str == null) {
            throw new CommException("other end closed socket");
        }
	
        return str;
    }


    /**
     * Receives a line that must start with the given prefix (case-insensitive)
     * and returns the part after it.
     */
    public String receiveRemainingLine(String expected) 
	throws CommException, ProtocolException
    {
        //
        // receive line
        //
        String str = receiveLine();
        
        //
        // check and get remaining
        //
        if (str.regionMatches(true, 0, expected, 0, expected.length())) {
            // Runs only when the line starts with the prefix, ignoring case; for example, prefix
            // "USER " and line "user bob" give "bob".
            String remaining = str.substring(expected.length(), str.length());

	        return remaining;            
        }
        
        throw new ProtocolException("substring not found");
    }

    
    public void receiveMatch(String expected) 
	throws CommException, ProtocolException
    {
        //
        // receive line
        //
        String str = receiveLine();

        // The whole line must equal the keyword, ignoring case; a partial match is rejected.
        if (str.equalsIgnoreCase(expected) == false) {
            throw new ProtocolException("no match found: looked for " + expected + " in {" + str + "}");
        }
    }

    /**
     * Reads exactly the given count of characters from the decoding reader and keeps the low eight
     * bits of each as a byte.
     */
    public byte[] receiveBlob(int bytes) 
	throws CommException
    {
        //
        // read
        //
        byte[] bin = new byte[bytes];
        
        try {
            for (int i = 0; i < bytes; i++) {
                int b = _bufReader.read();
                // A short stream stops the read with an error rather than returning a partly
                // filled array.
                if (b == -1) {
                    throw new CommException("other end closed socket");
                }
                
                bin[i] = (byte) b;
            }
        }
        catch (IOException e) {
            throw new CommException("unable to read a line from socket");
        }

        if (bin == null) {
            throw new CommException("other end closed socket");
        }
	
        return bin;
    }
    
    
    /**
     * Only the first n entries are compared, so n must not exceed strs.length; the index of the
     * first case-insensitive match is returned.
     */
    public int receiveMatchIndex(int n, String[] strs) 
	throws CommException, ProtocolException
    {
        //
        // receive line
        //
        String str = receiveLine();
        
        //
        // try to match line to tokens
        //
        for (int i = 0; i < n; i++) {
            if (str.equalsIgnoreCase(strs[i])) {
                return i;
            }
        }

        // Joins the candidates for the error message; for example, {"OK","NO"} gives "OK, NO, ".
        String sss = "";
        for (int i = 0; i < n; i++) {
            sss += strs[i] + ", ";
        }

        throw new ProtocolException("no match found: looked for " + str + " in {" + sss + "}");
    }

    /**
     * Strips the expected prefix first, then matches only the rest of the line against the first n
     * candidates.
     */
    public int receiveRemainingMatchIndex(int n, String[] strs, String expected)
    throws CommException, ProtocolException
    {
        //
        // receive line
        //
        String remaining = receiveRemainingLine(expected);
        
        //
        // try to match line to tokens
        //
        for (int i = 0; i < n; i++) {
            if (remaining.equalsIgnoreCase(strs[i])) {
                return i;
            }
        }

        throw new ProtocolException("no match found");
    }
    
    public String[] receiveParsed() 
		throws CommException
    {
        String str = receiveLine();
        
        String[] tokens = parse(str);
        
        return tokens;
    }

    
    public String[] receiveParsedSpecific(String format) 
	throws CommException, ProtocolException
    {
        String str = receiveLine();
        
        String[] tokens = parseSpecific(str, format);
        
        return tokens;
    }

    public String[] receiveRemainingParsed(String expected) 
	throws CommException, ProtocolException
    {
        String remaining = receiveRemainingLine(expected);
        
        String[] tokens = parse(remaining);
        
        return tokens;
    }

    public String[] receiveRemainingParsedSpecific(String format, String expected) 
	throws CommException, ProtocolException
    {
        String remaining = receiveRemainingLine(expected);
        
        String[] tokens = parseSpecific(remaining, format);
        
        return tokens;
    }
    

/*------------------------
 * HELPER
 ------------------------*/

    protected String[] parse(String str)
    {
        StringTokenizer tokenizer = new StringTokenizer(str);
        // Splits on the default whitespace characters, so an empty or blank string yields a
        // zero-length array.
        int n = tokenizer.countTokens();
        String[] tokens = new String[n];
    
        int i = 0;
        while(i < n){
            tokens[i] = tokenizer.nextToken();
            
            i++;
        }
        
        return tokens;
    }

    
    /**
     * Splits str according to format: each entry of format is the number of
     * tokens to join into one field, 0 meaning all remaining tokens.
     */
    protected String[] parseSpecific(String str, String format)
    {
        StringTokenizer tokenizer = new StringTokenizer(str);
        // Each format token is a count of input tokens. For example, str "a b c d" with format "1
        // 2 0" gives "a", then "bc", then "d ".
        String[] _formats = parse(format);
        String[] tokens = new String[_formats.length];
        
        for (int i = 0; i < _formats.length; i++) {
            // A format token that is not a number throws NumberFormatException here.
            int n = (new Integer(_formats[i])).intValue();
            StringBuffer buf = new StringBuffer();
            
            if (n == 0) {
                while(tokenizer.hasMoreTokens()) {
                    // A count of zero consumes every remaining token, each followed by a space, so
                    // the last field ends with a trailing space.
                    buf.append(tokenizer.nextToken() + " ");
                }
         
                tokens[i] = buf.toString();   
            }
            else {
                for (int j = 0; j < n; j++) {
                    // Counted tokens are joined with no separator, and running out of tokens
                    // throws NoSuchElementException.
                    buf.append(tokenizer.nextToken());
                }
         
                tokens[i] = buf.toString();   
            }             
        }
        
        return tokens;
    }
}
