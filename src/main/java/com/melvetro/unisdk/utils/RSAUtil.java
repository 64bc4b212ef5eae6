/*
 * Signs and verifies data with SHA256withRSA using Base64 key strings: public keys are read as
 * X.509 and private keys as PKCS#8 through KeyFactory. doCheck and sign catch every exception and
 * return false or null. sha256WithRsa and verify let the checked exceptions reach the caller. For
 * an RSA key pair, toBase64String produces the encoding these methods decode.
 */
package com.melvetro.unisdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA公钥/私钥/签名工具包
 */
public class RSAUtil {

    /** 非对称密钥算法 */
    public static final String KEY_ALGORITHM = "RSA";

    /** 签名算法 */
    public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /** SHA256签名算法 */
    public static final String SIGNATURE_ALGORITHM_SHA256 = "SHA256WithRSA";

    /** 获取公钥的key */
    public static final String PUBLIC_KEY = "RSAPublicKey";

    /** 获取私钥的key */
    public static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * 校验SHA256WithRSA签名, content: 签名的原材料, signData: 签名后的数据, publicKey: 公钥
     */
    public static boolean doCheck(String content, String signData, String publicKeyStr) {
        // An empty or null key gives false before any crypto work. A null content throws inside
        // the try and also ends in false.
        if (TextUtils.isEmpty(publicKeyStr))
            return false;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            byte[] encodedKey = Base64Util.decode(publicKeyStr);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM_SHA256);
            signature.initVerify(publicKey);
            // The content is verified as UTF-8 bytes, so the signer must use the same encoding or
            // the check fails.
            signature.update(content.getBytes("utf-8"));
            return signature.verify(Base64Util.decode(signData));
        } catch (Exception e) {
        }
        // Reached only when an exception was caught, so a bad key or a malformed signature looks
        // the same to the caller as a mismatch.
        return false;
    }

    /**
     * 用SHA256WithRSA对数据进行签名 ,使用私钥privateKey进行对data的签名
     * 
     * @param data 签名请求数据
     * @param privateKey 私钥(BASE64编码)
     * @return 返回签名结果
     * @throws InvalidKeyException 无效的key
     * @throws NoSuchAlgorithmException 无此类算法异常
     * @throws SignatureException 签名异常
     * @throws InvalidKeySpecException 无效的参数说明
     */
    public static String sha256WithRsa(byte[] data, String privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        // The key string must decode to a PKCS#8 private key. The result is the Base64 of the raw
        // signature bytes, and any key or algorithm failure is thrown rather than hidden.
        byte[] keyBytes = Base64Util.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM_SHA256);
        signature.initSign(priKey);
        signature.update(data);
        return Base64Util.encode(signature.sign());
    }

    /**
     * 用SHA256WithRSA对数据进行签名
     * 
     * @param content 需要签名的原始数据
     * @param privateKey 私钥
     * @return 返回签名后的数据
     */
    public static String sign(String content, String privateKey) {
        // Works like sha256WithRsa over the UTF-8 bytes of content, but null inputs and every
        // exception give null, so callers must check for null.
        if (content == null || privateKey == null)
            return null;

        try {
            PKCS8EncodedKeySpec pkcs8EncodeKey = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
            KeyFactory fac = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = fac.generatePrivate(pkcs8EncodeKey);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM_SHA256);
            signature.initSign(priKey);
            signature.update(content.getBytes("utf-8"));
            byte[] signed = signature.sign();
            // Writes the full content through android.util.Log directly, so
            // UniSdkLog.setOpenLog(false) does not silence it.
            Log.i("HuaweiSdk", "content = " + content);
            return Base64Util.encode(signed);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 获取密钥字符串
     * 
     * @param key Key
     * @return 返回密Key
     */
    public static String toBase64String(Key key) {
        // For an RSA public key, getEncoded gives X.509 bytes, and for a private key it gives
        // PKCS#8 bytes. These are the forms that verify and doCheck, and sign and sha256WithRsa,
        // read back.
        return Base64Util.encode(key.getEncoded());
    }

    /**
     * 检验签名
     * 
     * @param data 要签名的数据
     * @param publicKey 公钥(BASE64编码)
     * @param sign 签名(BASE64编码)
     * @return boolean
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // Works like doCheck on raw bytes, but has no empty-key check and passes exceptions to the
        // caller instead of turning them into false.
        byte[] keyBytes = Base64Util.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM_SHA256);
        signature.initVerify(publicK);
        signature.update(data);
        return signature.verify(Base64Util.decode(sign));
    }
}
