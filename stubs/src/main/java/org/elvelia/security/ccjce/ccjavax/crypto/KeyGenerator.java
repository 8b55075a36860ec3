/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjavax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.SecretKey;

/**
 * A secret key generator of a registered provider, which the JDK's generator does; "Rijndael" is
 * the JDK's "AES".
 */
public class KeyGenerator
{
    private final javax.crypto.KeyGenerator jdkGenerator;

    private KeyGenerator(javax.crypto.KeyGenerator jdkGenerator)
    {
        this.jdkGenerator = jdkGenerator;
    }

    public static KeyGenerator getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        checkProvider(provider);
        // The provider is only checked for registration and the JDK supplies the generator,
        // whereas the JCE uses the named provider's own.
        return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(
            algorithm.equalsIgnoreCase("Rijndael") ? "AES" : algorithm));
    }

    static void checkProvider(String provider)
        throws NoSuchProviderException
    {
        if(Security.getProvider(provider) == null)
            throw new NoSuchProviderException("no such provider: " + provider);
    }

    public void init(int keysize, SecureRandom random)
    {
        jdkGenerator.init(keysize, random);
    }

    public SecretKey generateKey()
    {
        return jdkGenerator.generateKey();
    }
}
