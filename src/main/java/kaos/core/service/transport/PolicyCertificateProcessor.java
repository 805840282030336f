package kaos.core.service.transport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Properties;

import javax.agent.TransportMessage;

import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import pcert.PolicyCertificate;

/**
 * Extracts a Msg from a TransportMessage, optionally through a verified PolicyCertificate whose
 * settings come from the file conf/driver.properties under pcert.home.
 */
public class PolicyCertificateProcessor {

    /**
     * Static, so setUsePolCert on any instance changes the behaviour of every instance.
     */
    private static boolean _usePolCert = false; //does this transport service respond to 
    // PolicyCertificates, i.e., is this Communicator to 
    // get to make sure that the PolicyCertificate is valid
    // and the extract information from the Policy(s).
    private String _polCertHome; //the home directory for the policy certificate project
    private Properties _polCertProperties; //the properties for the policy certificate project
    private Logger _logger = Logger.getLogger(this);

    public PolicyCertificateProcessor() {
    }

    /**
     * Content that is already a Msg is returned directly. Otherwise, and only while certificates
     * are enabled, the certificate is rebuilt, verified, and its Base64 policy is deserialized.
     * Returns null on any failure or when the result is not a Msg.
     */
    public Msg getContent(TransportMessage aMessage) {
        Msg policyMsg = null;  //the policies to return

        Object unwrappedObject = MsgUtils.unwrapObjectContent(aMessage);
        if (unwrappedObject instanceof Msg) {
            return (Msg) unwrappedObject;
        } else {
            if (unwrappedObject instanceof PolicyCertificate && _usePolCert) {
                //the object was sent as a PolicyCertificate and this
                //service has been set up to process PolicyCertificates.
                PolicyCertificate lPolicyCertificate = null;
                try {
                    // Verification below runs on a certificate regenerated from the raw bytes, not
                    // on the received object itself.
                    lPolicyCertificate = PolicyCertificate.generate(((PolicyCertificate) unwrappedObject).rawBytes());
                } catch (Exception e) {
                    if (_logger.isEnabledFor(2)) {
                        _logger.logMessage("getContent: unable to instantiate PolicyCertificate object from its byte representation.", e, 2);
                    }
                    return null; //we've got nothing since we couldn't instantiate the container
                }

                //verify the PolicyCertificate against the guard trust store
                try {
                    String lGuardTruststorePath;

                    // Null when guard.truststore is unset or empty, and that null is passed on to
                    // verify.
                    lGuardTruststorePath = getExpandedProperty("guard.truststore");

                    if (_logger.isEnabledFor(4)) {
                        _logger.logMessage("getContent:  sGuardTruststorePath " + lGuardTruststorePath, 4);
                    }

                    String lGuardTruststoreType;
                    // Falls back to "jks" when guard.truststore.type is not set.
                    lGuardTruststoreType = getProperty("guard.truststore.type", "jks");

                    if (_logger.isEnabledFor(4)) {
                        _logger.logMessage("getContent:  sGuardTruststoreType " + lGuardTruststoreType, 4);
                    }

                    lPolicyCertificate.verify(lGuardTruststorePath, lGuardTruststoreType);

                } catch (Exception e) {
                    if (_logger.isEnabledFor(2)) {
                        _logger.logMessage("getContent: PolicyCertificate verification failed!  Unable to process Policies. \n" + aMessage, e, 2);
                    }
                    return null;
                }

                //if we've made it here, then the PolicyCertificate has
                //been verified, so we can extract the Policies from it.
                String lEncodedPolicyStr;
                Object lPolicyObject;
                try {
                    lEncodedPolicyStr = lPolicyCertificate.policy();
                    // The MIME decoder ignores line separators and other characters outside the
                    // Base64 alphabet in the encoded policy.
                    byte[] lSerializedPolicyBytes = java.util.Base64.getMimeDecoder().decode(lEncodedPolicyStr);

                    ByteArrayInputStream lByteArrayInputStream = new ByteArrayInputStream(lSerializedPolicyBytes);
                    ObjectInputStream lObjectInputStream = new ObjectInputStream(lByteArrayInputStream);
                    lPolicyObject = lObjectInputStream.readObject();
                    lByteArrayInputStream.close();

                } catch (Exception e) {
                    if (_logger.isEnabledFor(2)) {
                        _logger.logMessage("getContent:  Unable to reconstitute Policies from the encoded String. \n" + aMessage, e, 2);
                    }
                    return null;
                }

                // A deserialized object that is not a Msg falls through to the null return below.
                if (lPolicyObject instanceof Msg) {
                    return (Msg) lPolicyObject;
                }
            }
        }

        if (_logger.isEnabledFor(3)) {
            _logger.logMessage("getContent:  unwrapped object content not instance of a Msg! The following content will not be processed further: \n    " + unwrappedObject, 3);
        }
        return null;
    }

