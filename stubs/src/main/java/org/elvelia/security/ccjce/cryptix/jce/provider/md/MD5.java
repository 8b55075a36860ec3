/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.md;

import java.security.NoSuchAlgorithmException;

/**
 * The provider's MD5 digest.
 */
public final class MD5 extends JdkDigest
{
    public MD5()
        throws NoSuchAlgorithmException
    {
        super("MD5");
    }
}
