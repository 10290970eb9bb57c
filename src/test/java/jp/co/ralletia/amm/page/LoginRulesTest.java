/*
 * Covers login refusals: a URL login whose stored response has expired or does not match, a second
 * user logging in while another is logged in, a page URL naming another login id, and a password
 * reset request from a user who fails several checks at once.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** The branches around login: URL login checks, a second user, a foreign loginid, reset refusals. */
public class LoginRulesTest extends AppTestBase {

	private AppSession session() {
		return (AppSession) tester.getSession();
	}

	@Test
	public void urlLoginRefusesAnExpiredOrDifferentResponse() {
		Usr admin = seedAdmin();
		// The stored response gets an earlier date, so it counts as expired and the matching cres
		// is refused.
		admin.setCres("stored");
		admin.setCresdate(AppUtils.createNowLong(-1));
		usrDao.update(admin, AppDef.USERID_NONE);
		tester.executeUrl("login?loginid=admin&cres=stored");
		assertFalse(session().isLogin());

		// With a later date, a different cres is refused and the stored one is kept.
		admin.setCresdate(AppUtils.createNowLong(300));
		usrDao.update(admin, AppDef.USERID_NONE);
		tester.executeUrl("login?loginid=admin&cres=other");
		assertFalse(session().isLogin());
		assertEquals("stored", usrDao.getByLoginid("admin").getCres());
	}

	@Test
	public void loginAsSecondUserIsRefusedWhileAnotherIsLoggedIn() {
		seedAdmin();
		Usr other = createUser("u1", Usr.KIND_機関会員, createOrg("org").getOrgid());
		loginAs(other);
		tester.executeUrl("login");
		// While u1 is logged in, a correct admin login is refused and u1 stays the session user.
		String challenge = tester.getTagByWicketId("textChallenge").getAttribute("value");
		FormTester ft = tester.newFormTester("form");
		ft.setValue("textLoginId", "admin");
		ft.setValue("textChallengeResponse",
				CalcHash.challengeResponse(CalcHash.passwordHash("testtest", "admin"), challenge));
		ft.submit("btnLogin");
		tester.assertErrorMessages("別のユーザでログイン中です。一度ログアウトしてください。");
		assertEquals("u1", session().getLoginUser().getLoginid());
	}

	@Test
	public void pageOpenedForAnotherLoginidLogsOut() {
		loginAs(seedAdmin());
		// A loginid parameter naming another user logs the session out and shows the login page.
		tester.executeUrl("infolist?loginid=u1");
		tester.assertRenderedPage(LoginPage.class);
		assertFalse(session().isLogin());
	}

	@Test
	public void resetIsRefusedForWithdrawnStoppedOrOutOfPeriodUser() {
		Org org = createOrg("org");
		// A period end before today, a withdrawn status and stopped login together produce all
		// three messages, the mail address is matched after trimming, and no mail is sent.
		org.setTodate(AppUtils.createNowShort() - 1);
		orgDao.update(org, AppDef.USERID_NONE);
		Usr usr = createUser("taro@example.com", Usr.KIND_機関会員, org.getOrgid());
		usr.setStatus(Usr.STATUS_退会);
		usr.setStoplogin(1);
		usrDao.update(usr, AppDef.USERID_NONE);

		tester.executeUrl("passwordreset");
		FormTester ft = tester.newFormTester("form");
		ft.setValue("mail", " taro@example.com ");
		ft.submit("btnSubmit");
		tester.assertErrorMessages("退会しています。", "ログイン停止中です。", "利用可能期間外です。");
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
