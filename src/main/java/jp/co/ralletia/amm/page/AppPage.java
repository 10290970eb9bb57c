/*
 * Abstract Wicket base page that injects the DAOs and services through @SpringBean and binds the
 * session when built. In onConfigure it sends the visitor to LoginPage unless the login check
 * passes and neither a forced logout nor a login-id mismatch occurs, and it stores the current
 * page class and parameters in the session before redirecting. It also has input checks that add
 * errors to the session feedback, where hasInputError lets the later checks stop after a failure.
 * Role checks on the session's login user, cookie helpers and a yyyyMMdd date check complete it.
 */
package jp.co.ralletia.amm.page;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.Cookie;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.GrpDao;
import jp.co.ralletia.amm.dao.GrpusrDao;
import jp.co.ralletia.amm.dao.InfDao;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.PwtcktDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;
import jp.co.ralletia.amm.service.BatchUsrCreate;
import jp.co.ralletia.amm.service.Challengestring;
import jp.co.ralletia.amm.service.Logincheck;
import jp.co.ralletia.amm.service.Logout;
import jp.co.ralletia.amm.service.MailAddressCheck;
import jp.co.ralletia.amm.service.PasswordTicketManager;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.http.WebRequest;
import org.apache.wicket.request.http.WebResponse;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;

public abstract class AppPage extends WebPage {

	/** ユーザ管理 */
	@SpringBean(name="usrDao")
	protected UsrDao usrDao;
	/** 組織管理 */
	@SpringBean(name="orgDao")
	protected OrgDao orgDao;
	/** パスワードチケット */
	@SpringBean(name="pwtcktDao")
	protected PwtcktDao pwtcktDao;
	/** お知らせ */
	@SpringBean(name="infDao")
	protected InfDao infDao;
	/** グループ */
	@SpringBean(name="grpDao")
	protected GrpDao grpDao;
	/** グループユーザ */
	@SpringBean(name="grpusrDao")
	protected GrpusrDao grpusrDao;
	/** チャレンジ文字列作成 */
	@SpringBean(name="challengestring")
	protected Challengestring challengestring;
	/** ログインチェック */
	@SpringBean(name="logincheck")
	protected Logincheck logincheck;
	/** ログアウト */
	@SpringBean(name="logout")
	protected Logout logout;
	/** パスワードチケット */
	@SpringBean(name="passwordTicketManager")
	protected PasswordTicketManager passwordTicketManager;
	/** アドレスチェック */
	@SpringBean(name = "mailAddressCheck")
	protected MailAddressCheck mailAddressCheck;
	/** バッチユーザ作成 */
	@SpringBean(name="batchUsrCreate")
	protected BatchUsrCreate batchUsrCreate;

	public AppPage() {

		AppSession session = (AppSession)AppSession.get();
		// Binding makes the Wicket session persistent, so the login user and the stored return
		// page survive across requests.
		session.bind();

	}

	@Override
	protected void onConfigure() {

    	// ログインチェック
    	if (validateLogin() && !existRequestLogout() && !missmatchLoginId()) {
    		// Because of short-circuit order, existRequestLogout and missmatchLoginId run only
    		// when validateLogin is true. Either may log the user out as a side effect, and the
    		// page then falls through to the redirect below.
    		return;
    	}

    	// ログインしていない場合ログインページに遷移
		AppSession.get().returnPageClass = this.getPageClass();
		// The page class and parameters are kept in the session so the visitor can be brought back
		// to this page after logging in.
		AppSession.get().returnPageParameters = this.getPageParameters();
		// The current parameters are passed on as well, so a loginid parameter also reaches
		// LoginPage.
		setResponsePage(LoginPage.class, getPageParameters());

	}

