/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider;

import java.security.Provider;

import org.elvelia.security.ccjce.cryptix.jce.provider.md.MD5;
import org.elvelia.security.ccjce.cryptix.jce.provider.md.SHA1;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.MD5RSASignature;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAKeyPairGenerator;

/**
 * The CryptixCrypto provider: the SHA and MD5 digests, the RSA key pair generator and the
 * MD5/RSA/PKCS#1 signature.
 */
public final class CryptixCrypto extends Provider
{
    public CryptixCrypto()
    {
        super("CryptixCrypto", "1.0", "CryptixCrypto stand-in on the JDK's providers");
        // This stub registers only four services, whereas the Cryptix provider also registers
        // ciphers such as Blowfish.
        put("MessageDigest.SHA", SHA1.class.getName());
        put("MessageDigest.MD5", MD5.class.getName());
        put("KeyPairGenerator.RSA", RSAKeyPairGenerator.class.getName());
        put("Signature.MD5/RSA/PKCS#1", MD5RSASignature.class.getName());
    }
}
