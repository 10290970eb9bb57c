/*
 * Filters the operator's organisation list by kind and name through an Ajax click, then drives the
 * batch panel that creates users with numbered ids and passwords. The batch is first refused for
 * an upper number above 99, then run for 1 to 3 and checked user by user.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** List organisations by kind and name; batch-create personal users. */
public class OrgMemberListPageTest extends JobTestBase {

	/**
	 * Fills only the batch panel: login id prefix, password prefix, and a number range from 1 up
	 * to the given value.
	 */
	private void batch(String to) {
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("cntBachUsrCreate:idBase", "bat");
		ft.setValue("cntBachUsrCreate:pwBase", "pw");
		ft.setValue("cntBachUsrCreate:from", "1");
		ft.setValue("cntBachUsrCreate:to", to);
	}

	@Test
	public void filtersByKindAndNameThenBatchCreatesUsers() {
		loginAs(seedAdmin());
		createOrg("アルファ大学");
		createOrg("ベータ大学");
		Org other = createOrg("アルファ施設");
		other.setKind(2);
		orgDao.update(other, -1);

		tester.executeUrl("orgmemberlist");
		FormTester ft = tester.newFormTester("form", false);
		ft.select("filterKind", 1); // 1.教育機関
		ft.setValue("filterName", "アルファ");
		tester.executeAjaxEvent("form:submitSelect", "onclick");
		assertTrue(response().contains("アルファ大学"));
		// Kind index 1 keeps kind 1 only, so アルファ施設 (kind 2) drops out, and the name filter
		// removes ベータ大学.
		assertFalse(response().contains("ベータ大学") || response().contains("アルファ施設"));

		batch("100");
		assertFalse(confirm("form:cntBachUsrCreate:submitBachUsrCreate"));
		assertTrue(response().contains("連番を0～99で入力してください。"));

		batch("3");
		assertTrue(confirm("form:cntBachUsrCreate:submitBachUsrCreate"));
		// Numbers are written with two digits, so 1 gives login bat01 and password pw01, hashed
		// with the login id. The range is inclusive, and each user's organisation is already
		// STATUS_本登録済み.
		for (String n : new String[] { "01", "02", "03" }) {
			Usr u = usrDao.getByLoginid("bat" + n);
			assertEquals(CalcHash.passwordHash("pw" + n, "bat" + n), u.getPwhash());
			assertEquals(Integer.valueOf(Usr.STATUS_登録済み), u.getStatus());
			assertEquals(Integer.valueOf(Org.STATUS_本登録済み), orgDao.getByOrgid(u.getOrgid()).getStatus());
			assertTrue(response().contains("ユーザーbat" + n));
		}
		assertNull(usrDao.getByLoginid("bat04"));
	}
}
