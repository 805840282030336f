// Stand-in for the policy certificate library (pcert), which no registry serves: a policy (text,
// here the Base64 form of a serialized policy) signed by its issuer, carried with the issuer's
// X.509 certificate. verify checks that the certificate is trusted by the given trust store (the
// same certificate, or one it signed) and that the signature over the policy holds.
package pcert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class PolicyCertificate implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] _rawBytes;
    private transient String _policy;
    private transient byte[] _signature;
    private transient String _signatureAlgorithm;
    private transient X509Certificate _issuer;

    private PolicyCertificate(byte[] rawBytes) {
        _rawBytes = rawBytes.clone();
    }

    /**
     * Reads a certificate from its byte form: the policy, the signature algorithm, the signature
     * and the issuer's certificate, each preceded by its length.
     */
    public static PolicyCertificate generate(byte[] rawBytes) throws IOException, GeneralSecurityException {
        PolicyCertificate pc = new PolicyCertificate(rawBytes);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rawBytes));
        pc._policy = new String(readBlock(in), StandardCharsets.UTF_8);
        pc._signatureAlgorithm = new String(readBlock(in), StandardCharsets.UTF_8);
        pc._signature = readBlock(in);
        pc._issuer = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(readBlock(in)));
        return pc;
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    public byte[] rawBytes() {
        return _rawBytes.clone();
    }

    public String policy() {
        return _policy;
    }

    public void verify(String truststorePath, String truststoreType) throws IOException, GeneralSecurityException {
        if (_issuer == null) {
            throw new SignatureException("certificate not read: use generate(rawBytes)");
        }
        KeyStore trustStore = KeyStore.getInstance(truststoreType);
        InputStream in = new FileInputStream(truststorePath);
        try {
            trustStore.load(in, null);
        } finally {
            in.close();
        }
        if (!isTrusted(trustStore)) {
            throw new SignatureException("issuer not trusted: " + _issuer.getSubjectX500Principal());
        }
        _issuer.checkValidity();
        Signature sig = Signature.getInstance(_signatureAlgorithm);
        sig.initVerify(_issuer);
        sig.update(_policy.getBytes(StandardCharsets.UTF_8));
        if (!sig.verify(_signature)) {
            throw new SignatureException("policy signature does not verify");
        }
    }

    private boolean isTrusted(KeyStore trustStore) throws GeneralSecurityException {
        for (Enumeration<String> e = trustStore.aliases(); e.hasMoreElements();) {
            Certificate trusted = trustStore.getCertificate(e.nextElement());
            if (trusted == null) {
                continue;
            }
            if (trusted.equals(_issuer)) {
                return true;
            }
            try {
                _issuer.verify(trusted.getPublicKey());
                return true;
            } catch (GeneralSecurityException notSignedByIt) {
                // try the next one
            }
        }
        return false;
    }
}