	/** リクエストログアウトがある場合、ログアウトする 
	 *  ログアウトした場合trueを返す*/
	private boolean existRequestLogout() {

		if (AppSession.get().isLogin()) {
			Integer usrid = AppSession.get().getLoginUser().getUsrid();
			if (usrid != null) {
				// The user is reloaded from the database instead of using the session copy, so a
				// logout request saved after login is seen.
				Usr usr = usrDao.getByUsrid(usrid);
				// A requestlogoutdate that is null or -1 means no pending request; any other value
				// ends the session.
				if (usr != null && usr.getRequestlogoutdate() != null
						&& usr.getRequestlogoutdate() != -1) {
					// ログアウト処理
					logout.execute(AppSession.get().getLoginUser().getLoginid());
					// Runs after the logout service call, so isLogin is false for the rest of this
					// request.
					AppSession.get().clearLoginUser();
					return true;
				}
			}
		}

		return false;
	}

	/** 異なるIDでのアクセス、ログアウトする 
	 *  ログアウトした場合trueを返す*/
	private boolean missmatchLoginId() {
		if (AppSession.get().isLogin()) {

    		PageParameters params = getPageParameters();
    		// A parameter that is missing and one that is blank are both treated by isEmpty below
    		// as no loginid given.
    		String paramLoginid = params.get("loginid").toString();
    		// A loginid parameter naming another account logs out the current user rather than
    		// showing the page under the wrong login.
    		if (!StringUtils.isEmpty(paramLoginid) && !AppSession.get().getLoginUser().getLoginid().equals(paramLoginid)) {
				// ログアウト処理
				logout.execute(AppSession.get().getLoginUser().getLoginid());
				AppSession.get().clearLoginUser();
				return true;
    		}

		}

		return false;
	}

	/** ログインチェック */
	protected boolean validateLogin() {
		// A subclass that overrides this to return false sends every visitor to LoginPage through
		// onConfigure.
		return true;		// 既定はログインしていなくても表示する
	}


	/** Websiteの入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名
	 *  @param min 最小文字数
	 *  @param max 最大文字数 */
	protected void validItem(String value, String itemname, int min, int max) {

		// 入力チェック
		if (StringUtils.isEmpty(value)) {
			// An empty value is an error only when min is above 0; an optional empty field skips
			// the length check.
			if (min > 0) {
				error(itemname + "を入力してください。");
				return;
			} else {
				return;
			}
		}

		// サイズチェック
		if (value.length() < min || value.length() > max) {

			// For example, min=max=8 gives "8文字で", min 0 or 1 with max 20 gives "20文字以下", and min
			// 4 with max 20 gives "4～20文字".
			if (min == max) {
				error(itemname + "は" + min + "文字で入力してください。");
			} else if (min == 1 || min == 0) {
				error(itemname + "は" + max + "文字以下で入力してください。");
			} else {
				error(itemname + "は" + min + "～" + max + "文字で入力してください。");
			}

		}

	}


	/** Websiteの数値の入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名
	 *  @param min 最小文字数
	 *  @param max 最大文字数 */
	protected void validItemNum(String value, String itemname, int min, int max) {

		// hasInputError looks at every feedback message in the session, so an error from an
		// earlier field also skips the digit check here.
		validItem(value, itemname, min, max);
		if (hasInputError()) {
			return;
		}

		// 数字チェック
		if (!StringUtils.isEmpty(value)) {
			// isNumeric also accepts "-1", so that value passes this check.
			if (!isNumeric(value)) {
				error(itemname + "は数字で入力してください。");
				return;
			}
		}

	}

	/** Websiteの電話番号の入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名
	 *  @param min 最小文字数
	 *  @param max 最大文字数 */
	protected void validItemTel(String value, String itemname, int min, int max) {

		validItem(value, itemname, min, max);
		if (hasInputError()) {
			return;
		}

		// ハイフンを除いて数字チェック
		if (!StringUtils.isEmpty(value)) {
			
			// The length check above counts hyphens, but the digit check does not; for example
			// "03-1234-5678" becomes "0312345678" and passes.
			value = value.replaceAll("-", "");
			if (!isNumeric(value)) {
				error(itemname + "は数字とハイフンのみ使用できます。");
				return;
			}
		}

	}