    /********************************************************************************
    Method to retrieve an "expanded" String of the given property, by looking up
    into the policy certificate properties.  Each "${name}" reference in the value
    is replaced by the expanded value of the property "name".
     ********************************************************************************/
    public String getExpandedProperty(String aPropertyName) throws Exception {

        //ensure that we've been initialized to the point where we can do this
        if (_polCertProperties == null && _usePolCert) {
            throw new Exception(" Policy cert properties is null! Unable to retrieve the requested property." + aPropertyName);
        }

        String polCertPropertyStr;
        polCertPropertyStr = getProperty(aPropertyName);

        // An unset property and an empty value both yield null rather than an empty string.
        if (polCertPropertyStr == null || polCertPropertyStr.length() == 0) {
            return null;
        }

        StringBuffer buf = new StringBuffer();

        // read, scan, and append
        for (int i = 0; i < polCertPropertyStr.length();) {
            // Example: with home=/opt and path=${home}/conf, expanding "path" gives "/opt/conf".
            // References are expanded recursively, and a reference to an unset name appends the
            // text "null".
            int i2 = polCertPropertyStr.indexOf("${", i);
            if (i2 < 0) {
                buf.append(polCertPropertyStr.substring(i, polCertPropertyStr.length()));
                break;
            }
            // The search for the closing brace starts after "${", so "${}" is read as an empty
            // property name.
            int i3 = polCertPropertyStr.indexOf("}", i2 + 2);
            if (i3 < 0) {
                throw new Exception("Missing '}' in property \"" + aPropertyName + "\".");
            }
            String propName = polCertPropertyStr.substring(i2 + 2, i3);

            String propValue = getExpandedProperty(propName);

            buf.append(polCertPropertyStr.substring(i, i2));
            buf.append(propValue);
            // Scanning resumes after the brace. Text after the last reference is appended by the
            // i2 < 0 branch.
            i = i3 + 1;
        }

        return buf.toString();
    }

    /*************************************************************************
     * Method to retrieve an individual property from the policy certificate
     * properties, with a default value.
     *************************************************************************/
    public String getProperty(String aPropName, String aDefaultValue) {
        // Precondition: the properties were loaded, which needs pcert.home set and
        // setUsePolCert(true). Otherwise _polCertProperties is null.
        return _polCertProperties.getProperty(aPropName, aDefaultValue);
    }

    public String getProperty(String aPropName) {
        return _polCertProperties.getProperty(aPropName);
    }

    private void initPolCertVars() throws Exception {
        //read the policy certificate home directory from the system properties
        _polCertHome = System.getProperty("pcert.home");
        // Without pcert.home, certificate use is switched off even when setUsePolCert(true) has
        // just enabled it.
        if (_polCertHome == null) {
            if (_logger.isEnabledFor(3)) {
                _logger.logMessage("initPolCertVars: Please define \"pcert.home\"" + " property to use PolicyCertificate.  This run will continue " + "*without* PolicyCertificate!", 3);

            }
            //as long as the pcert.home property isn't defined, we'll
            //assume that we can't support PolicyCertificate, and
            //set the _usePolCert data member accordingly
            _usePolCert = false;
        } else {
            loadPolCertProperties();
            // Stored so that values in driver.properties can refer to ${pcert.home}.
            _polCertProperties.setProperty("pcert.home", _polCertHome);
        }
    }

    private void loadPolCertProperties() {
        _polCertProperties = new Properties();

        FileInputStream lPropertyInputStream;
        //open the file
        File lFile = new File(_polCertHome + File.separator + "conf" + File.separator + "driver.properties");

        //read the file
        try {
            lPropertyInputStream = new FileInputStream(lFile);
            _polCertProperties.load(lPropertyInputStream);

        } catch (Exception e) {
            if (_logger.isEnabledFor(1)) {
                _logger.logMessage("Couldn't read driver properties", e, 1);
            }
            // Failing to read the file ends the JVM with status 1 instead of returning to the
            // caller.
            System.exit(1);
        }
    }

    /**
     * Each call with true reloads driver.properties. Exceptions thrown during initialization are
     * discarded.
     */
    public void setUsePolCert(boolean aUsePolCert) {
        _usePolCert = aUsePolCert;
        if (_usePolCert) {
            //we need to initialize the PolicyCertificate vars
            try {
                initPolCertVars();
            } catch (Exception e) {
                //failures are ignored here
            }
        }
    }
} //class
