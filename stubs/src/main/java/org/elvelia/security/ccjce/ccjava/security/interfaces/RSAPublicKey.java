/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjava.security.interfaces;

/**
 * An RSA public key, read through the JDK's getters.
 */
public interface RSAPublicKey extends java.security.interfaces.RSAPublicKey
{
}