	/** Websiteの半角文字の入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名
	 *  @param min 最小文字数
	 *  @param max 最大文字数 */
	protected void validItemAscii(String value, String itemname, int min, int max) {

		validItem(value, itemname, min, max);
		if (hasInputError()) {
			return;
		}


		// 文字種チェック

		if (!StringUtils.isEmpty(value) && !StringUtils.isAsciiPrintable(value)) {
			// isAsciiPrintable accepts only characters 32 to 126, so full-width characters, tabs
			// and line breaks are rejected.
			error(itemname + "に使用できない文字が含まれています。");
			return;
		}

	}


	/** Websiteのメールアドレスの入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名 */
	protected void validItemMail(String value, String itemname) {
		// Delegates with freemailCheck set to false, so the domain list is never read.
		validItemMail(value, itemname, false);
	}

	/** Websiteのメールアドレスの入力値のチェック
	 *  入力エラーがあった場合はfeedbackに追加していく
	 *  @param value 値
	 *  @param itemname 項目名
	 *  @param freemailCheck free mailチェックを行う場合true */
	protected void validItemMail(String value, String itemname, boolean freemailCheck) {

		// 入力チェック
		if (StringUtils.isEmpty(value)) {
			error(itemname + "を入力してください。");
			return;
		}

		// サイズチェック
		if (value.length() > 256) {
			// Each check returns after its first error, so a field gets at most one message.
			error(itemname + "は256文字以内で入力してください。");
			return;
		}

		if (!StringUtils.isAsciiPrintable(value)) {
			error(itemname + "に使用できない文字が含まれています。");
			return;
		}

		// 「@」があるかどうか
		if (value.indexOf('@') == -1) {
			// Only the presence of '@' is checked, so a value such as "a@" passes.
			error(itemname + "は形式が正しくありません。");
			return;
		}

		if (freemailCheck) {
			// Lines are trimmed and blank ones skipped. Matching is by suffix, ignoring case, so
			// "example.com" also rejects "sub.example.com", "myexample.com" and "EXAMPLE.COM".
			List<String> ngdomains = ResourceReader.getLines("omitmaildomains");
			for (String ngdomain : ngdomains) {
				if (ngdomain == null) {
					ngdomain = "";
				}
				ngdomain = ngdomain.trim();
				if (!StringUtils.isEmpty(ngdomain)) {
					if (value.toLowerCase().endsWith(ngdomain.toLowerCase())) {
						error(itemname + "は利用できないドメインです。");
						AppLogger.info("次のメールアドレスで申請されましたが、拒否リストに含まれるため受け付けませんでした。：" + value);
						return;
					}
				}
			}
		}

	}

	
	/** 値に入力エラーがあるかどうか */
	protected boolean hasInputError() {
		// Any message in the session counts, including one added for another field.
		if (AppSession.get().getFeedbackMessages().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}


	/** 半角数字の羅列かどうか */
	public static boolean isNumeric(String str) {

		// "-1"は数値として扱う
		if ("-1".equals(str)) {
			return true;
		}

		// 数字のみ
		if (!StringUtils.isNumeric(str)) {
			// commons-lang returns false for null and true for "", so an empty string reaches the
			// end and counts as numeric.
			return false;
		}

		// 全角数字が含まれていないか
		if (!StringUtils.isEmpty(str)) {
			// とりあえず全角があるかないかのチェックだけ
			if (str.indexOf('\uff10') != -1) {
				return false;
			}
			if (str.indexOf('\uff11') != -1) {
				return false;
			}
			if (str.indexOf('\uff12') != -1) {
				return false;
			}
			if (str.indexOf('\uff13') != -1) {
				return false;
			}
			if (str.indexOf('\uff14') != -1) {
				return false;
			}
			if (str.indexOf('\uff15') != -1) {
				return false;
			}
			if (str.indexOf('\uff16') != -1) {
				return false;
			}
			if (str.indexOf('\uff17') != -1) {
				return false;
			}
			if (str.indexOf('\uff18') != -1) {
				return false;
			}
			if (str.indexOf('\uff19') != -1) {
				return false;
			}
		}
		return true;
	}


	/** 会員かどうか **/
	protected boolean isMember() {
		// A null kind or a logged-out session gives false; the other role checks follow the same
		// pattern.
		if ((AppSession.get().isLogin()) && (AppSession.get().getLoginUser().getKind() != null ) && (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関会員))) {
			return true;
		} else {
			return false;
		}
	}

