/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.rsa;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The provider's MD5/RSA/PKCS#1 signature, which is the JDK's MD5withRSA.
 */
public final class MD5RSASignature extends SignatureSpi
{
    /**
     * Signs and verifies by passing each init, update, sign and verify call to a JDK MD5withRSA
     * Signature, so that object's rule of initializing before updating applies; any parameter get
     * or set throws.
     */
    private final Signature jdkSignature;

    public MD5RSASignature()
        throws NoSuchAlgorithmException
    {
        jdkSignature = Signature.getInstance("MD5withRSA");
    }

    protected void engineInitVerify(PublicKey publicKey)
        throws InvalidKeyException
    {
        jdkSignature.initVerify(publicKey);
    }

    protected void engineInitSign(PrivateKey privateKey)
        throws InvalidKeyException
    {
        jdkSignature.initSign(privateKey);
    }

    protected void engineUpdate(byte b)
        throws SignatureException
    {
        jdkSignature.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len)
        throws SignatureException
    {
        jdkSignature.update(b, off, len);
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        return jdkSignature.sign();
    }

    protected boolean engineVerify(byte[] sigBytes)
        throws SignatureException
    {
        return jdkSignature.verify(sigBytes);
    }

    @Deprecated
    protected void engineSetParameter(String param, Object value)
    {
        throw new InvalidParameterException("no parameters");
    }

    @Deprecated
    protected Object engineGetParameter(String param)
    {
        throw new InvalidParameterException("no parameters");
    }
}
