/*
 * Implements the SecurityHelper operations with the standard Java Cryptography Architecture:
 * Blowfish key generation and stream encryption, SHA or MD5 digests, RSA key-pair generation, and
 * MD5withRSA signing and verification. Each public method first checks its algorithm names
 * case-insensitively against a small accepted set and throws NoSuchAlgorithmException otherwise.
 * It then does the work inside a try block that rethrows NoSuchAlgorithmException unchanged and
 * wraps most other failures in a RuntimeException. Asymmetric keys cross the API as byte arrays:
 * storeAsymmetricKey writes RSA components in a fixed order through toStream, and
 * restoreAsymmetricKey reads them back in that order through fromStream, so RSA keys from
 * generateKeys feed straight into the signing and verifying methods.
 */
package org.elvelia.security.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.elvelia.security.KeysHolder;
import org.elvelia.security.SecurityHelper;

/**
 * Holds no fields; every call builds its own generator, digest, cipher or Signature, so nothing
 * carries over from one call to the next.
 */
public class SecurityHelperJava extends SecurityHelper {

    /**
     * Returns the raw encoded bytes of a fresh 128-bit Blowfish key, a 16-byte array, which is the
     * form createSecureOutputStream and createSecureInputStream take as their key argument. Only
     * "blowfish" in any letter case is accepted.
     */
    public byte[] generateKey(String algorithm) throws NoSuchAlgorithmException {
       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("blowfish"))
           throw new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

