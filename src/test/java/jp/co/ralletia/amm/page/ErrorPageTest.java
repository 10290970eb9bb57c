package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppTestBase;

import org.junit.Test;

/** The internal error page, as the application settings (§5) route an exception to it. */
public class ErrorPageTest extends AppTestBase {

	@Test
	public void internalErrorShowsTheErrorPage() {
		tester.setExposeExceptions(false);
		// api/logout decodes loginid a second time, and "%zz" is no escape: IllegalArgumentException.
		tester.executeUrl("api/logout?loginid=%25zz");
		tester.assertRenderedPage(ErrorPage.class);
		tester.assertVisible("starndardmsg");
		tester.assertContains("href=\"http://localhost:8080/AMM/\"");
	}
}
