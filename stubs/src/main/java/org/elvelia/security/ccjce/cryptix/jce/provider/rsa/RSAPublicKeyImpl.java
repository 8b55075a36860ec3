/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.rsa;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPublicKey;

/**
 * An RSA public key. Its encoding is the modulus and then the exponent, each a two-byte
 * big-endian bit length followed by the magnitude.
 */
public class RSAPublicKeyImpl implements RSAPublicKey
{
    private final BigInteger modulus;

    private final BigInteger publicExponent;

    public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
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
        return encode(modulus, publicExponent);
    }

    static byte[] encode(BigInteger... values)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for(BigInteger x : values)
        {
            int bits = x.bitLength();
            byte[] magnitude = x.toByteArray();
            int len = (bits + 7) / 8;
            baos.write(bits >>> 8);
            baos.write(bits & 0xFF);
            baos.write(magnitude, magnitude.length - len, len);
        }
        return baos.toByteArray();
    }

    static BigInteger decode(InputStream is)
        throws IOException
    {
        DataInputStream dis = new DataInputStream(is);
        byte[] magnitude = new byte[(dis.readUnsignedShort() + 7) / 8];
        dis.readFully(magnitude);
        return new BigInteger(1, magnitude);
    }
}
