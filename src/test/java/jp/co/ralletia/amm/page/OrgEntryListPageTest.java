/*
 * Checks the operator's application list: its default order, the status filter and the sort
 * choice, each changed by an Ajax onchange event, and then opening a row. Order is judged by where
 * the names first appear in the response text.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/** The operator lists applications, filters by status, sorts and opens one. */
public class OrgEntryListPageTest extends JobTestBase {

	/**
	 * True only when a occurs and its first occurrence comes before b's. When b is absent, indexOf
	 * gives -1 and the result is false.
	 */
	private boolean before(String a, String b) {
		String r = response();
		return r.indexOf(a) >= 0 && r.indexOf(a) < r.indexOf(b);
	}

	@Test
	public void filtersSortsAndOpensApplication() {
		loginAs(seedAdmin());
		application("古い申請", "old@example.com", 20240101000000L);
		Org rejected = application("拒否申請", "rej@example.com", 20240601000000L);
		rejected.setStatus(Org.STATUS_拒否済み);
		orgDao.update(rejected, -1);
		application("新しい申請", "new@example.com", 20250101000000L);

		tester.executeUrl("orgentrylist");
		tester.assertRenderedPage(OrgEntryListPage.class);
		// By default applications are listed by application time, newest first.
		assertTrue(before("新しい申請", "拒否申請") && before("拒否申請", "古い申請"));

		FormTester ft = tester.newFormTester("form", false);
		ft.select("filter", 1); // 未処理
		tester.executeAjaxEvent("form:filter", "onchange");
		assertFalse(response().contains("拒否申請"));
		assertTrue(before("新しい申請", "古い申請"));

		ft = tester.newFormTester("form", false);
		ft.select("sort", 1); // 古い順
		tester.executeAjaxEvent("form:sort", "onchange");
		assertTrue(before("古い申請", "新しい申請"));

		// Under the oldest-first sort, row 0 is 古い申請, which is why its mail is the one shown.
		tester.clickLink("form:listContainer:orglist:0:lnkName");
		tester.assertRenderedPage(OrgEntryDetailPage.class);
		tester.assertLabel("form:mail", "old@example.com");
	}
}
