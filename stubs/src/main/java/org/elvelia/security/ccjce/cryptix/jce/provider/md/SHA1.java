/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.md;

import java.security.NoSuchAlgorithmException;

/**
 * The provider's SHA digest.
 */
public final class SHA1 extends JdkDigest
{
    public SHA1()
        throws NoSuchAlgorithmException
    {
        super("SHA");
    }
}
