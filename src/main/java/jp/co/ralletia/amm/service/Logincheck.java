/*
 * Checks a login attempt: it loads the user by login ID, computes the expected challenge response
 * from the stored password hash and the challenge, and compares it with the submitted value. On a
 * match it rejects withdrawn, login-stopped or out-of-period users; otherwise it records the login
 * and returns the user ID. On a mismatch it raises the error count. Each outcome is a numeric code
 * whose texts are kept in the two static maps.
 */
package jp.co.ralletia.amm.service;

import java.util.Map;
import java.util.TreeMap;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("logincheck")
public class Logincheck {

	@Autowired
	@Qualifier("usrDao")
	private UsrDao usrDao;
	@Autowired
	@Qualifier("orgDao")
	private OrgDao orgDao;

	public LogincheckResult executeFromAmm(String loginidB, String cresE, String challengeA) {
		return execute(loginidB, cresE, challengeA, false);
	}

	/**
	 * Differs from the other entry point only in also saving the submitted response and its date
	 * on success.
	 */
	public LogincheckResult executeFromApi(String loginidB, String cresE, String challengeA) {
		return execute(loginidB, cresE, challengeA, true);
	}

	private LogincheckResult execute(String loginidB, String cresE, String challengeA,
			boolean チャレンジレスポンスの保存を行う) {

		LogincheckResult logincheckResult = new LogincheckResult();

		//ユーザーテーブルをロードする。
		Usr usr = usrDao.getByLoginid(loginidB);

		// An unknown login ID returns code 1 without updating any record, so no failure count is
		// kept for it.
		if (usr == null) {
			logincheckResult.errorCode = 1;
			return logincheckResult;
		}

		//チャレンジレスポンス正解値を計算する。
		String チャレンジレスポンス正解値 = CalcHash.challengeResponse(usr.getPwhash(), challengeA);

		//チャレンジレスポンスが正解値と一致するか検討する。
		if (cresE.equals(チャレンジレスポンス正解値)) {
			//ユーザーステータスが退会か検討する。
			if (usr.getStatus() == Usr.STATUS_退会) {
				// Status and stop checks run only after the response matched, so codes 2, 4 and 5
				// imply a correct password; these paths leave the user record unchanged.
				logincheckResult.errorCode = 2;
				return logincheckResult;
			}

			if (usr.isログイン停止()) {
				logincheckResult.errorCode = 4;
				return logincheckResult;
			}

			//==========================================================================
			//認証OK
			//==========================================================================
			Integer orgId = usr.getOrgid();
			Org org = orgDao.getByOrgid(orgId);

			// A missing organization is logged and returns 999 before the period check is reached.
			if (org == null) {
				AppLogger.error(usr.getLoginid() + "に組織情報が紐づいていません。");
				logincheckResult.errorCode = 999;
				return logincheckResult;
			}

			if (org != null && !org.is利用可能期間内()) {
				logincheckResult.errorCode = 5;
				return logincheckResult;
			}

			// The saved response date is now shifted by the integer "cresdate" setting read from
			// resources.
			Long cresdate = -1L;
			int offset = ResourceReader.getIntegerQuick("cresdate");
			cresdate = AppUtils.createNowLong(offset);

			usr.setLastlogindate(AppUtils.createNowLong());
			usr.setLastlogintrydate(AppUtils.createNowLong());
			usr.setLoginerrorcount(0);
			if (チャレンジレスポンスの保存を行う) {
				usr.setCres(cresE);
				usr.setCresdate(cresdate);
			}
			// Success resets the error count to 0 and sets requestlogoutdate to -1.
			usr.setRequestlogoutdate(-1L);

			usrDao.update(usr, AppDef.USERID_NONE);

			logincheckResult.errorCode = 0;
			logincheckResult.usrid = usr.getUsrid();
			return logincheckResult;
		}

		//失敗
		usr.setLastlogintrydate(AppUtils.createNowLong());
		// A null count is treated as zero, so the first failure stores 1.
		if (usr.getLoginerrorcount() == null) {
			usr.setLoginerrorcount(1);
		} else {
			usr.setLoginerrorcount(usr.getLoginerrorcount() + 1);
		}
		// A failed attempt clears any saved response and sets its date to -1.
		usr.setCres(null);
		usr.setCresdate(-1L);
		usr.setRequestlogoutdate(-1L);
		usrDao.update(usr, AppDef.USERID_NONE);
		logincheckResult.errorCode = 10;
		return logincheckResult;
	}

	/**
	 *
	 * 実行結果を表すクラス
	 */
	public class LogincheckResult {
		/**
		 * Set only when errorCode is 0; otherwise it stays null.
		 */
		public Integer usrid;
		public Integer errorCode;
	}

	/**
	 *
	 * エラー内容
	 */
	public static Map<Integer, String> errorMemo = new TreeMap<Integer, String>();
	static {
		errorMemo.put(0, "エラーなし");
		errorMemo.put(1, "ログインIDに該当するデータなし");
		errorMemo.put(2, "退会しているユーザー（パスワードは正しい）");
		errorMemo.put(4, "ログイン停止のユーザー（パスワードは正しい）");
		errorMemo.put(5, "現在、使用期間外（パスワードは正しい）");
		errorMemo.put(10, "ログインIDかパスワードが正しくない");
		errorMemo.put(999, "その他のエラー");
	}

	/**
	 * Codes 1 and 10 share one text, so an unknown ID and a wrong password look the same to the
	 * user.
	 */
	public static Map<Integer, String> errorMessage = new TreeMap<Integer, String>();
	static {
		errorMessage.put(0, "");
		errorMessage.put(1, "アカウントかパスワードが正しくありません。");
		errorMessage.put(2, "退会しています。ログインできません。");
		errorMessage.put(4, "ログイン停止中です。ログインできません。");
		errorMessage.put(5, "使用期間外です。ログインできません。");
		errorMessage.put(10, "アカウントかパスワードが正しくありません。");
		errorMessage.put(999, "ログインできません。");
	}
}
