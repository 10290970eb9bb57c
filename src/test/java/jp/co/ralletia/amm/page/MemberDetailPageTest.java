/*
 * Tests the member detail page in two roles: an organisation admin opening a member of the same
 * organisation by usrid, and a member editing their own details with no usrid. openMember seeds
 * both users and leaves the page rendered. Each test then presses a confirmed or Ajax button and
 * checks the stored Usr row and any mail sent.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.Logincheck;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** An org admin edits, stops, resets and withdraws a member. */
public class MemberDetailPageTest extends JobTestBase {

	/**
	 * The user the page is about, set by openMember or directly by a test.
	 */
	private Usr member;

	private void openMember() {
		Integer orgid = createOrg("会員大学").getOrgid();
		loginAs(createUser("rep@example.com", Usr.KIND_機関管理者, orgid));
		member = createUser("mem@example.com", Usr.KIND_機関会員, orgid);
		tester.executeUrl("memberdetail?usrid=" + member.getUsrid());
	}

	@Test
	public void editAndStopLoginBlocksTheMember() {
		openMember();
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("name", "改名 会員");
		ft.setValue("stoplogin", "true");
		// Renaming and setting stoplogin through the confirmed button stores both values.
		assertTrue(confirm("form:btnSubmitMod"));

		Usr stored = usrDao.getByUsrid(member.getUsrid());
		assertEquals("改名 会員", stored.getName());
		assertEquals(Integer.valueOf(AppDef.TRUE), stored.getStoplogin());
		// A direct login check through Logincheck with a response built from the unchanged
		// password is refused with error code 4.
		String cres = CalcHash.challengeResponse(CalcHash.passwordHash("password", "mem@example.com"), "challenge");
		Logincheck logincheck = (Logincheck) context.getBean("logincheck");
		assertEquals(Integer.valueOf(4), logincheck.executeFromAmm("mem@example.com", cres, "challenge").errorCode);
	}

	@Test
	public void ownChangeNeedsMatchingConfirmationsThenStoresThePassword() {
		member = createUser("mem@example.com", Usr.KIND_機関会員, createOrg("会員大学").getOrgid());
		loginAs(member);
		// Without a usrid the page shows the logged-in member's own details.
		tester.executeUrl("memberdetail");
		FormTester ft = tester.newFormTester("form", false);
		// A mismatched mail confirmation is refused and the login id stays unchanged.
		ft.setValue("mail", "new@example.com");
		ft.setValue("mail2", "neu@example.com");
		press("form:btnSubmitMod");
		assertTrue(ajax.contains("メールアドレスが一致しません。"));
		assertEquals("mem@example.com", usrDao.getByUsrid(member.getUsrid()).getLoginid());

		ft = tester.newFormTester("form", false);
		ft.setValue("mail", "mem@example.com");
		ft.setValue("password", "newpass1");
		ft.setValue("password2", "newpass2");
		// Mismatched passwords are refused and the stored hash is unchanged.
		press("form:btnSubmitMod");
		assertTrue(ajax.contains("パスワードが一致しません。"));
		assertEquals(member.getPwhash(), usrDao.getByUsrid(member.getUsrid()).getPwhash());

		ft = tester.newFormTester("form", false);
		ft.setValue("password", "newpass1");
		ft.setValue("password2", "newpass1");
		press("form:btnSubmitMod");
		assertTrue(ajax.contains("会員情報を変更しました。"));
		// The new hash is computed with the unchanged login id.
		assertEquals(CalcHash.passwordHash("newpass1", "mem@example.com"), usrDao.getByUsrid(member.getUsrid()).getPwhash());
	}

	@Test
	public void resetSendsTicketLink() throws Exception {
		openMember();
		// The mail holds the entry link with the ticket now stored for the member.
		assertTrue(confirm("form:btnSubmitPwreset"));
		assertTrue(mailTo("mem@example.com").contains("entrypassword?value=" + openTicket(member.getUsrid()).getTicket()));
	}

	@Test
	public void withdrawMarksMemberAndSendsNotice() throws Exception {
		openMember();
		// Withdrawal sets 退会 and a leave date, and mails the member.
		assertTrue(confirm("form:btnSubmitDel"));
		Usr stored = usrDao.getByUsrid(member.getUsrid());
		assertEquals(Integer.valueOf(Usr.STATUS_退会), stored.getStatus());
		assertNotNull(stored.getLeavedate());
		assertTrue(mailTo("mem@example.com").contains("mem@example.com氏名 様"));
	}
}
