/*
 * Seeds a "root" user of kind KIND_運営管理者 the first time initializeData runs, and only when no user
 * of that kind exists yet.
 */
package jp.co.ralletia.amm.service;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 初期データ設定。
 */
@Component("dataInitializer")
public class DataInitializer {
	
	/** 初期化済みか否か */
	public static boolean DONE = false;

	/** ユーザDAO */
    @Autowired(required = true)
    @Qualifier("usrDao")
    private UsrDao usrDao;
    
    /** 組織DAO */
    @Autowired(required = true)
    @Qualifier("orgDao")
    private OrgDao orgDao;
	
	/**
	 * コンストラクタ
	 */
	public DataInitializer() {}
	
	/**
	 * 実装処理
	 */
	public void initializeData() {
		
		// DONE is static and is set before any work, so later calls in the same class loader
		// return at once, even if the first call threw an exception.
		if (DONE) {
			return;
		}
		DONE = true;
		
		///////////////////////////////////////////////////
		// システム管理者設定
		{
			// ユーザー参照条件。
			Usr usr = new Usr();
			// The query condition uses only the kind, so any existing user of this kind prevents
			// root from being created.
			usr.setKind(Usr.KIND_運営管理者);
			
			// 1件もなければ作成。
			if (this.usrDao.get(usr).size() == 0) {
			
				///////////////////////////////////////////////////
				// rootユーザ作成。
				{
					// A new object is used for the insert so that nothing from the query condition
					// carries over; the password hash is computed with the login ID "root".
					usr = new Usr();
					usr.setLoginid("root");
					usr.setKind(Usr.KIND_運営管理者);
	
					{
						// パスワード変換.
						String pwhash = CalcHash.passwordHash("CHANGE_ME", usr.getLoginid());
	
						// パスワード設定.
						usr.setPwhash(pwhash);
					}
					usr.setStatus(Usr.STATUS_登録済み);
					this.usrDao.add(usr, AppDef.USERID_NONE);
				}
			}
		}
		

	}
}
