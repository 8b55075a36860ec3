/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjavax.crypto.spec;

/**
 * Raw secret key bytes for the named algorithm.
 */
public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec
{
    public SecretKeySpec(byte[] key, String algorithm)
    {
        super(key, algorithm);
    }
}
