/*
 * Supplies helpers for page tests: reading the single mail sent to an address from the GreenMail
 * server, fetching a user's password ticket, returning the last response text, and storing an
 * organisation application.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;


import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.service.PasswordTicketManager;

/** Helpers shared by the organisation/member job tests (no tests of its own). */
public abstract class JobTestBase extends AppTestBase {

	/** The body of the only mail received for this address, decoded from ISO-2022-JP. */
	protected String mailTo(String address) throws Exception {
		// Every received message is scanned; a second match on the first recipient fails inside
		// the loop, and no match fails after it.
		String found = null;
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			if (m.getAllRecipients()[0].toString().equals(address)) {
				assertNull("second mail to " + address, found);
				found = m.getSubject() + "\n" + body(m);
			}
		}
		assertNotNull("no mail to " + address, found);
		return found;
	}

	private static String body(MimeMessage m) throws Exception {
		// The transfer encoding is undone first, then the bytes are read one at a time and decoded
		// as ISO-2022-JP text.
		InputStream in = MimeUtility.decode(m.getRawInputStream(), m.getEncoding());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString("ISO-2022-JP");
	}

	protected Pwtckt openTicket(Integer usrid) {
		return ((PasswordTicketManager) context.getBean("passwordTicketManager")).getユーザに紐づくチケット(usrid);
	}

	protected String response() {
		return tester.getLastResponseAsString();
	}

	/** An application as OrgEntryPage stores it (status 未処理). */
	protected Org application(String name, String mail, long entrydate) {
		Org org = createOrg(name);
		org.setMail(mail);
		org.setAdminname(name + "担当");
		org.setStatus(Org.STATUS_未処理);
		org.setEntrydate(entrydate);
		// The row is read back, so the caller gets the stored values rather than the object that
		// was updated.
		orgDao.update(org, -1);
		return orgDao.getByOrgid(org.getOrgid());
	}
}
