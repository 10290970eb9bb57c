/*
 * Tests the password reset request, the entrypassword page that consumes a ticket, and the panel
 * that shows a user's open ticket. Tickets come either from the reset page or directly from
 * PasswordTicketManager. Expiry is forced by writing a past ticketdate through PwtcktDao before
 * the page or panel is opened again.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.PwtcktDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.PasswordTicketManager;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** A reset request mails the entrypassword link; refused tickets and passwords. */
public class PasswordPagesTest extends JobTestBase {

	/**
	 * Opens the reset page with blank fields and submits one address.
	 */
	private void requestReset(String mail) {
		tester.executeUrl("passwordreset");
		FormTester ft = tester.newFormTester("form");
		ft.setValue("mail", mail);
		ft.submit("btnSubmit");
	}

	@Test
	public void resetMailsTheEntryPasswordLinkAndRefusesUnknownAddress() throws Exception {
		Usr usr = createUser("taro@example.com", Usr.KIND_機関会員, createOrg("org").getOrgid());
		requestReset("taro@example.com");
		tester.assertNoErrorMessage();
		tester.assertContains("パスワード再設定用のメールを送りました。");
		String ticket = openTicket(usr.getUsrid()).getTicket();
		assertTrue(mailTo("taro@example.com").contains("http://localhost:8080/AMM/entrypassword?value=" + ticket));
		tester.executeUrl("entrypassword?value=" + ticket);
		tester.assertVisible("form:btnSubmit");

		requestReset("nobody@example.com");
		tester.assertErrorMessages("このメールアドレスは登録されていません。");
		// The unknown address adds no mail, so the count stays at the one reset message.
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void entryPasswordRefusesMismatchThenUsedAndExpiredTickets() {
		Usr admin = seedAdmin();
		PasswordTicketManager ptm = (PasswordTicketManager) context.getBean("passwordTicketManager");
		String ticket = ptm.executeパスワードリセット(admin.getUsrid());

		tester.executeUrl("entrypassword?value=" + ticket);
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("password", "newpass123");
		ft.setValue("password2", "newpass124");
		assertFalse(confirm("form:btnSubmit"));
		tester.assertErrorMessages("入力されたパスワードが一致しません。");
		// The mismatch leaves the stored hash unchanged.
		assertEquals(admin.getPwhash(), usrDao.getByLoginid("admin").getPwhash());

		ft = tester.newFormTester("form", false);
		ft.setValue("password", "newpass123");
		ft.setValue("password2", "newpass123");
		assertTrue(confirm("form:btnSubmit"));
		// Once a ticket has been used, opening its link again is refused as invalid.
		tester.executeUrl("entrypassword?value=" + ticket);
		tester.assertErrorMessages("このＵＲＬは無効です。");

		String ticket2 = ptm.executeパスワードリセット(admin.getUsrid());
		PwtcktDao pwtcktDao = (PwtcktDao) context.getBean("pwtcktDao");
		Pwtckt open = openTicket(admin.getUsrid());
		// Backdating the open ticket makes it expired. Opening its link reports the expiry and
		// removes the ticket, so no open ticket is left.
		open.setTicketdate(20000101000000L);
		pwtcktDao.update(open, AppDef.USERID_NONE);
		tester.executeUrl("entrypassword?value=" + ticket2);
		tester.assertErrorMessages("このＵＲＬは期限切れです。もう一度手続きを行ってください。");
		assertNull(openTicket(admin.getUsrid()));
	}

	@Test
	public void passwordInfoPanelShowsTheOpenTicketAndHidesAnExpiredOneUnlessAsked() {
		Usr admin = seedAdmin();
		String ticket = ((PasswordTicketManager) context.getBean("passwordTicketManager")).executeパスワードリセット(admin.getUsrid());
		// With the three-argument panel, an open ticket shows its URL without the message, and an
		// expired ticket hides the whole ticket block. The four-argument form with true still
		// shows the message for the expired ticket.
		tester.startComponentInPage(new PasswordInfoPanel("p", admin, true));
		tester.assertLabel("p:pwtcktInfo:url", "http://localhost:8080/AMM/entrypassword?value=" + ticket);
		tester.assertInvisible("p:pwtcktInfo:msg");
		tester.assertVisible("p:adminInfo");

		Pwtckt open = openTicket(admin.getUsrid());
		open.setTicketdate(20000101000000L);
		((PwtcktDao) context.getBean("pwtcktDao")).update(open, AppDef.USERID_NONE);
		tester.startComponentInPage(new PasswordInfoPanel("p", admin, true));
		tester.assertInvisible("p:pwtcktInfo");
		tester.startComponentInPage(new PasswordInfoPanel("p", admin, true, true));
		tester.assertVisible("p:pwtcktInfo:msg");
	}
}
