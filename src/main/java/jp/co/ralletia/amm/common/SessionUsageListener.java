/*
 * Keeps a shared record of live HTTP sessions: the container calls sessionCreated and
 * sessionDestroyed, which add and remove entries in the static map keyed by session id, holding
 * each session's creation time.
 */
package jp.co.ralletia.amm.common;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <title>SessionUsageListener</title>
 * <description>セッションの作成・破棄を監視するリスナー</description>
 */

public class SessionUsageListener implements HttpSessionListener {

	/**
	 * セッションIDと作成日時を保持する。
	 * 複数のスレッドから更新されるので ConcurrentHashMap を使う。
	 */
	public static Map<String, Date> map = new ConcurrentHashMap<String, Date>();

	/**
	 * 生成されたセッションを map に登録する。
	 */
	public void sessionCreated(HttpSessionEvent event) {
		// Events with no event object or no session are ignored, so the map never gets a null key.
		if (event != null && event.getSession() != null) {
			// 監視対象にセッションを追加。
			map.put(event.getSession().getId(), new Date());
		}
	}

	/**
	 * 破棄されたセッションを map から削除する。
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
	    if (event != null && event.getSession() != null) {
	    	// 監視対象からセッションを削除。
	    	map.remove(event.getSession().getId());
	    }
	}
}
