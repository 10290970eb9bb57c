/*
 * Sets a new password through the ticket URL and the confirm dialog. The test gets a reset ticket
 * for the seeded admin, fills both password fields, presses the button through confirm, and then
 * compares the stored hash.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.PasswordTicketManager;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

public class EntryPasswordPageTest extends AppTestBase {

	@Test
	public void setsPasswordThroughConfirmDialog() {
		Usr admin = seedAdmin();
		PasswordTicketManager ptm = (PasswordTicketManager) context.getBean("passwordTicketManager");
		String ticket = ptm.executeパスワードリセット(admin.getUsrid());

		tester.executeUrl("entrypassword?value=" + ticket);
		tester.assertRenderedPage(EntryPasswordPage.class);
		// The form tester only fills fields. The submit happens in confirm through the Ajax click.
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("password", "newpass123");
		ft.setValue("password2", "newpass123");
		assertTrue(confirm("form:btnSubmit"));
		// The expected hash is computed with the loginid as the second argument, as createUser
		// does.
		assertEquals(CalcHash.passwordHash("newpass123", "admin"), usrDao.getByLoginid("admin").getPwhash());
	}
}
