/*
 * Stand-in for the relocated Cryptix JCE: hands the work on to the JDK's own providers.
 */
package org.elvelia.security.ccjce.cryptix.jce.provider.rsa;

import java.io.IOException;
import java.io.InputStream;

/**
 * An RSA public key read from the encoding that RSAPublicKeyImpl.getEncoded() writes.
 */
public class RSAPublicKeyCryptix extends RSAPublicKeyImpl
{
    public RSAPublicKeyCryptix(InputStream is)
        throws IOException
    {
        super(decode(is), decode(is));
    }
}
