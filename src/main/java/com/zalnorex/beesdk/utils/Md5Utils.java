/*
 * Computes MD5 signatures: signMd5 logs the input, converts it to bytes in the requested charset
 * through getSignBytes, and returns the digest as 32 lowercase hex characters from commons-codec.
 */
package com.zalnorex.beesdk.utils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;

public class Md5Utils {
    private static final String logTag = Md5Utils.class.getName();
    private static String charset = "UTF-8";
    /**
     * @Method: signMd5
     * @Description: MD5签名
     */
    public static String signMd5(String s, String t, String charset) {
        BeeSdkLog.d(logTag,s);
        return DigestUtils.md5Hex(getSignBytes(s, charset));
    }
    
    //获取源数据签名的字节数据，byte[]形式
    public static byte[] getSignBytes(String s, String charset) {
        // A null or empty charset uses the platform default; an unknown charset name is rethrown
        // as an unchecked RuntimeException.
        if(null == charset || "".equals(charset))
        {
            return s.getBytes();
        }
        try{
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e){
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
        }
    }
}
