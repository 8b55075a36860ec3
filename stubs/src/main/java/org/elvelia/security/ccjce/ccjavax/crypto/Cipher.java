/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjavax.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * A cipher of a registered provider, which the JDK's cipher of the same transformation does.
 */
public class Cipher
{
    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;

    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    final javax.crypto.Cipher jdkCipher;

    private Cipher(javax.crypto.Cipher jdkCipher)
    {
        this.jdkCipher = jdkCipher;
    }

    /**
     * "PKCS#5" padding is the JDK's "PKCS5Padding".
     */
    public static Cipher getInstance(String transformation, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        KeyGenerator.checkProvider(provider);
        // The provider is only checked for registration and the JDK picks the cipher, whereas the
        // JCE takes it from the named provider.
        return new Cipher(javax.crypto.Cipher.getInstance(transformation.replace("PKCS#5", "PKCS5Padding")));
    }

    public void init(int mode, Key key)
        throws InvalidKeyException
    {
        jdkCipher.init(mode, key);
    }
}
