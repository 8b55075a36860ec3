/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjavax.crypto;

import java.io.OutputStream;

/**
 * Enciphers what is written; close() writes the padded last block and closes the wrapped stream.
 */
public class CipherOutputStream extends javax.crypto.CipherOutputStream
{
    public CipherOutputStream(OutputStream os, Cipher cipher)
    {
        super(os, cipher.jdkCipher);
    }
}
