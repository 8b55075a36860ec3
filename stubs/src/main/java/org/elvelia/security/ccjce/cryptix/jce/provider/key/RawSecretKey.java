/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.key;

import org.elvelia.security.ccjce.ccjavax.crypto.spec.SecretKeySpec;

/**
 * Raw secret key bytes for the named algorithm.
 */
public class RawSecretKey extends SecretKeySpec
{
    public RawSecretKey(String algorithm, byte[] key)
    {
        super(key, algorithm);
    }
}
