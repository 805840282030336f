/*
 * Wraps an object for JNDI binding: the constructor serializes it once into a base 64 string, and
 * getReference publishes that string as a "SerializedObject" address with JNDISerialObjectFactory
 * named as the factory class.
 */
package kaos.kpat.persist;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class JNDISerialObject implements Referenceable {
    private String stringifiedObject_ = null;

    public JNDISerialObject(Object object) {
	stringifiedObject_ = JNDIUtils.deconstructObjectToBase64(object);
    }

    public Reference getReference() throws NamingException {
	return new Reference(JNDISerialObject.class.getName(),
			     new StringRefAddr("SerializedObject", stringifiedObject_),
			     kaos.kpat.persist.JNDISerialObjectFactory.class.getName(),
			     null);
    }

    public String toString() {
	return "Object, base 64: " + stringifiedObject_;

    }
}
