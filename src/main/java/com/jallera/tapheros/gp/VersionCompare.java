/*
 * Decides which game resources need refetching by comparing two path-to-version maps.
 * curVersionMap holds the latest map, taken from the server or from the bundled bin/map.txt;
 * localVersionMap holds the versions of files already cached. initVersion and resCurVersion
 * compare the remote version number with version.txt, then either download a new map or load the
 * cached or bundled one; a loaded map sets Global.isIntercept to true. getVersion then answers for
 * each URL, and updateVersion, called by ResManager after a download, records the new local
 * version and rewrites localVersionMap.txt. Both maps are static, so all instances share them.
 */
package com.jallera.tapheros.gp;

import android.content.res.AssetManager;
import android.webkit.JavascriptInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VersionCompare {
    private static final String TAG = "VersionCompare";

    private String resPath;
    /**
     * Taken only by updateVersion while it changes and writes out localVersionMap.
     */
    private static final Object mapLock = new Object();
    private static HashMap<String, String> localVersionMap = new HashMap<>();
    private static HashMap<String, String> curVersionMap = new HashMap<>();
    /**
     * Raw text of the last local map loaded, as returned by readVersion.
     */
    private static String localVersionTxtData;
    public static String versionUrl = "https://game-update.example/game/getVersion.php";

    /**
     * Loads the local map at construction, so local versions exist before any current map arrives.
     */
    public VersionCompare() {
        initLocalVersionMap();
    }

    /**
     * Expects JSON with "version" (an int), "mapUrl" and "callbackName". A missing key or bad JSON
     * is swallowed silently. Because bridge calls run on a WebView background thread, the blocking
     * download in loadCurVersion does not run on the UI thread.
     */
    @JavascriptInterface
    public void initVersionInfo(String info){
        try {
                JSONObject jsonObject = new JSONObject(info);
                initVersion(jsonObject.getInt("version"), jsonObject.getString("mapUrl"), jsonObject.getString("callbackName"));
        } catch (Exception ex) {
        }
    }

    /**
     * The local number is the whole text of version.txt parsed as an int, e.g. "12". A remote 13
     * downloads a new map. A remote of 12 or less reuses the cached curVersionMap.txt; if that is
     * empty, it uses bin/map.txt and caches that too. The map is downloaded anyway only when
     * neither exists.
     */
    public void initVersion(int remoteVersion, String mapUrl, String callbackName) {
        int localVersion = Integer.valueOf(getVersionByKey("version"));

        if (remoteVersion > localVersion){
            loadCurVersion(mapUrl,Integer.toString(remoteVersion));
        } else {
            initCurVersionMap();
            if(curVersionMap.isEmpty()){
                byte[] datas = getAssetsVersionData();
                if(datas != null && datas.length > 0){
                    File cacheVersionFile = new File(ResManager.resPath+"/curVersionMap.txt");
                    FileUtils.writeFile(cacheVersionFile,datas);
                    initCurVersionMap(datas);
                    Global.isIntercept = true;
                } else {
                    loadCurVersion(mapUrl,Integer.toString(remoteVersion));
                }
            } else {
                Global.isIntercept = true;
            }
        }


    }

    /**
     * Posts the version descriptor request on a new thread, since network calls cannot run on the
     * main thread. The JSON reply goes to resCurVersion on that same thread. The synchronized
     * modifier covers only starting the thread, not the request.
     */
    public synchronized void reqCurVersion(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                    conn.setDoInput(true);

                    conn.connect();

                    // An error status makes getInputStream throw, which ends in the catch with
                    // only a stack trace.
                    conn.getResponseCode();
                    InputStream inputStream = conn.getInputStream();

                    //将输入流转化为string类型
                    String result  = convertStreamToString(inputStream);
                    inputStream.close();
                    JSONObject jsonObject = new JSONObject(result);
                    resCurVersion(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Makes the same decision as initVersion, but reads the remote version from the server JSON as
     * a string. Any exception, including a non-numeric version, is swallowed without a log.
     */
    public void resCurVersion(JSONObject jsonObject){
        try {
            String localVersion = getVersionByKey("version");
            String remoteVersion = jsonObject.getString("version");
            int remoteVer = Integer.valueOf(remoteVersion);
            int localVer = Integer.valueOf(localVersion);
            if(remoteVer > localVer){
                loadCurVersion(jsonObject.getString("mapUrl"),remoteVersion);
            } else {
                initCurVersionMap();
                if(curVersionMap.isEmpty()){
                    byte[] datas = getAssetsVersionData();
                    if(datas != null && datas.length > 0){
                        File cacheVersionFile = new File(ResManager.resPath+"/curVersionMap.txt");
                        FileUtils.writeFile(cacheVersionFile,datas);
                        initCurVersionMap(datas);
                        Global.isIntercept = true;
                    } else {
                        loadCurVersion(jsonObject.getString("mapUrl"),remoteVersion);
                    }
                } else {
                    Global.isIntercept = true;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Blocking download of the current map. On success it fills curVersionMap, caches the map as
     * curVersionMap.txt and writes the remote number to version.txt. If no local map exists yet,
     * it seeds localVersionMap from the same bytes, so every path starts out as up to date.
     */
    private void loadCurVersion(String mapUrl, String remoteVersion){
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mapUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestProperty("Cache-control", "no-cache");

            InputStream inputStream = urlConnection.getInputStream();
            ByteArrayOutputStream baos =  new  ByteArrayOutputStream ();
            byte buffer[] =  new  byte [1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) !=  -1){
                baos.write(buffer, 0, len);
            }
            baos.close();
            inputStream.close();

            // readVersion adds to curVersionMap without clearing it, so entries from an older map
            // remain unless a new line replaces them.
            initCurVersionMap(baos.toByteArray());

            File cacheVersionFile = new File(ResManager.resPath+"/curVersionMap.txt");
            FileUtils.writeFile(cacheVersionFile,baos.toByteArray());
            // version.txt is written only after the map is parsed and cached, so a failed download
            // keeps the old number and the next check tries again.
            setVersionByKey("version",remoteVersion);

            if(localVersionMap.isEmpty()){
                initLocalVersionMap(baos.toByteArray());
            }
            Global.isIntercept = true;
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns the whole content of version.txt, preferring the cached copy over the bundled asset.
     * The result is empty when neither exists.
     */
    public String getVersionByKey(String key){
        return new String(ResManager.getRes("/version.txt"));
    }

    /**
     * Overwrites version.txt in the cache, and getVersionByKey reads that copy ahead of the asset.
     */
    public void setVersionByKey(String key,String ver){
        byte[] verData = ver.getBytes();
        File versionFile = new File(ResManager.resPath+"/version.txt");
        FileUtils.writeFile(versionFile,verData);
    }



    /**
     * Adds "\n" after every line, including the last one. JSONObject accepts that trailing
     * whitespace.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line+"\n");
        }
        return sb.toString();
    }

    /**
     * When no localVersionMap.txt can be read, the bundled bin/map.txt is used and cached in its
     * place, so on first launch the local versions match the bundled ones.
     */
    private void initLocalVersionMap() {

        byte[] localVersionData= ResManager.getRes("/localVersionMap.txt");

        if(localVersionData == null || localVersionData.length == 0){
            localVersionData = getAssetsVersionData();
            if(localVersionData.length > 0){
                File cacheVersionFile = new File(ResManager.resPath+"/localVersionMap.txt");
                FileUtils.writeFile(cacheVersionFile,localVersionData);
            }
        }

        localVersionTxtData = readVersion(localVersionData,localVersionMap);

    }

    /**
     * An empty array adds nothing to the map and writes no file.
     */
    private void initLocalVersionMap(byte[] data){
        localVersionTxtData = readVersion(data,localVersionMap);

        if(data.length > 0){
            File cacheVersionFile = new File(ResManager.resPath+"/localVersionMap.txt");
            FileUtils.writeFile(cacheVersionFile,data);
        }
    }

    /**
     * Returns an empty array, not null, when bin/map.txt cannot be read.
     */
    private byte[] getAssetsVersionData() {
        ByteArrayOutputStream fStream = new ByteArrayOutputStream();

        AssetManager mAssetManager = Global.main.getAssets();
        byte[] buffer = new byte[1024];
        try {
            InputStream inputStream = mAssetManager.open("bin/map.txt");
            int nLen = 0;
            while ((nLen = inputStream.read(buffer)) != -1) {
                fStream.write(buffer, 0, nLen);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fStream.toByteArray();
    }

    private void initCurVersionMap() {
        // If no cached file exists, getRes falls back to the asset bin/curVersionMap.txt. An empty
        // result leaves the map unchanged.
        byte[] localVersionData= ResManager.getRes("/curVersionMap.txt");
        readVersion(localVersionData,curVersionMap);
    }

    private void initCurVersionMap(byte[] data){

        if(data != null && data.length > 0){
            readVersion(data,curVersionMap);
        }
    }

    // Each line is "<version> <path>"; fills map with path -> version
    private static String readVersion(byte[] data,HashMap<String, String> map){
        String dataMap = new String(data);
        // Empty data returns "" without touching the map.
        if(data.length == 0){
            return "";
        }else{
            String[] arrData = dataMap.split("\\n");
            for (int i = 0; i < arrData.length; i++) {
                // CR and LF are removed and the line is split on single spaces. For example, "3
                // img/a.png" maps "img/a.png" to "3". Lines with fewer than two fields are
                // skipped, and a later line for the same path replaces an earlier one.
                String[] arrTxt = arrData[i].replaceAll("\r|\n","").split(" ");
                if(arrTxt.length > 1){
                    map.put(arrTxt[1],arrTxt[0]);
                }
            }
        }
        return dataMap;
    }

    /**
     * Returns "" when no current map is loaded or when the local version equals the current one.
     * Returns "pass" when the path is missing from the current map. Otherwise returns the current
     * version; e.g. current "5" against local "4" gives "5".
     */
    public static String getVersion(String url){
        String localVersion = "";
        String curVersion = "";
        // Keys are stored without a leading "/", so "/img/a.png" must become "img/a.png" to match.
        if(url.indexOf("/") == 0){
            url = url.replaceFirst("/","");
        }
        if(curVersionMap == null || curVersionMap.isEmpty()){
                return "";
        }else{
            curVersion = getValue(curVersionMap,url);
            if(curVersion == ""){
                return "pass";
            }
            localVersion = getValue(localVersionMap,url);
        }

        if(curVersion.equals(localVersion)){
            return "";
        }else{
            return curVersion;
        }
    }

    /**
     * A missing key gives "" rather than null, which keeps the comparisons in getVersion free of
     * null checks.
     */
    private static String getValue(HashMap<String, String> map, String k) {
        String value;
        try {
            if (map.containsKey(k)) {
                value = map.get(k);
            } else {
                return "";
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * An empty ver is ignored. Otherwise the path, minus any leading "/", is set to ver in
     * localVersionMap. The whole map is then rewritten to localVersionMap.txt as "<version>
     * <path>" lines, the format readVersion parses.
     */
    public static void updateVersion(String url,String ver){
        if(ver.equals("")) return;
        StringBuilder stringBuilder = new StringBuilder();

        synchronized(mapLock) {
            url = url.replaceFirst("^/", "");
            localVersionMap.put(url, ver);
            if(localVersionMap.containsKey(url)){
                Iterator<Map.Entry<String, String>> iter = localVersionMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();

                    stringBuilder.append(val+" "+key+"\n");
                }
            } else {
                stringBuilder.append(ver+" "+url+"\n");
            }
            // The file is written while the lock is held, so downloads that finish together write
            // it one at a time.
            String versionFilePath = ResManager.resPath+"/localVersionMap.txt";
            byte[] b = stringBuilder.toString().getBytes();
            if(b.length > 0){
                File cacheVersionFile = new File(versionFilePath);
                FileUtils.writeFile(cacheVersionFile,b);
            }
        }
    }

}
