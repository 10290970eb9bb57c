/*
 * Drives the member list page as an organisation's representative: it adds one member, then checks
 * the stored user, the password ticket and the mail sent to them. A second add is refused once the
 * organisation is full. The helper only fills fields; each add is submitted through confirm and
 * judged from the DAOs, the mail box and the response.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** An org admin adds members until the organisation is full. */
public class MemberListPageTest extends JobTestBase {

	/**
	 * Name, address and its confirmation copy are set to the same value. Passing false keeps
	 * fields not set here at their rendered values instead of blanking them.
	 */
	private void add(String name, String mail) {
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("usrname", name);
		ft.setValue("usrmail", mail);
		ft.setValue("usrmail2", mail);
	}

	@Test
	public void orgAdminAddsMemberWithTicketAndMailUntilLimit() throws Exception {
		Org org = createOrg("会員大学");
		org.setLimitnum(2);
		orgDao.update(org, -1);
		loginAs(createUser("rep@example.com", Usr.KIND_機関管理者, org.getOrgid()));

		tester.executeUrl("memberlist");
		add("新会員", "new@example.com");
		assertTrue(confirm("form:btnSubmit"));

		Usr usr = usrDao.getByLoginid("new@example.com");
		assertEquals(Integer.valueOf(Usr.KIND_機関会員), usr.getKind());
		assertEquals(org.getOrgid(), usr.getOrgid());
		assertEquals(Integer.valueOf(Usr.STATUS_仮登録), usr.getStatus());
		Pwtckt ticket = openTicket(usr.getUsrid());
		String mail = mailTo("new@example.com");
		assertTrue(mail, mail.contains("新会員") && mail.contains("会員大学")
				&& mail.contains("http://localhost:8080/AMM/entrypassword?value=" + ticket.getTicket()));
		assertTrue(response().contains("new@example.com"));

		tester.executeUrl("memberlist");
		add("超過会員", "over@example.com");
		assertFalse(confirm("form:btnSubmit"));
		assertTrue(response().contains("登録可能会員数を超過するため、これ以上登録できません。"));
		assertNull(usrDao.getByLoginid("over@example.com"));
	}
}
