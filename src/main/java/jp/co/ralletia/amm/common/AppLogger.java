/*
 * Writes log messages to standard output and to an SLF4J logger, prefixing each with the caller's
 * class, method, file and line. The static initializer decides once whether the process runs for a
 * debug user. That flag gates all console output and all DEBUG messages, while INFO and ERROR
 * messages always reach the SLF4J logger. Exceptions are rendered with their full stack trace and
 * their chain of causes.
 */
package jp.co.ralletia.amm.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ログ出力
 * System.out.printlnを実行する
 *
 ***/
public class AppLogger {

	private static boolean isLocal;
	private static Logger loggerSlf = LoggerFactory.getLogger( AppLogger.class.getName() );

	static {
		// プロパティのロード
		// デバッグなユーザをリソースファイルを取得する
		String debugKeys = ResourceReader.getStringQuick("debug.users");
		// With no debug.users value the array is empty, so isLocal stays false. Entries are split
		// on commas and trimmed, so "a, b" matches user b.
		String arrayDebugKey[] = debugKeys == null ? new String[] {} : debugKeys.split(",");

		for ( String key : arrayDebugKey ){
			if ( key.trim().equals(System.getenv( "USERNAME" ) )) {
				//一致するのでローカル環境
				isLocal = true;
				break;
			}
		}
	}

	/**************************************************************************

			アプリケーションエントリーポイント

	***************************************************************************/

	/**
	 * アプリケーションエントリーポイント
	 * @param args
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException {
		sample();
	}

	//
	// 動作を確認するためのメソッド
	//

	/** 動作サンプルを実行する */
	private static void sample()
	{
		String str = "sundata";

		AppLogger.debug("変数 str の値 = " + str);

		AppLogger.info("Infoレベルの出力。");
		AppLogger.info(new Exception("例外クラスにも対応"));

		AppLogger.error("Errorレベルの出力。");
		AppLogger.error(new Exception("例外クラスにも対応"));

		try
		{
			int[] sample = { 1, 2, 3 };

			// Reading index 3 of a three-element array throws ArrayIndexOutOfBoundsException,
			// which the catch block logs together with a message.
			if (sample[3] != 4){}
		}
		catch(Exception e)
		{
			// メッセージとともに例外をログ出力可能。
			AppLogger.error("配列の操作に失敗", e);
		}
	}

	/** デバッグ対象ユーザーかどうかチェック */
	public static boolean isDebug() {
		return isLocal;
	}

    /**
     * DEBUGメッセージ
     * @param message ログ
     */
    public static void debug(String message) {
    	// DEBUG output goes only to the console and only for a debug user; nothing is sent to the
    	// SLF4J logger.
    	if ( isLocal ) {
    		System.out.println("[DEBUG] " + toPlace(getFromStack()) + "\n" + toString(message));
    	}
    }

    /**
     * INFOメッセージ
     * @param message ログ
     */
    public static void info(String message) {
    	if ( isLocal ) {
    		System.out.println("[INFO ] " + toPlace(getFromStack()) + "\n" + toString(message));
    	}

 		loggerSlf.info(toPlace(getFromStack()) + "\n" + toString(message));
    }

    /**
     * INFO例外
     * @param exception 例外
     */
    public static void info(Throwable exception) {
    	if ( isLocal ) {
    		System.out.println("[INFO ] " + toPlace(getFromStack()) + "\n" + toString(exception));
    	}

 		loggerSlf.info(toPlace(getFromStack()) + "\n" + toString(exception));
    }

    /**
     * INFOメッセージ+例外
     * @param message ログ
     * @param exception 例外
     */
    public static void info(String message, Throwable exception) {
        if ( isLocal ) {
    	    System.out.println("[INFO ] " + toPlace(getFromStack()) + "\n" + toString(message));
		    System.out.println("[INFO ] " + toPlace(getFromStack()) + "\n" + toString(exception));
    	}

 		loggerSlf.info(toPlace(getFromStack()) + "\n" + toString(message));
 		loggerSlf.info(toPlace(getFromStack()) + "\n" + toString(exception));
    }

