/*
 * Covers edge rules of the organisation and member pages, one per test. These are personal
 * applications, address clashes at approval and on a representative's address change, withdrawn
 * members, batch checks made before any write, access to another organisation, and adding an
 * operator account. Each test sets up its own rows through the DAOs and checks the DAOs, the mail
 * box or the rendered response.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.BatchUsrCreate;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** The rules and branches the organisation/member jobs rest on. */
public class OrgMemberRulesTest extends JobTestBase {

	@Test
	public void personalApplicationIsNamedByItsApplicantAndCanBeApproved() throws Exception {
		tester.executeUrl("orgentry");
		FormTester ft = tester.newFormTester("form");
		ft.select("tableKind:kind", 4); // 9.個人
		ft.submit("btnSubmitKind");
		// For the personal kind the organisation name field is hidden and the administrator
		// heading reads 氏名. The applicant's name then stands as the organisation's name, as
		// getNameOrAdminname shows.
		tester.assertInvisible("form:tableMain:name");
		tester.assertLabel("form:tableMain:thAdminname", "氏名");
		ft = tester.newFormTester("form", false);
		for (String[] v : new String[][] { { "adminname", "個人 花子" }, { "adminnamekana", "こじん" }, { "postnum", "1234567" },
				{ "address", "大阪府" }, { "telnum", "0612345678" }, { "mail", "me@example.com" }, { "mail2", "me@example.com" }, { "agree", "true" } }) {
			ft.setValue("tableMain:" + v[0], v[1]);
		}
		assertTrue(confirm("form:btnSubmit"));
		Org org = orgDao.get(new Org()).get(0);
		assertEquals("個人 花子", org.getNameOrAdminname());

		loginAs(seedAdmin());
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		assertTrue(confirm("form:btnSubmitA"));
		assertTrue(mailTo("me@example.com").contains("個人 花子 様"));
	}

	@Test
	public void approvalIsRefusedWhileTheAddressIsAnActiveLogin() {
		loginAs(seedAdmin());
		Org org = application("重複大学", "taken@example.com", 20250101000000L);
		Usr taken = createUser("taken@example.com", Usr.KIND_機関会員, createOrg("別大学").getOrgid());
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		// The application address is already the login of an active user in another organisation,
		// so approval is refused. Once that user is withdrawn, the same approval goes through.
		assertFalse(confirm("form:btnSubmitA"));
		assertTrue(response().contains("このメールアドレスは既に使用されています。"));

		taken.退会処理();
		usrDao.update(taken, -1);
		tester.executeUrl("orgentrydetail?orgid=" + org.getOrgid());
		assertTrue(confirm("form:btnSubmitA"));
		assertEquals(Integer.valueOf(Org.STATUS_承認済み), orgDao.getByOrgid(org.getOrgid()).getStatus());
	}

	@Test
	public void withdrawnMembersLeaveTheLimitAndTheirAddressFree() {
		Org org = createOrg("枠大学");
		org.setLimitnum(2);
		orgDao.update(org, -1);
		loginAs(createUser("rep@example.com", Usr.KIND_機関管理者, org.getOrgid()));
		Usr gone = createUser("gone@example.com", Usr.KIND_機関会員, org.getOrgid());
		gone.退会処理();
		usrDao.update(gone, -1);

		tester.executeUrl("memberlist");
		assertFalse(response().contains("gone@example.com"));
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("usrname", "再入会");
		ft.setValue("usrmail", "gone@example.com");
		ft.setValue("usrmail2", "gone@example.com");
		assertTrue(confirm("form:btnSubmit"));
		assertEquals(Integer.valueOf(Usr.STATUS_仮登録), usrDao.getByLoginid("gone@example.com").getStatus());
	}

