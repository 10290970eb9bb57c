/*
 * Requests each JSON page by its mounted URL through the tester and checks the raw response text.
 * The database is empty at the start of every test, so each test seeds only what it reads.
 */
package jp.co.ralletia.amm.api;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Inf;
import jp.co.ralletia.amm.dao.InfDao;
import jp.co.ralletia.amm.dao.Usr;

import org.junit.Test;

/** The four JSON pages, requested by their mounted URLs. */
public class ApiTest extends AppTestBase {

	/**
	 * Returns the body of the response to the URL just executed.
	 */
	private String get(String url) {
		tester.executeUrl(url);
		return tester.getLastResponseAsString();
	}

	@Test
	public void datainitializeCreatesOperatorOnceThenReportsBothPresent() {
		String first = get("api/datainitialize");
		assertTrue(first, first.contains("\"r\":true"));
		assertTrue(first, first.contains("運営管理者を登録しました"));
		Usr admin = usrDao.getByLoginid("admin");
		assertEquals(Integer.valueOf(Usr.KIND_運営管理者), admin.getKind());

		// A second call must report that both records already exist, and the org count staying at
		// 1 shows nothing was added.
		String second = get("api/datainitialize");
		assertTrue(second, second.contains("組織「運営管理」は登録済みです。運営管理者は登録済みです。"));
		assertEquals(1, orgDao.get().size());
	}

	@Test
	public void challengestringGivesSixteenLetters() {
		// The regex must match the whole body, so any extra field or a non-letter in the value
		// fails.
		assertTrue(get("api/challengestring").matches("\\{\"r\":true,\"rmsg\":null,\"value\":\"[A-Za-z]{16}\"\\}"));
	}

	@Test
	public void infoListsPostedNoticesNewestFirst() {
		assertEquals("[]", get("api/info"));
		InfDao infDao = (InfDao) context.getBean("infDao");
		// Two notices with different pubdate values are posted so that their order can be
		// compared.
		for (long pubdate : new long[] { 20240101000000L, 20250101000000L }) {
			Inf inf = new Inf();
			inf.setTitle("t" + pubdate);
			inf.setBody("b");
			inf.setPubdate(pubdate);
			inf.setStatus(Inf.STATUS_掲載中);
			infDao.add(inf, AppDef.USERID_NONE);
		}
		// A notice with status 掲載終了 must not appear in the list.
		Inf ended = new Inf();
		ended.setTitle("ended");
		ended.setStatus(Inf.STATUS_掲載終了);
		infDao.add(ended, AppDef.USERID_NONE);

		String json = get("api/info");
		assertFalse(json, json.contains("ended"));
		// The notice with the larger pubdate must come earlier in the text.
		assertTrue(json, json.indexOf("t20250101000000") < json.indexOf("t20240101000000"));
	}

	@Test
	public void logoutMarksTheUserAndNeedsLoginid() {
		seedAdmin();
		assertTrue(get("api/logout?loginid=admin").contains("\"r\":true"));
		// A cached answer would leave the user logged in.
		assertEquals("application/json; charset=UTF-8", tester.getLastResponse().getContentType());
		assertTrue(tester.getLastResponse().getHeader("Cache-Control").contains("no-cache"));
		assertNotNull(usrDao.getByLoginid("admin").getRequestlogoutdate());

		// Without loginid the page answers with r false and a message instead of throwing.
		String missing = get("api/logout");
		assertTrue(missing, missing.contains("\"r\":false") && missing.contains("パラメータ loginid が指定されていません。"));
	}
}
