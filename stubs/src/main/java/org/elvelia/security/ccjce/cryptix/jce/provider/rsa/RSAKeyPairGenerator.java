/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.rsa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * The provider's RSA key pair generator: the JDK makes the pair, and it is handed out as an
 * RSAPrivateCrtKeyCryptix and an RSAPublicKeyImpl.
 */
public final class RSAKeyPairGenerator extends KeyPairGeneratorSpi
{
    private final KeyPairGenerator jdkGenerator;

    public RSAKeyPairGenerator()
        throws NoSuchAlgorithmException
    {
        jdkGenerator = KeyPairGenerator.getInstance("RSA");
    }

    public void initialize(int keysize, SecureRandom random)
    {
        jdkGenerator.initialize(keysize, random);
    }

    public KeyPair generateKeyPair()
    {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey)jdkGenerator.generateKeyPair().getPrivate();
        return new KeyPair(new RSAPublicKeyImpl(k.getModulus(), k.getPublicExponent()),
            new RSAPrivateCrtKeyCryptix(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
                k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(),
                k.getCrtCoefficient()));
    }
}
