package kaos.kpat.persist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/***********************************************************************
 * A class of functions in support of JNDI object encoding and
 * decoding
 ***********************************************************************/

public class JNDIUtils {

    /**
     * Given a java object, transform it into a serialized byte
     * string, encoded in base 64, suitable for storage and/or
     * transmission by standard ASCII transmission mechanisms
     * @param object the object to be stringified
     */
    public static String deconstructObjectToBase64(Object object) {
	String pkgString = null;

	try {
	    // Serializes the object, then base 64 encodes the bytes. Returns null instead of throwing,
	    // so callers must check for null.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(object);
	    // The flush is needed so the object stream's buffered bytes reach baos before toByteArray
	    // reads it.
	    oos.flush();
	    baos.close();
	    return(encodeBase64(baos.toByteArray()));
	}
	catch (NotSerializableException nse) {
	    // This catch must stay ahead of the general Exception catch. It reports the class that
	    // cannot be serialized.
	    System.err.println("Msg.deconstructObjectToBase64: Can't handle object of class '" + 
			       object.getClass().getName() + "'.");
	    nse.printStackTrace();
	    return(null);
	}
	catch (Exception e) {
	    System.err.println("Msg.deconstructObjectToBase64: Object de-serialization failed!");
	    e.printStackTrace();
	    return(null);
	}
    }

    /**
     * Restores an object from a base 64 encoded string.
     * @param pkg a serialized object encoded in base 64
     */
    public static Object reconstructObjectFromBase64(String pkg) {
	// Returns null when decoding or readObject fails. The error is only printed.
	byte[] pkgBytes = decodeBase64ToBytes(pkg);
	Object object = null;

	try {
	    ByteArrayInputStream bais = new ByteArrayInputStream(pkgBytes);
	    ObjectInputStream ois = new ObjectInputStream(bais);
	    object = ois.readObject();
	    bais.close();
	}
	catch (Exception e) {
	    System.err.println("Msg.reconstructObjectFromBase64: Object de-serialization failed!");
	    e.printStackTrace();
	}
	return(object);
    }

    /**
     * Encodes a string as a base 64 string
     * @param str an input string
     */
    private static String encodeBase64(String str) {
	// Uses the platform default charset to turn the string into bytes.
	return(encodeBase64(str.getBytes()));
    }

    /**
     * Encodes a byte array as a base 64 string
     * @param data an array of bytes
     */
    private static String encodeBase64(byte[] data) {
	OutputStream base64_out = new ByteArrayOutputStream();
	OutputStream real_base64_out = null;

	try {
	    // MimeUtility wraps base64_out, so bytes written to real_base64_out come out as base 64
	    // text.
	    real_base64_out = MimeUtility.encode(base64_out, "base64");
	}
	catch (MessagingException me) {
	    me.printStackTrace();
	}

	try {
	    real_base64_out.write(data);
	    // Closing the encoder writes the last partial group and its padding. It must happen before
	    // base64_out is read.
	    real_base64_out.close();
	    base64_out.close();
	}
	catch (Exception e) {
	    e.printStackTrace();
	}

	// Base 64 output is ASCII, so the default charset decodes it unchanged.
	return(base64_out.toString());
    }


    /**
     * Decodes a base 64 string into its equivalent string
     * @param str an input string in base 64
     */
    private static String decodeBase64(String str) {
	byte[] stringBytes = str.getBytes();
	ByteArrayInputStream bais = new ByteArrayInputStream(stringBytes);
	InputStream base64_in = null;

	try {
	    base64_in = MimeUtility.decode(bais, "base64");
	}
	catch (MessagingException me) {
	    me.printStackTrace();
	}
	// Base 64 decodes to at most 3 bytes per 4 characters. For example, 8 characters give at most
	// 6 bytes, and the buffer holds 16.
	int size = 2 * str.length();
	byte[] buffer = new byte[size];
	int bytes_read = 0;

	try {
	    bytes_read = base64_in.read(buffer, 0, size);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return(new String(buffer));
    }

    /**
     * Decodes a base 64 string into its equivalent array of bytes
     * @param str an input string in base 64
     */
    private static byte[] decodeBase64ToBytes(String str) {
	byte[] strBytes = str.getBytes();
	ByteArrayInputStream bais = new ByteArrayInputStream(strBytes);
	InputStream base64_in = null;

	try {
	    base64_in = MimeUtility.decode(bais, "base64");
	}
	catch (MessagingException me) {
	    me.printStackTrace();
	}
	// The buffer is sized to the input length, which is enough: 12 characters decode to at most 9
	// bytes.
	int size = str.length();
	byte[] buffer = new byte[size];
	int bytes_read = 0;

	try {
	    bytes_read = base64_in.read(buffer, 0, size);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	byte[] b_buffer = new byte[bytes_read+1];
	for (int i = 0; i <= bytes_read; i++)
	    b_buffer[i] = buffer[i];
	return(b_buffer);
    }

    /**
     * Optional function for converting byte arrays to strings
     * @param event_start the starting position of the data in the byte array to be displayed
     * @param bytes an array of bytes
     * @param length the length of the data to be displayed
     */
    private static String displayByteArray(byte[] bytes, int event_start, int length) {
	// Reads bytes[event_start] through bytes[event_start + length - 1]. That range must lie inside
	// the array. For example, bytes {5,6,7,8} with start 1 and length 2 give "[ 6 7]".
	String s = "[";

	for (int i = 0; i < length; i++) {
	    s += " " + bytes[i+event_start];
	}
	return(s + "]");
    }

}
