/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjavax.crypto;

import java.io.InputStream;

/**
 * Deciphers what is read; read(byte[], int, int) returns -1 at the end and never 0 before it.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream
{
    public CipherInputStream(InputStream is, Cipher cipher)
    {
        super(is, cipher.jdkCipher);
    }
}
