/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.ccjava.security.interfaces;

/**
 * An RSA private key with its Chinese remainder values, read through the JDK's getters.
 */
public interface RSAPrivateCrtKey extends java.security.interfaces.RSAPrivateCrtKey
{
}
