/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.md;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest that the JDK's digest of the same name computes.
 */
abstract class JdkDigest extends MessageDigest
{
    private final MessageDigest jdkDigest;

    JdkDigest(String algorithm)
        throws NoSuchAlgorithmException
    {
        super(algorithm);
        jdkDigest = MessageDigest.getInstance(algorithm);
    }

    protected void engineUpdate(byte input)
    {
        jdkDigest.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len)
    {
        jdkDigest.update(input, offset, len);
    }

    protected byte[] engineDigest()
    {
        return jdkDigest.digest();
    }

    protected void engineReset()
    {
        jdkDigest.reset();
    }
}