	@Test
	public void batchChecksInputsAndTheWholeRangeBeforeWriting() {
		BatchUsrCreate batch = (BatchUsrCreate) context.getBean("batchUsrCreate");
		// sixchr has six characters, one over the five-character prefix limit. The range 5 to 4
		// fails the order check, and 0 to 99 is accepted.
		assertEquals("ログインIDの接頭文字を5文字以内で入力してください。", batch.validInputs("sixchr", "pw", "0", "1"));
		assertEquals("連番の大小関係が不正です。", batch.validInputs("a", "pw", "5", "4"));
		assertNull(batch.validInputs("a", "pw", "0", "99"));
		createUser("bat02", Usr.KIND_機関会員, createOrg("既存").getOrgid());
		// bat02 already exists inside the range 1 to 3, so the run is refused, and bat01, which
		// comes first, is not written either.
		assertEquals("既に登録済みのデータがあります。", batch.execute("bat", "pw", "1", "3"));
		assertNull(usrDao.getByLoginid("bat01"));
	}

	@Test
	public void newRepresentativeAddressWithoutPasswordSendsResetAndRefusesATakenOne() throws Exception {
		loginAs(seedAdmin());
		Org org = createOrg("変更大学");
		Usr rep = createUser("rep@example.com", Usr.KIND_機関管理者, org.getOrgid());
		createUser("other@example.com", Usr.KIND_機関会員, org.getOrgid());
		String[][] fields = { { "adminnamekana", "ダイヒョウ" }, { "postnum", "100-0001" }, { "address", "東京都" }, { "telnum", "0312345678" } };

		for (String mail : new String[] { "other@example.com", "new@example.com" }) {
			tester.executeUrl("orgdetail?orgid=" + org.getOrgid());
			FormTester ft = tester.newFormTester("form", false);
			for (String[] v : fields) {
				ft.setValue(v[0], v[1]);
			}
			ft.setValue("mail", mail);
			ft.setValue("mail2", mail);
			ft.submit("btnSubmitMod");
		}
		assertEquals(1, greenMail.getReceivedMessages().length);
		Usr stored = usrDao.getByUsrid(rep.getUsrid());
		assertEquals("new@example.com", stored.getLoginid());
		assertEquals("new@example.com", orgDao.getByOrgid(org.getOrgid()).getMail());
		assertTrue(mailTo("new@example.com").contains("entrypassword?value=" + openTicket(rep.getUsrid()).getTicket()));
	}

	@Test
	public void orgAdminSeesOnlyItsOwnOrganisation() {
		Org mine = createOrg("自大学");
		Org other = createOrg("他大学");
		createUser("otherrep@example.com", Usr.KIND_機関管理者, other.getOrgid());
		Usr otherMember = createUser("othermem@example.com", Usr.KIND_機関会員, other.getOrgid());
		loginAs(createUser("rep@example.com", Usr.KIND_機関管理者, mine.getOrgid()));

		// Each URL names another organisation's data, and for each the page shows the
		// no-permission message and hides its form.
		for (String url : new String[] { "orgdetail?orgid=" + other.getOrgid(), "memberlist?orgid=" + other.getOrgid(),
				"memberdetail?usrid=" + otherMember.getUsrid() }) {
			tester.executeUrl(url);
			assertTrue(url, response().contains("該当する情報を扱う権限がありません。"));
			tester.assertInvisible("form");
		}
	}

	@Test
	public void operatorRepresentativeAddsOperatorAdminOnOrg999WithoutMail() {
		Usr admin = seedAdmin();
		loginAs(admin);
		tester.executeUrl("memberlist?orgid=" + admin.getOrgid());
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("usrname", "副管理者");
		// sub is accepted although it contains no @. The new operator account gets Usr.管理者初期パスワード
		// as its password, and no mail is sent.
		ft.setValue("usrmail", "sub");
		ft.setValue("usrmail2", "sub");
		assertTrue(confirm("form:btnSubmit"));
		Usr sub = usrDao.getByLoginid("sub");
		assertEquals(Integer.valueOf(Usr.KIND_運営管理者), sub.getKind());
		assertEquals(CalcHash.passwordHash(Usr.管理者初期パスワード, "sub"), sub.getPwhash());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
