/*
 * Submits the public application form in two steps, kind first and then the details, and checks
 * the stored application as well as three refusals. A valid entry is saved as STATUS_未処理 and
 * mailed to the operator address with a link to its detail page. Refused entries store nothing and
 * send no mail.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** Apply as an organisation at /orgentry. */
public class OrgEntryPageTest extends JobTestBase {

	/**
	 * The first form tester blanks unset fields for the kind step. fill then uses false, so it
	 * only overwrites the fields it sets.
	 */
	private void chooseKindAndFill(String mail, String mail2) {
		tester.executeUrl("orgentry");
		FormTester ft = tester.newFormTester("form");
		ft.select("tableKind:kind", 1);
		ft.submit("btnSubmitKind");
		fill(mail, mail2);
	}

	private void fill(String mail, String mail2) {
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("tableMain:name", "申請大学");
		ft.setValue("tableMain:adminname", "申請 太郎");
		ft.setValue("tableMain:adminnamekana", "しんせい たろう");
		ft.setValue("tableMain:postnum", "123-4567");
		ft.setValue("tableMain:address", "東京都");
		ft.setValue("tableMain:telnum", "03-1234-5678");
		ft.setValue("tableMain:mail", mail);
		ft.setValue("tableMain:mail2", mail2);
		ft.setValue("tableMain:agree", "true");
	}

	@Test
	public void applicationIsStoredAndMailedToOperator() throws Exception {
		chooseKindAndFill("apply@example.com", "apply@example.com");
		assertTrue(confirm("form:btnSubmit"));

		Org org = orgDao.get(new Org()).get(0);
		assertEquals(Integer.valueOf(Org.STATUS_未処理), org.getStatus());
		assertEquals(Integer.valueOf(1), org.getKind());
		// Kind index 1 is stored as kind 1, and the postal code loses its hyphen.
		assertEquals("1234567", org.getPostnum());
		assertEquals("apply@example.com", org.getMail());
		String mail = mailTo("admin@localhost");
		assertTrue(mail, mail.contains("http://localhost:8080/AMM/orgentrydetail?orgid=" + org.getOrgid()));
	}

	@Test
	public void blockedDomainDifferentAddressesAndUsedAddressAreRefused() {
		createUser("used@example.com", 1, createOrg("既存").getOrgid());
		chooseKindAndFill("someone@gmail.com", "someone@gmail.com");
		assertFalse(confirm("form:btnSubmit"));
		assertTrue(response().contains("連絡先メールアドレスは利用できないドメインです。"));

		fill("a@example.com", "b@example.com");
		assertFalse(confirm("form:btnSubmit"));
		assertTrue(response().contains("連絡先メールアドレスが一致しません。"));

		fill("used@example.com", "used@example.com");
		assertFalse(confirm("form:btnSubmit"));
		assertTrue(response().contains("この連絡先メールアドレスは既に使用されています。"));

		// The single organisation is the 既存 one made for the used address, so none of the three
		// refused attempts stored an application.
		assertEquals(1, orgDao.get(new Org()).size());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