    /**
     * ERRORメッセージ
     * @param message ログ
     */
    public static void error(String message) {
    	if ( isLocal ) {
    		System.out.println("[ERROR] " + toPlace(getFromStack()) + "\n" +toString(message));
    	}

   		loggerSlf.error(toPlace(getFromStack()) + "\n" + toString(message));
    }

    /**
     * ERROR例外
     * @param exception 例外
     */
    public static void error(Throwable exception) {
    	if ( isLocal ) {
    		System.out.println("[ERROR] " + toPlace(getFromStack()) + "\n" + toString(exception));
    	}

 		loggerSlf.error(toPlace(getFromStack()) + "\n" + toString(exception));
    }

    /**
     * ERRORメッセージ+例外
     * @param message ログ
     * @param exception 例外
     */
    public static void error(String message, Throwable exception) {
        if ( isLocal ) {
    	    System.out.println("[ERROR] " + toPlace(getFromStack()) + "\n" + toString(message));
    		System.out.println("[ERROR] " + toPlace(getFromStack()) + "\n" + toString(exception));
    	}

 		loggerSlf.error(toPlace(getFromStack()) + "\n" + toString(message));
 		loggerSlf.error(toPlace(getFromStack()) + "\n" + toString(exception));
    }

    /**
     * 呼び出し元のスタックトレースを取得する
     * @return
     */
	private static StackTraceElement getFromStack() {
		// Index 0 is this method and index 1 is the public logging method that called it, so index
		// 2 is the code that called the logger. This holds only while getFromStack is called
		// directly from a public logging method.
		return new Throwable().getStackTrace()[2];
	}

	/**
	 * 呼び出し元の位置
	 * @param stack
	 * @return
	 */
    private static String toPlace(StackTraceElement stack) {
    	return stack.getClassName()
		         + "#"
		         + stack.getMethodName()
		         + "("
		         + stack.getFileName()
		         + ":"
		         + stack.getLineNumber()
		         + ")";
    }

    /**
     * メッセージ変換
     * @param message
     * @return
     */
    private static String toString(Object message) {
    	String log;

		if (message instanceof Throwable)
		{
			// A Throwable becomes its class, message and stack trace, starting at an indent of one
			// space. A null message prints as the word null, and every result is prefixed with
			// four spaces.
			log = "    " + readStackTrace(new StringBuilder(), (Throwable)message, 1, null).toString();
		}
		else if (message == null)
		{
			log = "    " + null;
		}
		else
		{
			log = "    " + message.toString();
		}

		return log;
	}

	/**
	 * スタックトレース情報の取得
	 * @param sb
	 * @param throwable
	 * @param indent
	 * @param filter
	 * @return
	 */
	private static StringBuilder readStackTrace(StringBuilder sb, Throwable throwable, int indent, String filter) {

		if (sb == null) {
			sb = new StringBuilder();
		}

		String LINE_SEP = System.getProperty("line.separator");

		try {

			String spacer = ""; //タブの代替えにする
			for (int i = 0; i < indent; i++) {
				spacer += " ";
			}
			// Each level of the cause chain is indented one space deeper. An exception with one
			// cause prints its header after one space and the cause's header after two, with the
			// frames four spaces further in.
			sb.append( spacer + throwable.getClass().getName()  + ":" + throwable.getMessage() + LINE_SEP );

			StackTraceElement[] elements = throwable.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				String trace = elements[i].toString();

				// フィルタに合致するもののみ、追加する。
				if (filter == null ||
					(filter != null && trace.startsWith(filter)) ) {
					// A null filter keeps every frame; otherwise only frames whose text starts
					// with the filter are appended. The header line is always written.
					sb.append( spacer + "    " + trace + LINE_SEP );
				}
			}

			if (throwable.getCause() != null) {
				readStackTrace(sb, throwable.getCause(), indent + 1, filter);
			}

			return sb;
		} catch (Exception e) {
			// If building the text fails, the error is printed and the text gathered so far is
			// still returned.
			e.printStackTrace();
		}

		return sb;

	}
}
