/*
 * Round-trips an RSA signature with a fresh 2048-bit key pair that RSAUtil encodes to Base64 text.
 * Text signed with the private key must check out with the public key through both doCheck and
 * verify.
 */
package com.melvetro.unisdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

    @Test
    public void signedTextVerifiesAndChangedTextDoesNot() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String privateKey = RSAUtil.toBase64String(pair.getPrivate());
        String publicKey = RSAUtil.toBase64String(pair.getPublic());

        String sign = RSAUtil.sign("order=B1&amount=6", privateKey);
        assertTrue(RSAUtil.doCheck("order=B1&amount=6", sign, publicKey));
        // Same signature over text whose amount changed from 6 to 60, which must fail.
        assertFalse(RSAUtil.doCheck("order=B1&amount=60", sign, publicKey));
        assertTrue(RSAUtil.verify("order=B1&amount=6".getBytes("utf-8"), publicKey, sign));
    }
}
