/*
 * Exercises the operator's review of one organisation application. Approval creates the
 * representative with a password ticket and a mail, rejection needs a reason and mails it, and a
 * resend replaces the ticket. Each test renders the detail page twice and keeps the first render,
 * so that this stale copy can be submitted after the decision and must be refused with the
 * already-processed message. The approval test then finishes the chain through the entrypassword
 * page and a login check with the new password.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.Logincheck;

import org.apache.wicket.Page;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** Approve (then password entry and resend) or reject an application. */
public class OrgEntryDetailPageTest extends JobTestBase {

	@Test
	public void approvalMakesRepresentativeTicketAndMailThenResends() throws Exception {
		loginAs(seedAdmin());
		Org org = application("承認大学", "rep@example.com", 20250101000000L);
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		Page stale = tester.getLastRenderedPage();
		// Rendering again gives a fresh page instance to decide with, while the first one stays
		// stale.
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		assertTrue(confirm("form:btnSubmitA"));

		assertEquals(Integer.valueOf(Org.STATUS_承認済み), orgDao.getByOrgid(org.getOrgid()).getStatus());
		Usr rep = usrDao.getByLoginid("rep@example.com");
		assertEquals(Integer.valueOf(Usr.KIND_機関管理者), rep.getKind());
		assertEquals(Usr.ROLE_管理者, rep.getOrgrole());
		assertEquals(Integer.valueOf(Usr.STATUS_仮登録), rep.getStatus());
		Pwtckt ticket = openTicket(rep.getUsrid());
		// The ticket expires seven days ahead, 7*24*3600 = 604800 seconds from now. The lower
		// bound one minute earlier allows for the time between issuing the ticket and this check.
		long sevenDays = AppUtils.createNowLong(7 * 24 * 3600);
		assertTrue(ticket.getTicketdate() > AppUtils.createNowLong(7 * 24 * 3600 - 60) && ticket.getTicketdate() <= sevenDays);
		String mail = mailTo("rep@example.com");
		assertTrue(mail, mail.contains("承認大学") && mail.contains("http://localhost:8080/AMM/entrypassword?value=" + ticket.getTicket()));

		// A page opened before the approval cannot reject it.
		tester.startPage(stale);
		tester.newFormTester("form", false).setValue("note", "遅れた拒否");
		assertTrue(confirm("form:btnSubmitR"));
		assertTrue(response().contains("すでに処理されています。"));
		assertEquals(Integer.valueOf(Org.STATUS_承認済み), orgDao.getByOrgid(org.getOrgid()).getStatus());

		// Purging first makes mailTo see only the resent message.
		greenMail.purgeEmailFromAllMailboxes();
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		assertTrue(confirm("form:cntStatus1:btnSubmitStatus1"));
		Pwtckt second = openTicket(rep.getUsrid());
		// A resend issues a new ticket value instead of mailing the first one again.
		assertNotEquals(ticket.getTicket(), second.getTicket());
		assertTrue(mailTo("rep@example.com").contains("entrypassword?value=" + second.getTicket()));

		tester.executeUrl("entrypassword?value=" + second.getTicket());
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("password", "reppass123");
		ft.setValue("password2", "reppass123");
		assertTrue(confirm("form:btnSubmit"));
		// Setting the password completes registration: the organisation moves to STATUS_本登録済み and
		// the user to STATUS_登録済み. A login check using a challenge response built from the hashed
		// password then returns error code 0.
		assertEquals(Integer.valueOf(Org.STATUS_本登録済み), orgDao.getByOrgid(org.getOrgid()).getStatus());
		assertEquals(Integer.valueOf(Usr.STATUS_登録済み), usrDao.getByLoginid("rep@example.com").getStatus());
		String cres = CalcHash.challengeResponse(CalcHash.passwordHash("reppass123", "rep@example.com"), "challenge");
		assertEquals(Integer.valueOf(0), ((Logincheck) context.getBean("logincheck")).executeFromAmm("rep@example.com", cres, "challenge").errorCode);
	}

	@Test
	public void rejectNeedsReasonAndMailsIt() throws Exception {
		loginAs(seedAdmin());
		Org org = application("拒否大学", "rej@example.com", 20250101000000L);
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		Page stale = tester.getLastRenderedPage();
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		// With the note empty, the reject is refused and the status stays STATUS_未処理.
		assertFalse(confirm("form:btnSubmitR"));
		assertTrue(response().contains("拒否理由を入力してください。"));
		assertEquals(Integer.valueOf(Org.STATUS_未処理), orgDao.getByOrgid(org.getOrgid()).getStatus());

		tester.newFormTester("form", false).setValue("note", "書類が不足しています");
		assertTrue(confirm("form:btnSubmitR"));
		Org stored = orgDao.getByOrgid(org.getOrgid());
		assertEquals(Integer.valueOf(Org.STATUS_拒否済み), stored.getStatus());
		assertEquals("書類が不足しています", stored.getNote());
		assertTrue(mailTo("rej@example.com").contains("書類が不足しています"));

		// A page opened before the rejection cannot approve it.
		tester.startPage(stale);
		assertTrue(confirm("form:btnSubmitA"));
		assertTrue(response().contains("すでに処理されています。"));
		assertEquals(Integer.valueOf(Org.STATUS_拒否済み), orgDao.getByOrgid(org.getOrgid()).getStatus());
		// No representative user exists, so the stale approval wrote nothing.
		assertNull(usrDao.getByLoginid("rej@example.com"));
	}
}