	/** 機関管理者かどうか **/
	protected boolean isOrgAdmin() {
		if ((AppSession.get().isLogin()) && (AppSession.get().getLoginUser().getKind() != null ) && (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関管理者))) {
			return true;
		} else {
			return false;
		}
	}


	/** システム管理者かどうか **/
	protected boolean isSystemAdmin() {
		if ((AppSession.get().isLogin()) && (AppSession.get().getLoginUser().getKind() != null ) && (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者))) {
			return true;
		} else {
			return false;
		}
	}

	/** システム管理者の代表者かどうか **/
	protected boolean isSystemAdmin代表者() {
		if ((AppSession.get().isLogin()) && (AppSession.get().getLoginUser().getKind() != null ) && (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者))) {
			// A user counts as the representative only if the kind is KIND_運営管理者 and the orgrole
			// is also ROLE_管理者.
			if ((AppSession.get().getLoginUser().getOrgrole() != null) && (AppSession.get().getLoginUser().getOrgrole().equals(Usr.ROLE_管理者))) {
				return true;
			}
		}
		return false;
	}

	/** 該当するユーザがログインユーザかどうか **/
	protected boolean isLoginUser(Usr usr) {
		// Compares by usrid only, and usr must not be null.
		if ((AppSession.get().isLogin()) && (AppSession.get().getLoginUser().getUsrid().equals(usr.getUsrid()))) {
			return true;
		} else {
			return false;
		}
	}

	/** 画面IDを取得する */
	protected String getScreenId() {
		// Returns the simple class name of the page, for example "LoginPage".
		return getPage().getClass().getSimpleName();
	}

	/** パラメータを取得する */
	protected PageParameters getParams() {
		return super.getPageParameters();
	}

	/** Cookieを追加する */
	protected void addCookie(String key, String value, int time) {
		Cookie cookie = new Cookie(key, value);
		// A path of "/" makes the browser send the cookie with every request to the host.
		cookie.setPath("/");
		// Under the Servlet API, time is in seconds; 0 deletes the cookie, and a negative value
		// keeps it only until the browser closes.
		cookie.setMaxAge(time);
		((WebResponse) getRequestCycle().getResponse()).addCookie(cookie);
	}

	/** Cookieを取得する */
	protected String getCookie(String key) {
		List<Cookie> cookies = ((WebRequest) getRequestCycle().getRequest()).getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (key.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		// A missing cookie gives "" rather than null, so callers cannot tell it apart from an
		// empty value.
		return "";
	}

	/** 日付(yyyyMMdd)として正しいかどうか。"00000000"は許可する */
	protected static boolean validFromToDate(String fromtoDate) {
		// "00000000" is accepted as is, without being parsed.
		if ("00000000".equals(fromtoDate)) {
			return true;
		} else {
			DateFormat DF = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects fields out of range, such as a month of 13, instead of
			// rolling them over.
			DF.setLenient(false);
			try {
				// Text after the eight digits fails the round trip.
				return DF.format(DF.parse(fromtoDate)).equals(fromtoDate);
			} catch (ParseException e) {
				return false;
			}
		}
	}

}
