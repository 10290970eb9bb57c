/*
 * Shows the login form and logs a user in, either by a challenge-response check on form submit or
 * by a one-time code passed in the page parameters. Both paths refuse to log in while the session
 * already belongs to a different login id, then rebuild the session for the new user. After login,
 * a page stored in the session takes precedence over the role-based top page. When SSL is enabled,
 * plain HTTP requests are first redirected to HTTPS.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.Logincheck;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.HiddenField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.Url;
import org.apache.wicket.request.flow.RedirectToUrlException;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * ログインページです。
 */
public class LoginPage extends CommonFrameA {

	public LoginPage() {
		this(new PageParameters());
	}
	
	public LoginPage(PageParameters params) {
		
		// 先頭へ戻るリンク
		add(new ExternalLink("lnkTop", ResourceReader.getStringQuick("url.back.top")));
		
		createFeedbackPanel();
		
		// The challenge is computed once when the page is built and kept in this model, so the
		// submit handler checks against the same value that was rendered into the hidden field.
		Model<String> modelChallengestringA = Model.of(challengestring.execute());
		HiddenField<String> textChallenge = new HiddenField<String>("textChallenge", modelChallengestringA);
		
		TextField<String> textLoginId = new TextField<String>("textLoginId", Model.of(""));
		HiddenField<String> textChallengeResponse = new HiddenField<String>("textChallengeResponse", Model.of(""));

		Button btnLogin = new Button("btnLogin");
		// The click handler returns the script's result, so a false result stops the browser from
		// submitting the form.
		btnLogin.add(new AttributeModifier("onclick",  "return eventLogin(true)"));
		
		Form<Void> form = new Form<Void>("form") {
			public void onSubmit() {
				String challengestringA = modelChallengestringA.getObject();
				String loginidB = textLoginId.getValue();
				String cresE = textChallengeResponse.getValue();
				// An error code of 0 means success; any other code is used as the key into the
				// error message map.
				Logincheck.LogincheckResult logincheckResult = logincheck.executeFromAmm(loginidB, cresE, challengestringA);
				if (logincheckResult.errorCode == 0) {
					// エラーなし

					if (existOtherSession(loginidB)) {
						this.error("別のユーザでログイン中です。一度ログアウトしてください。");
						return;
					}
					// The other-session check comes first so that a session logged in under a
					// different id is never replaced; logging in again with the same id passes.
					startSession(loginidB);

					// A stored return page wins over the role-based redirects below.
					if (AppSession.get().returnPageClass != null) {
						// ---------------------------------------
						// 「元のページに戻る」
						// ---------------------------------------
						setResponsePage(AppSession.get().returnPageClass, AppSession.get().returnPageParameters);
						return;
					}
					
					// ---------------------------------------
					// ログイン種別ごとのトップページに遷移する。
					// ---------------------------------------
					if (isMember()) {
						// The roles are tried in the order member, org admin, system admin; if
						// none matches, the submit ends without a redirect and the page renders
						// again.
						throw new RedirectToUrlException(ResourceReader.getStringQuick("url.back.member"));
					}
					if (isOrgAdmin()) {
						throw new RedirectToUrlException(ResourceReader.getStringQuick("url.back.orgadmin"));
					}
					if (isSystemAdmin()) {
						throw new RedirectToUrlException(ResourceReader.getStringQuick("url.back.sysadmin"));
					}
					
				} else {
					// エラーあり
					this.error(Logincheck.errorMessage.get(logincheckResult.errorCode));
				}
			}
		};
		add(form);
		
		form.add(textChallenge);
		form.add(textLoginId);
		form.add(textChallengeResponse);
		form.add(btnLogin);
		
		// A missing parameter converts to null, which isEmpty treats like an empty string, so
		// plain visits skip this block.
		String paramLoginid = params.get("loginid").toString();
		if (! StringUtils.isEmpty(paramLoginid)) {
			Usr user = usrDao.getByLoginid(paramLoginid);
			
			String paramCres = params.get("cres").toString();

			// Usr のメールチャレンジがパラメータ指定されたチャレンジ レスポンスの場合のみOKとする。
			// すぐに削除する。
			if (checkParam(user, paramCres)) {
				// Clearing the code and setting the expiry to -1 makes the link single-use, since
				// checkParam rejects an empty code and any expiry not later than now.
				user.setCres(null);
				user.setCresdate(-1l);
				usrDao.update(user, AppDef.USERID_NONE);
	
				if (existOtherSession(paramLoginid)) {
					this.error("別のユーザでログイン中です。一度ログアウトしてください。");
					// Returning here leaves the page to render with the error.
					return;
				}
				startSession(paramLoginid);
	
				// The constructor cannot set a response page, so an exception restarts the
				// response; without a return page the login page renders normally.
				if (AppSession.get().returnPageClass != null) {
					// ---------------------------------------
					// 「元のページに戻る」
					// ---------------------------------------
					throw new RestartResponseException(AppSession.get().returnPageClass, AppSession.get().returnPageParameters);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the user exists, both codes are non-empty, the stored expiry is later
	 * than now and the codes are equal; an expired code fails without logging.
	 */
	private boolean checkParam(Usr user, String paramCres) {
		if (user == null) {
			return false;
		}
		if (StringUtils.isEmpty(user.getCres())) {
			return false;
		}
		if (StringUtils.isEmpty(paramCres)) {
			return false;
		}
		
		if (user.getCresdate() > AppUtils.createNowLong()) {
			if (paramCres.equals(user.getCres())) {
				return true;
			} else {
				AppLogger.info("ユーザ識別パラメータが指定されましたが、チャレンジレスポンスの値が一致しませんでした。");
				return false;
			}
		}
		return false;
	}

	private void startSession(String loginid) {
		// 不正ログイン対策で「新しいセッションを生成する」
		Usr usr = usrDao.getByLoginid(loginid);
		// The user is reloaded by login id and stored before the session is replaced.
		AppSession.get().setLoginUser(usr);
		AppSession.get().replaceSession();
	}
	
	private boolean existOtherSession(String loginid) {
		boolean existOtherSession;
		// Reports true only for a logged-in session whose login id differs from the given one.
		if (AppSession.get().isLogin()) {
			AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
			if (! loginUser.getLoginid().equals(loginid)) {
				existOtherSession = true;
			} else {
				existOtherSession = false;
			}
		} else {
			existOtherSession = false;
		}
		return existOtherSession;
	}
	/**
	 * 例外：
	 *  {@link RedirectToUrlException}
	 */
	@Override
	protected void onConfigure() {
		// Runs only when use.ssl is true; the original URL is reused with the scheme changed to
		// https on its default port, and rendered in full with the context path, so path and
		// query are kept. A 301 sends that Location as it is (a 302 goes through session-id URL
		// rewriting, which turns a full URL into a relative one on a session's first request).
		if (ResourceReader.getBooleanQuick("use.ssl")) {
			Url url = getRequestCycle().getRequest().getOriginalUrl();
			if (! "https".equalsIgnoreCase(url.getProtocol())) {
				// HTTPアクセス時は 自動的に SSL アクセスに切替
				url.setProtocol("https");
				url.setPort(443);
				throw new RedirectToUrlException(getRequestCycle().getUrlRenderer().renderFullUrl(url), 301);
			}
		}
	}
}
