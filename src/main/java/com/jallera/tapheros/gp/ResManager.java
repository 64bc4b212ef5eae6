/*
 * Supplies game resource bytes. getRes reads a file from the cache directory resPath when one
 * exists there, and otherwise falls back to the packaged "bin" assets. loadFile downloads a URL,
 * writes the body into that cache and returns it. getWebRes wraps a download and, on success,
 * records the key's new version through VersionCompare.updateVersion. resPath is static and
 * shared, and must be set before any of these calls.
 */
package com.jallera.tapheros.gp;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResManager {
    private static final String TAG = "ResManager";

    /**
     * Request paths are appended to it directly and begin with "/", e.g. resPath + "/version.txt".
     */
    public static String resPath;

    /**
     * Never returns null. When both the cache and the asset read fail, it returns an empty array,
     * and a read that fails partway returns the bytes read so far.
     */
    public static byte[] getRes(String url) {
        ByteArrayOutputStream fStream = new ByteArrayOutputStream();

        String fileName = resPath + url;
        Log.e(TAG, "getRes: "+fileName+"  "+FileUtils.isFileExist(fileName));
        // A path with a ".." segment always skips the cache and is read from the assets.
        if (!hasParentSegment(url) && FileUtils.isFileExist(fileName)) {
            Log.e(TAG, "本地找到了 "+fileName);
            try {
                File cacheFile = new File(fileName);
                FileInputStream fileStream = new FileInputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int length = 0;
                while((length = fileStream.read(buffer)) != -1){
                    fStream.write(buffer, 0, length);
                }
                fileStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The asset path is "bin" plus url, so "/a/b.png" opens asset "bin/a/b.png".
            // Global.main must already be set.
            String filePath = "bin"+url;
            AssetManager mAssetManager = Global.main.getAssets();
            byte[] buffer = new byte[1024];
            try {
                InputStream inputStream = mAssetManager.open(filePath);
                int nLen = 0;
                while ((nLen = inputStream.read(buffer)) != -1) {
                    fStream.write(buffer, 0, nLen);
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fStream.toByteArray();
    }

    public static byte[] getWebRes(String url,String key,String version) {
        byte[] binData = loadFile(url);
        // Only a successful download updates the recorded version. A failed fetch returns null and
        // leaves the old version in place.
        if (binData != null) VersionCompare.updateVersion(key,version);
        return binData;
    }

    public static byte[] loadFile(String sUrl) {
        HttpURLConnection urlCnt = null;
        try {

            URL reqURL = new URL(sUrl);
            urlCnt = (HttpURLConnection) reqURL.openConnection();
            urlCnt.setRequestProperty("Cache-control", "no-cache");

            InputStream inStream = urlCnt.getInputStream();
            //从Inputstream取到ByteArrayOutputStream，作为byte[]返回
            ByteArrayOutputStream baos =  new  ByteArrayOutputStream ();
            byte buffer[] =  new  byte [1024];
            int len = 0;
            while ((len = inStream.read(buffer)) !=  -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            inStream.close();
            // For example, URL path "/res/a/b.png" loses its leading "/" to become "res/a/b.png",
            // and then loses "res" to become "/a/b.png", cached at resPath + "/a/b.png". A path
            // with no second "/" makes substring throw, so null is returned.
            String path = reqURL.getPath();
            if(path.indexOf("/") == 0){
                path = path.replaceFirst("/","");
            }
            // Drop the first path segment; the rest is the local cache path
            path = path.substring(path.indexOf("/"));

            if (!hasParentSegment(path)) {
                File cacheFile = new File(resPath+path);
                FileUtils.writeFile(cacheFile,baos.toByteArray());
            }
            return baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (urlCnt != null) {
                urlCnt.disconnect();
            }
        }
    }

    /**
     * Splits on "/" and returns true when any segment is exactly "..". For example, "a/../b" gives
     * true, "a/..b" gives false, and null gives false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

}
