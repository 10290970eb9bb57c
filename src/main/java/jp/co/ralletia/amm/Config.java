/*
 * Finds the log folder under the catalina.base system property, falling back to the working
 * directory, and creates it when absent.
 */
package jp.co.ralletia.amm;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * 設定値。
 */
public class Config {

	/**
	 * ログ出力フォルダ (${catalina.base}/logs、未設定時は ./logs) の絶対パスを返す。無ければ作成する。
	 */
	public static String getRealLogPath(ServletContext context) {
		File dir = new File(System.getProperty("catalina.base", "."), "logs");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
