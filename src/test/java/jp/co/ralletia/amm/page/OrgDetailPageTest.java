/*
 * Checks the organisation detail page in two roles, and its delete button. The operator opens the
 * page with orgid in the URL and edits organisation and representative fields. The representative
 * then opens it without orgid and changes only the password. Deletion is checked with both the
 * plain lookup and the include-deleted lookup.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import java.util.Calendar;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** Edit an organisation and its representative; delete an organisation. */
public class OrgDetailPageTest extends JobTestBase {

	@Test
	public void operatorEditsOrgThenRepresentativeChangesPassword() {
		loginAs(seedAdmin());
		Org org = createOrg("編集大学");
		Usr rep = createUser("rep@example.com", Usr.KIND_機関管理者, org.getOrgid());

		tester.executeUrl("orgdetail?orgid=" + org.getOrgid());
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("name", "改称大学");
		ft.setValue("adminname", "代表 次郎");
		ft.setValue("adminnamekana", "ダイヒョウ ジロウ");
		ft.setValue("postnum", "100-0001");
		ft.setValue("address", "東京都千代田区");
		ft.setValue("telnum", "03-1234-5678");
		// Only the confirmation field is filled here; the mail field itself is left as rendered.
		ft.setValue("mail2", "rep@example.com");
		// As the later asserts show, year index 1 is the current year and index 2 the next, while
		// month and day indexes equal the month and day. So for current year Y the dates are
		// stored as Y*10000+401 and (Y+1)*10000+331.
		ft.select("fromdateY", 1);
		ft.select("fromdateM", 4);
		ft.select("fromdateD", 1);
		ft.select("todateY", 2);
		ft.select("todateM", 3);
		ft.select("todateD", 31);
		ft.select("limitnum", 2); // -1, 5, 10, ...
		ft.submit("btnSubmitMod");
		tester.assertNoErrorMessage();

		int year = Calendar.getInstance().get(Calendar.YEAR);
		Org stored = orgDao.getByOrgid(org.getOrgid());
		assertEquals("改称大学", stored.getName());
		assertEquals("東京都千代田区", stored.getAddress());
		// The hyphen typed in 100-0001 is not stored.
		assertEquals("1000001", stored.getPostnum());
		assertEquals(Integer.valueOf(year * 10000 + 401), stored.getFromdate());
		assertEquals(Integer.valueOf((year + 1) * 10000 + 331), stored.getTodate());
		assertEquals(Integer.valueOf(10), stored.getLimitnum());
		assertEquals("代表 次郎", usrDao.getByUsrid(rep.getUsrid()).getName());

		loginAs(usrDao.getByUsrid(rep.getUsrid()));
		tester.executeUrl("orgdetail");
		ft = tester.newFormTester("form", false);
		ft.setValue("mail2", "rep@example.com");
		ft.setValue("password", "newpass1");
		ft.setValue("password2", "newpass1");
		ft.submit("btnSubmitMod");
		tester.assertNoErrorMessage();
		assertEquals(CalcHash.passwordHash("newpass1", "rep@example.com"), usrDao.getByUsrid(rep.getUsrid()).getPwhash());
		assertEquals(Integer.valueOf(10), orgDao.getByOrgid(org.getOrgid()).getLimitnum());
	}

	@Test
	public void deleteRemovesOrgAndWithdrawsItsUsers() {
		loginAs(seedAdmin());
		Org org = createOrg("削除大学");
		Usr rep = createUser("rep@example.com", Usr.KIND_機関管理者, org.getOrgid());
		Usr member = createUser("mem@example.com", Usr.KIND_機関会員, org.getOrgid());

		tester.executeUrl("orgdetail?orgid=" + org.getOrgid());
		tester.newFormTester("form").submit("btnSubmitDel");
		tester.assertNoErrorMessage();

		// Deletion is soft: the plain lookup returns null while the include-deleted lookup still
		// finds the row with deleted set to 1. Both the representative and the member move to
		// STATUS_退会.
		assertNull(orgDao.getByOrgid(org.getOrgid()));
		assertEquals(Integer.valueOf(1), orgDao.getByOrgid(org.getOrgid(), true).getDeleted());
		assertEquals(Integer.valueOf(Usr.STATUS_退会), usrDao.getByUsrid(rep.getUsrid()).getStatus());
		assertEquals(Integer.valueOf(Usr.STATUS_退会), usrDao.getByUsrid(member.getUsrid()).getStatus());
	}
}
