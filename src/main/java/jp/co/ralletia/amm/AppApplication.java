/*
 * Boots the Wicket web application and sets it up. It names the start page and makes every user
 * session an AppSession. In init it wires Spring injection into components, fixes the markup
 * encoding, sends error cases to ErrorPage and mounts each page at a readable path. The api/ paths
 * are pages too, so they share the same session, injection and error settings.
 */
package jp.co.ralletia.amm;

import jp.co.ralletia.amm.api.ApiChallengestring;
import jp.co.ralletia.amm.api.ApiDatainitialize;
import jp.co.ralletia.amm.api.ApiInfo;
import jp.co.ralletia.amm.api.ApiLogout;
import jp.co.ralletia.amm.page.DashboardPage;
import jp.co.ralletia.amm.page.EntryPasswordPage;
import jp.co.ralletia.amm.page.ErrorPage;
import jp.co.ralletia.amm.page.ExportPage;
import jp.co.ralletia.amm.page.GroupListPage;
import jp.co.ralletia.amm.page.GroupMemberListPage;
import jp.co.ralletia.amm.page.InfoEntryPage;
import jp.co.ralletia.amm.page.InfoListPage;
import jp.co.ralletia.amm.page.InfoPage;
import jp.co.ralletia.amm.page.LoginPage;
import jp.co.ralletia.amm.page.MemberDetailPage;
import jp.co.ralletia.amm.page.MemberListPage;
import jp.co.ralletia.amm.page.OrgDetailPage;
import jp.co.ralletia.amm.page.OrgEntryDetailPage;
import jp.co.ralletia.amm.page.OrgEntryListPage;
import jp.co.ralletia.amm.page.OrgEntryPage;
import jp.co.ralletia.amm.page.OrgMemberListPage;
import jp.co.ralletia.amm.page.PasswordResetPage;
import jp.co.ralletia.amm.page.TopPage;

import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.apache.wicket.settings.IExceptionSettings;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;

/**
 * アプリケーション。web.xml の WicketFilter から起動される。
 */
public class AppApplication extends WebApplication {

	@Override
	public Class<? extends Page> getHomePage() {
		return TopPage.class;
	}

	@Override
	public Session newSession(Request request, Response response) {
		// AppSession.get() casts Session.get() to this type, and that cast only works because each
		// session is created here.
		return new AppSession(request);
	}

	@Override
	protected void init() {
		super.init();
		// The injector is added in init, so each component built afterward, every page included,
		// has its Spring-annotated fields filled when it is constructed.
		getComponentInstantiationListeners().add(new SpringComponentInjector(this));
		getMarkupSettings().setDefaultMarkupEncoding("UTF-8");
		// Internal errors, access denial and expired pages all go to the one ErrorPage.
		getApplicationSettings().setInternalErrorPage(ErrorPage.class);
		getApplicationSettings().setAccessDeniedPage(ErrorPage.class);
		getApplicationSettings().setPageExpiredErrorPage(ErrorPage.class);
		// SHOW_INTERNAL_ERROR_PAGE makes an uncaught exception render the internal error page set
		// above, not Wicket's exception detail page.
		getExceptionSettings().setUnexpectedExceptionDisplay(IExceptionSettings.SHOW_INTERNAL_ERROR_PAGE);

		// Each mount gives a page a bookmarkable URL, and page parameters such as grpid arrive on
		// that URL's query string.
		mountPage("top", TopPage.class);
		mountPage("login", LoginPage.class);
		mountPage("dashboard", DashboardPage.class);
		mountPage("passwordreset", PasswordResetPage.class);
		mountPage("entrypassword", EntryPasswordPage.class);
		mountPage("info", InfoPage.class);
		mountPage("infolist", InfoListPage.class);
		mountPage("infoentry", InfoEntryPage.class);
		mountPage("error", ErrorPage.class);
		mountPage("orgentry", OrgEntryPage.class);
		mountPage("orgentrylist", OrgEntryListPage.class);
		mountPage("orgentrydetail", OrgEntryDetailPage.class);
		mountPage("orgdetail", OrgDetailPage.class);
		mountPage("orgmemberlist", OrgMemberListPage.class);
		mountPage("memberlist", MemberListPage.class);
		mountPage("memberdetail", MemberDetailPage.class);
		mountPage("grouplist", GroupListPage.class);
		mountPage("groupmemberlist", GroupMemberListPage.class);
		mountPage("export", ExportPage.class);
		// The API endpoints are mounted as ordinary pages under the api/ prefix.
		mountPage("api/challengestring", ApiChallengestring.class);
		mountPage("api/datainitialize", ApiDatainitialize.class);
		mountPage("api/info", ApiInfo.class);
		mountPage("api/logout", ApiLogout.class);
	}
}
