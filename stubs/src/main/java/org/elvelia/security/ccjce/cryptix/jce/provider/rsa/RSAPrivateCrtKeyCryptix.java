/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPrivateCrtKey;

/**
 * An RSA private key with its Chinese remainder values. Its encoding is the modulus, the public
 * and private exponents, the primes P and Q, their exponents and the CRT coefficient, each as
 * RSAPublicKeyImpl writes a value.
 */
public class RSAPrivateCrtKeyCryptix implements RSAPrivateCrtKey
{
    private final BigInteger[] values;

    RSAPrivateCrtKeyCryptix(BigInteger... values)
    {
        this.values = values;
    }

    public RSAPrivateCrtKeyCryptix(InputStream is)
        throws IOException
    {
        values = new BigInteger[8];
        for(int i = 0; i < values.length; i++)
            values[i] = RSAPublicKeyImpl.decode(is);
    }

    public BigInteger getModulus()
    {
        return values[0];
    }

    public BigInteger getPublicExponent()
    {
        return values[1];
    }

    public BigInteger getPrivateExponent()
    {
        return values[2];
    }

    public BigInteger getPrimeP()
    {
        return values[3];
    }

    public BigInteger getPrimeQ()
    {
        return values[4];
    }

    public BigInteger getPrimeExponentP()
    {
        return values[5];
    }

    public BigInteger getPrimeExponentQ()
    {
        return values[6];
    }

    public BigInteger getCrtCoefficient()
    {
        return values[7];
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "RAW";
    }

    public byte[] getEncoded()
    {
        return RSAPublicKeyImpl.encode(values);
    }
}
