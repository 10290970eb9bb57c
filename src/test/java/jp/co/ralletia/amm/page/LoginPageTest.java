/*
 * Tests login through the page form, through the top page form and through a URL carrying a stored
 * challenge response, plus the guard that sends anonymous requests to login and both ways of
 * logging out. submitLogin computes from the rendered challenge the response the page's form would
 * send. dropSession imitates the container ending the HTTP session, so the next request starts
 * without a logged-in session.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.session.ISessionStore;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** Log in by form and by URL, the login guard, log out and forced logout. */
public class LoginPageTest extends AppTestBase {

	/** Fills a rendered login form as eventLogin does: the response to the page's own challenge. */
	private void submitLogin(String formPath, String loginid, String password) {
		// The challenge is read from the page just rendered, so this must follow that render; the
		// password is hashed with the login id and combined with the challenge.
		String challenge = tester.getTagByWicketId("textChallenge").getAttribute("value");
		FormTester ft = tester.newFormTester(formPath);
		ft.setValue("textLoginId", loginid);
		ft.setValue("textChallengeResponse",
				CalcHash.challengeResponse(CalcHash.passwordHash(password, loginid), challenge));
		ft.submit("btnLogin");
	}

	/**
	 * The next request comes with no session, as after a servlet container unbinds an invalidated
	 * HttpSession (MockHttpSession does not unbind, so the tester is told here).
	 */
	private void dropSession() {
		// The id is read before invalidate because the listeners need it afterwards.
		String id = tester.getSession().getId();
		tester.getHttpSession().invalidate();
		for (ISessionStore.UnboundListener l : tester.getApplication().getSessionStore().getUnboundListener()) {
			l.sessionUnbound(id);
		}
	}

	private AppSession session() {
		return (AppSession) tester.getSession();
	}

	@Test
	public void loginLandsOnSysadminTop() {
		seedAdmin();
		tester.executeUrl("login");
		tester.assertRenderedPage(LoginPage.class);
		submitLogin("form", "admin", "testtest");
		// A successful form login redirects to the organisation member list, the operator's top
		// page.
		assertEquals("http://localhost:8080/AMM/orgmemberlist", tester.getLastResponse().getRedirectLocation());
		assertEquals("admin", session().getLoginUser().getLoginid());
		tester.executeUrl("login");
		tester.assertContains("ログインユーザー：admin");
	}

	@Test
	public void wrongPasswordShowsCode10MessageAndEmptyIdChangesNothing() {
		seedAdmin();
		tester.executeUrl("login");
		submitLogin("form", "admin", "wrong");
		tester.assertErrorMessages("アカウントかパスワードが正しくありません。");
		// A wrong password increments the error count to 1 and leaves the session logged out.
		assertEquals(Integer.valueOf(1), usrDao.getByLoginid("admin").getLoginerrorcount());
		assertFalse(session().isLogin());

		// An empty login id gets the same message but touches no user row: the count and the last
		// try time stay unchanged.
		Long tried = usrDao.getByLoginid("admin").getLastlogintrydate();
		tester.executeUrl("login");
		submitLogin("form", "", "testtest");
		tester.assertErrorMessages("アカウントかパスワードが正しくありません。");
		Usr after = usrDao.getByLoginid("admin");
		assertEquals(Integer.valueOf(1), after.getLoginerrorcount());
		assertEquals(tried, after.getLastlogintrydate());
	}

	@Test
	public void topPageLoginStoresResponseThatLogsInByUrlOnce() {
		seedAdmin();
		tester.executeUrl("");
		tester.assertRenderedPage(TopPage.class);
		// Logging in from the top page stores a challenge response on the user row.
		submitLogin("divLogin:form", "admin", "testtest");
		assertTrue(session().isLogin());
		String cres = usrDao.getByLoginid("admin").getCres();
		assertNotNull(cres);

		dropSession();
		// With no session, the stored response logs in once by URL and is then cleared, so using
		// it a second time fails.
		tester.executeUrl("login?loginid=admin&cres=" + cres);
		assertTrue(session().isLogin());
		assertNull(usrDao.getByLoginid("admin").getCres());

		dropSession();
		tester.executeUrl("login?loginid=admin&cres=" + cres);
		assertFalse(session().isLogin());

		// The id comes decoded once, as the response was stored for it.
		createUser("p+q@example.com", Usr.KIND_機関管理者, createOrg("加算").getOrgid());
		tester.executeUrl("");
		submitLogin("divLogin:form", "p+q@example.com", "password");
		cres = usrDao.getByLoginid("p+q@example.com").getCres();
		dropSession();
		// The id is sent URL-encoded; the plus and at sign decode once to the stored login id.
		tester.executeUrl("login?loginid=p%2Bq%40example.com&cres=" + cres);
		assertEquals("p+q@example.com", session().getLoginUser().getLoginid());
	}

	@Test
	public void guardSendsToLoginAndBackAndLogoutButtonEndsSession() {
		seedAdmin();
		tester.executeUrl("infolist");
		tester.assertRenderedPage(LoginPage.class);
		submitLogin("form", "admin", "testtest");
		tester.assertRenderedPage(InfoListPage.class);

		// The logout button invalidates the session; after dropSession the guarded page sends to
		// login again.
		tester.newFormTester("divLoginUser:formLoginUser").submit("buttonLogout");
		assertTrue(session().isSessionInvalidated());
		dropSession();
		tester.executeUrl("infolist");
		tester.assertRenderedPage(LoginPage.class);
		assertFalse(session().isLogin());
	}

	@Test
	public void apiLogoutEndsTheWebSessionAtTheNextPage() {
		loginAs(seedAdmin());
		tester.executeUrl("infolist");
		tester.assertRenderedPage(InfoListPage.class);
		// The API logout for this login id also ends the web session, which shows on the next page
		// request.
		tester.executeUrl("api/logout?loginid=admin");
		tester.executeUrl("infolist");
		tester.assertRenderedPage(LoginPage.class);
		assertFalse(session().isLogin());
	}
}
