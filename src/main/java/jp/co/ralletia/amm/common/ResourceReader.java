/*
 * Reads settings from the App properties bundle and text resources from the classpath. The typed
 * getters all go through getStringQuick(key), which logs a missing key and returns null; each
 * getter then maps that null to its own fallback. Bundles load through a shared control whose
 * cache entries expire after 60 seconds, so a changed properties file can be reread without a
 * restart. getLines lists the keys of any named bundle, and getText reads a whole resource as
 * UTF-8.
 */
package jp.co.ralletia.amm.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 各リソースの読み込みを行う。<br>
 * テキストファイルを一連の文字列として読み込む。<br>
 */
public class ResourceReader {

    private static final String DEFAULT_PROP = "App";

    public static Integer getIntegerQuick(String key) {
        String str = getStringQuick(key);
        try {
            // A missing key gives null, and parseInt(null) also throws NumberFormatException, so
            // -1 stands for both a missing value and a non-numeric one.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean getBooleanQuick(String key) {
        // The empty default prevents a null before toLowerCase. "Yes" becomes "yes" and returns
        // true, while a missing key or any other value returns false.
        String str = ResourceReader.getStringQuick(key, "").toLowerCase();
        if (str.equals("yes") || str.equals("y") || str.equals("true")
                || str.equals("t") || str.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * リソースからプロパティ値を取得する。
     * 
     * @param key プロパティキー
     * @param def 取得できなかった場合の値
     * @return プロパティ値
     */
    public static final String getStringQuick(String key, String def) {
        String value = ResourceReader.getStringQuick(key);
        if (value == null) {
            return def;
        } else {
            return value;
        }
    }

    /**
     * リソースからプロパティ値を取得する。
     * 
     * @param key プロパティキー
     * @return プロパティ値
     */
    public static final String getStringQuick(String key) {
        String value = null;
        try {
            // Any failure, whether the bundle or the key is missing, is caught here, logged at
            // info level, and leaves value null.
            ResourceBundle bundle = ResourceBundle.getBundle(DEFAULT_PROP, RESOURCE_BUNDLE_CONTROL);
            value = bundle.getString(key);
        } catch (Exception e) {
            AppLogger.info(
                    DEFAULT_PROP + ".properties から[" + key + "]が取得できませんでした。");
        }
        return value;
    }

    /**
     * This is initialized when the class loads, before any static method can use it, even though
     * it is declared after the methods that use it.
     */
    private static final ResourceBundle.Control RESOURCE_BUNDLE_CONTROL =
            new ResourceBundle.Control() {

        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            // Time to live in milliseconds. Once it passes, a cached bundle is checked for reload
            // on the next getBundle.
            return 60000L;
        }

    };

    /**
     * リソースに記載されたキーの一覧を取得する。
     * 
     * @param resourceName リソースファイル名
     * @return キーの一覧
     */
    public static List<String> getLines(String resourceName) {
        Enumeration<String> keys;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(resourceName, RESOURCE_BUNDLE_CONTROL);
            keys = bundle.getKeys();
        } catch (Exception e) {
            AppLogger.info(DEFAULT_PROP + ".properties が参照できませんでした。");
            // A bundle that cannot be loaded yields an empty list rather than null.
            return new ArrayList<String>();
        }

        List<String> lines = new ArrayList<String>();
        while (keys.hasMoreElements()) {
            lines.add(keys.nextElement());
        }
        return lines;
    }

    /**
     * テキストリソースを読み込み文字列として返す。<br>
     * リソースの文字コードはutf-8とする。
     * 
     * @param name リソースファイル名
     * @return テキストの内容
     */
    public static String getText(String name) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = ClassLoader.getSystemResourceAsStream(name);
            if (is == null) {
                is = ResourceReader.class.getResourceAsStream("/" + name);
            }
            if (is == null) {
                AppLogger.info(name + "が取得できませんでした。");
                // A missing resource ends up as a RuntimeException that wraps this
                // FileNotFoundException.
                throw new FileNotFoundException(name);
            }
            isr = new InputStreamReader(is, Charset.forName("UTF-8"));

            int contents;
            // read returns one UTF-16 char or -1, so the cast keeps every character, including
            // each half of a surrogate pair.
            while ((contents = isr.read()) != -1) {
                sb.append((char) contents);
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // A failure while closing is rethrown unchecked, like the read errors above.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * リソース読み込み簡略化
     */
    public static class QuickeProperty extends ResourceReader {}

}
