/*
 * Logs a user out by clearing the stored challenge string and its date for the given login ID, and
 * returns false when no such user exists.
 */
package jp.co.ralletia.amm.service;

import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * ログアウト処理。
 */
@Component("logout")
public class Logout {

	/** UsrDao. */
	@Autowired(required = true)
	@Qualifier("usrDao")
	private UsrDao usrDao;

	/**
	 * コンストラクタ。
	 */
	public Logout() {
	}

	/**
	 * ログアウト処理実行。
	 */
	public boolean execute(String loginid) {

		// ユーザー取得。
		Usr usr = this.usrDao.getByLoginid(loginid);
		if (usr == null) {

			// ［エラー］
			// ・存在しないユーザです。
			return false;
		}

		// チャレンジ文字列をクリア
		usr.setCres(null);
		// -1L marks that no challenge date is set.
		usr.setCresdate(-1L);
        this.usrDao.update(usr, AppDef.USERID_NONE);
        return true;
	}
}
