/*
 * tick writes only a start log line and an end log line, both prefixed with the same tag. main
 * builds the object with new instead of through Spring, so its annotated fields are not injected
 * there.
 */
package jp.co.ralletia.amm.service;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.dao.FreeDao;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 日時処理マネージャ。
 */
@Component("dailyJobManager")
public class DailyJobManager {

	/** FreeDao. */
    @Autowired(required = true)
    @Qualifier("freeDao")
    private FreeDao freeDao;

    /** SessionFactory. */
    @Autowired(required = true)
    @Qualifier("sessionFactory_Amm")
    private SessionFactory sessionFactory;

    /**
     * コンストラクタ。
     */
    public DailyJobManager() {
    }

	/**
	 * 日時処理実行。開始と終了をログに出力する。
	 */
    public void tick() {
    	// The same tag prefixes both messages so that the start and end lines can be matched in
    	// the log.
    	final String LOG_TAG = "日時処理";

    	AppLogger.info(LOG_TAG + "実行開始");

		AppLogger.info(LOG_TAG + "実行終了");
	}

	public static void main(String[] args) {
		new DailyJobManager().tick();

	}
}