        try {
                KeyGenerator kg = KeyGenerator.getInstance("Blowfish");
                kg.init(128);
                return kg.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
                // Rethrown unchanged so callers get the declared checked exception rather than the
                // RuntimeException wrapper used for every other failure.
                throw e;
        } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to get hash: " +e);
        }
    }

    /**
     * Generates a 2048-bit pair and returns a KeysHolder of two byte arrays, the private key first
     * and the public key second, each in the storeAsymmetricKey layout: eight components for the
     * private half, modulus and public exponent for the public half.
     */
    public KeysHolder generateKeys(String algorithm) throws NoSuchAlgorithmException {
       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("rsa") &&
           !algorithm.toLowerCase().equals("dsa"))
         throw
           new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

        try {
                // The name has already passed the check above, so anything that is not "rsa" here
                // can only be "dsa".
                String alg = algorithm.toLowerCase().equals("rsa") ? "RSA" : "DSA";

                KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
                kpg.initialize(2048);
                KeyPair keys = kpg.generateKeyPair();
                // Both halves go through storeAsymmetricKey with "rsa", the layout that
                // restoreAsymmetricKey reads back when signing and verifying.
                return new KeysHolder(storeAsymmetricKey(keys.getPrivate(), true, "rsa"),
                           storeAsymmetricKey(keys.getPublic(), false, "rsa"));
        } catch (NoSuchAlgorithmException e) {
                throw e;
        } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to get hash: " +e);
        }
    }


    /**
     * Digests the whole array in one update. "sha" maps to the JCA name "SHA", the SHA-1 alias,
     * giving a 20-byte result; "md5" gives 16 bytes.
     */
    public byte[] getHash(byte[] data, String algorithm) throws NoSuchAlgorithmException {

       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("sha") &&
           !algorithm.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");


       try {
                String alg = algorithm.toLowerCase().equals("sha") ? "SHA" : "MD5";

                MessageDigest md = MessageDigest.getInstance(alg);
                md.update(data);
                return md.digest();
        } catch (NoSuchAlgorithmException e) {
                throw e;
        } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to get hash: " +e);
        }
    }

    /**
     * Produces the same digest as the array overload, but feeds it from the stream in 4096-byte
     * chunks so the input never has to fit in memory at once. The stream is read until the loop
     * ends but is not closed; closing stays with the caller.
     */
    public byte[] getHash(InputStream is, String algorithm) throws NoSuchAlgorithmException {

       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("sha") &&
           !algorithm.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");


        try {
                String alg = algorithm.toLowerCase().equals("sha") ? "SHA" : "MD5";

                MessageDigest md = MessageDigest.getInstance(alg);
                int rb = 0;
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at end of stream, and also if it returns 0.
                // For a 10000-byte stream with full reads, the updates are 4096, 4096 and 1808
                // bytes. Only the first rb bytes are passed on, because the buffer's tail may
                // still hold data from an earlier read.
                while((rb = is.read(buffer, 0, buffer.length)) > 0) {
                  md.update(buffer, 0, rb);
                }
                return md.digest();
        } catch (NoSuchAlgorithmException e) {
                throw e;
        } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to get hash: " +e);
        }
    }



    /**
     * Wraps os so that bytes written to it are Blowfish-encrypted with the given raw key, using
     * the provider's default mode and padding for the name "Blowfish". The caller must close the
     * returned stream: CipherOutputStream writes the final padded block only on close, and closing
     * it also closes os.
     */
    public OutputStream createSecureOutputStream(OutputStream os, byte[] key, String algorithm) throws NoSuchAlgorithmException {

       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("blowfish"))
         throw
           new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

        try {
          // A null or empty key, or one whose length Blowfish rejects, fails here or in init, and
          // the catch below wraps that failure in a RuntimeException.
          SecretKeySpec sks = new SecretKeySpec(key, "Blowfish");
          Cipher cipher = Cipher.getInstance("Blowfish");
          cipher.init(Cipher.ENCRYPT_MODE, sks);
          return new CipherOutputStream(os, cipher);
       } catch (NoSuchAlgorithmException e) {
                throw e;
       } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to create SecureOutputStream: " +e);
       }
    }

    /**
     * Decrypting counterpart of createSecureOutputStream. It needs the same key bytes and the same
     * cipher name so that the default mode and padding match; otherwise reading fails or yields
     * different bytes.
     */
    public InputStream createSecureInputStream(InputStream is, byte[] key, String algorithm) throws NoSuchAlgorithmException {

       if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

       if (!algorithm.toLowerCase().equals("blowfish"))
         throw
           new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

        try {
          SecretKeySpec sks = new SecretKeySpec(key, "Blowfish");
          Cipher cipher = Cipher.getInstance("Blowfish");
          cipher.init(Cipher.DECRYPT_MODE, sks);
          return new CipherInputStream(is, cipher);
       } catch (NoSuchAlgorithmException e) {
                throw e;
       } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to create SecureInputStream: " +e);
       }
    }



    /**
     * Signs the array with MD5withRSA using a private key in the storeAsymmetricKey layout; only
     * "rsa" and "md5" are accepted, each in any case. With a 2048-bit key from generateKeys the
     * signature is 256 bytes.
     */
    public byte[] createSignature(byte[] data, byte[] key, String digestType, String encryptionType) throws NoSuchAlgorithmException {

       if (encryptionType == null) throw new NoSuchAlgorithmException("encryptionType == null");

       if (digestType == null) throw new NoSuchAlgorithmException("algdigestType == null");


       if (!encryptionType.toLowerCase().equals("rsa"))
         throw
           new NoSuchAlgorithmException("Encryption type "+encryptionType+" isn't supported");

       if (!digestType.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Digest type "+digestType+" isn't supported");


            // restoreAsymmetricKey with isPrivate true either returns the key from generatePrivate
            // or throws, so on this path the instanceof test passes and retValue is set.
            byte[] retValue = null;
            try {
                Signature sgn = Signature.getInstance("MD5withRSA");
                Key restoredKey =
                      restoreAsymmetricKey(key, true, "rsa");
                if (restoredKey instanceof PrivateKey) {
                    PrivateKey cryptprkey = (PrivateKey)restoredKey ;
                    sgn.initSign(cryptprkey);
                    sgn.update(data);
                    retValue = sgn.sign();
                }
            }catch(Exception e){
                // Once the name checks pass, every failure arrives here as a RuntimeException,
                // including malformed key bytes and a NoSuchAlgorithmException from
                // Signature.getInstance, and only e's text appears in the message.
                throw new RuntimeException("it wasn't possible to sign data: " + e);
            }
            return retValue;

    }

    /**
     * Streaming variant of createSignature. RSA signing with this scheme is deterministic, so the
     * result matches the array overload for the same content and key; the stream is left open.
     */
    public byte[] createSignature(InputStream is, byte[] key, String digestType, String encryptionType) throws NoSuchAlgorithmException {

       if (encryptionType == null) throw new NoSuchAlgorithmException("encryptionType == null");

       if (digestType == null) throw new NoSuchAlgorithmException("algdigestType == null");


       if (!encryptionType.toLowerCase().equals("rsa"))
         throw
           new NoSuchAlgorithmException("Encryption type "+encryptionType+" isn't supported");

       if (!digestType.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Digest type "+digestType+" isn't supported");


            byte[] retValue = null;
            try {
                Signature sgn = Signature.getInstance("MD5withRSA");
                Key restoredKey = restoreAsymmetricKey(key, true, "rsa");
                if (restoredKey instanceof PrivateKey) {
                    PrivateKey cryptprkey = (PrivateKey)restoredKey;
                    sgn.initSign(cryptprkey);
                    int rb = 0;
                    byte[] buffer = new byte[4096];
                    // Same end condition as in getHash: a read returning -1 or 0 ends the signed
                    // input.
                    while((rb = is.read(buffer, 0, buffer.length)) > 0) {
                      sgn.update(buffer, 0, rb);
                    }
                    retValue = sgn.sign();
                }
            }catch(Exception e){
                throw new RuntimeException("it wasn't possible to sign data: " + e);
            }
      
            return retValue;

    }


    /**
     * Checks signature against data using the public key in the two-component layout and returns
     * false when they don't match. A failure in key restoration or inside verify comes back as a
     * RuntimeException instead.
     */
    public boolean verifySignature(byte[] data, byte[] signature, byte[] key, String digestType, String encryptionType) throws NoSuchAlgorithmException {

       if (encryptionType == null) throw new NoSuchAlgorithmException("encryptionType == null");

       if (digestType == null) throw new NoSuchAlgorithmException("algdigestType == null");


       if (!encryptionType.toLowerCase().equals("rsa"))
         throw
           new NoSuchAlgorithmException("Encryption type "+encryptionType+" isn't supported");

       if (!digestType.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Digest type "+digestType+" isn't supported");

            boolean retValue = false;
            try {
                Signature vsgn = Signature.getInstance("MD5withRSA");
                // With isPrivate false, restoreAsymmetricKey reads only the first two components,
                // modulus and public exponent, which are also the first two components of a stored
                // private key.
                Key restoredKey = restoreAsymmetricKey(key, false, "rsa"); 
                if (restoredKey instanceof PublicKey) {

                    vsgn.initVerify((PublicKey)restoredKey);
                    vsgn.update(data);
                    retValue = vsgn.verify(signature);
                }
            }catch(Exception e){
                throw new RuntimeException("it wasn't possible to verify data: " + e);
            }
            return retValue;

    }

    /**
     * Streaming variant of verifySignature; it consumes the stream in 4096-byte chunks and leaves
     * it open.
     */
    public boolean verifySignature(InputStream is, byte[] signature, byte[] key, String digestType, String encryptionType) throws NoSuchAlgorithmException {

       if (encryptionType == null) throw new NoSuchAlgorithmException("encryptionType == null");

       if (digestType == null) throw new NoSuchAlgorithmException("algdigestType == null");


       if (!encryptionType.toLowerCase().equals("rsa"))
         throw
           new NoSuchAlgorithmException("Encryption type "+encryptionType+" isn't supported");

       if (!digestType.toLowerCase().equals("md5"))
         throw
           new NoSuchAlgorithmException("Digest type "+digestType+" isn't supported");


            boolean retValue = false;
            try {
                Signature vsgn = Signature.getInstance("MD5withRSA");
                Key restoredKey = restoreAsymmetricKey(key, false, "rsa");
                if (restoredKey instanceof PublicKey) {

                    vsgn.initVerify((PublicKey)restoredKey);
                    int rb = 0;
                    byte[] buffer = new byte[4096];
                    while((rb = is.read(buffer, 0, buffer.length)) > 0) {
                      vsgn.update(buffer, 0, rb);
                    }
                    retValue = vsgn.verify(signature);
                }
            }catch(Exception e){
                throw new RuntimeException("it wasn't possible to verify data: " + e);
            }
            return retValue;

    }


   /**
    * Rebuilds an RSA key from the bytes written by storeAsymmetricKey, reading BigIntegers back
    * one at a time with fromStream. Nothing here reads a type marker, so the caller must pass the
    * same isPrivate flag that was used when the key was stored.
    */
   protected Key restoreAsymmetricKey(byte[] data, boolean isPrivate, String algorithm) throws NoSuchAlgorithmException, IOException {
            if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

            if (!algorithm.toLowerCase().equals("rsa"))
                throw new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            // Created outside the try, so a missing RSA KeyFactory propagates as
            // NoSuchAlgorithmException, while any parsing or key-building failure below is wrapped
            // in a RuntimeException.
            KeyFactory kf = KeyFactory.getInstance("RSA");
            Key key = null;
            try {
                // Components are read in the same order storeAsymmetricKey writes them
                if (isPrivate) {
                    // Eight values in order: modulus, public exponent, private exponent, primes p
                    // and q, the two prime exponents and the CRT coefficient. Changing the order
                    // on either side makes every previously stored private key unreadable.
                    BigInteger modulus = fromStream(bais);
                    BigInteger pubExp = fromStream(bais);
                    BigInteger prExp = fromStream(bais);
                    BigInteger prP = fromStream(bais);
                    BigInteger prQ = fromStream(bais);
                    BigInteger prExpP = fromStream(bais);
                    BigInteger prExpQ = fromStream(bais);
                    BigInteger crt = fromStream(bais);
 
                    RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(
                            modulus,
                            pubExp,
                            prExp,
                            prP,
                            prQ,
                            prExpP,
                            prExpQ,
                            crt
                    );
                    key = kf.generatePrivate(spec);
                } else {
                    BigInteger modulus = fromStream(bais);
                    BigInteger exp = fromStream(bais);
                    RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exp);
                    key = kf.generatePublic(spec);
                }
               return key;
            } catch (Exception e) {
                throw new RuntimeException("it wasn't possible to restore the "+
                         "key from the given data: " +e);
            }
    }

    /**
     * Serializes an RSA key by writing its BigInteger components into a byte buffer with toStream:
     * eight for a private key and two for a public key. A private key that does not expose the CRT
     * components is rejected with a RuntimeException before anything is written.
     */
    protected byte[] storeAsymmetricKey(Key key, boolean isPrivate, String algorithm) throws NoSuchAlgorithmException, IOException {

         if (algorithm == null) throw new NoSuchAlgorithmException("algorithm == null");

            if (!algorithm.toLowerCase().equals("rsa"))
                throw
                 new NoSuchAlgorithmException("Algorithm "+algorithm+" isn't supported");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (isPrivate) {
                if (!(key instanceof RSAPrivateCrtKey))
                     throw new RuntimeException("Parameter key should be instance of " + 
                                       "the java.security.interfaces.RSAPrivateCrtKey");
                RSAPrivateCrtKey rsaPrivate = (RSAPrivateCrtKey)key;

                toStream(rsaPrivate.getModulus(), baos);
                toStream(rsaPrivate.getPublicExponent(), baos);
                toStream(rsaPrivate.getPrivateExponent(), baos);
                toStream(rsaPrivate.getPrimeP(), baos);
                toStream(rsaPrivate.getPrimeQ(), baos);
                toStream(rsaPrivate.getPrimeExponentP(), baos);
                toStream(rsaPrivate.getPrimeExponentQ(), baos);
                toStream(rsaPrivate.getCrtCoefficient(), baos);
            } else {
                if (!(key instanceof RSAPublicKey))
                    throw new RuntimeException("Parameter key should be instance of the " +
                                       "java.security.interfaces.RSAPublicKey");
                RSAPublicKey rsaPublic = (RSAPublicKey)key;

                toStream(rsaPublic.getModulus(), baos);
                toStream(rsaPublic.getPublicExponent(), baos);
            }
            // flush and close have no effect on a ByteArrayOutputStream, and toByteArray still
            // returns everything written even after close.
            baos.flush();
            baos.close();
            return baos.toByteArray();
    }


}
