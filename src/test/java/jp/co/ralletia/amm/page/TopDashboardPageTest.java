/*
 * Checks the log list on the top page and the dashboard, shown only to the operator, together with
 * the dashboard's test mail. It also checks that SessionUsageListener keeps every session created
 * by concurrent threads. A log file written before each test and deleted after it is expected at
 * row 0 of both lists.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import jp.co.ralletia.amm.Config;
import jp.co.ralletia.amm.common.SessionUsageListener;

import org.apache.wicket.util.tester.FormTester;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The home page's log downloads for the operator, and the operator's dashboard. */
public class TopDashboardPageTest extends JobTestBase {

	private File log;

	/** A log file newer than any other, so that it heads the list. */
	@Before
	public void writeLog() throws Exception {
		// The nanoTime suffix gives each run a file name no other log has.
		log = new File(Config.getRealLogPath(null), "AMMLog.test-" + System.nanoTime() + ".log");
		FileOutputStream out = new FileOutputStream(log);
		out.write("test log line".getBytes("UTF-8"));
		out.close();
		log.setLastModified(System.currentTimeMillis() + 60000);
	}

	@After
	public void removeLog() {
		log.delete();
	}

	private void assertListed(String labelPath) {
		String shown = tester.getComponentFromLastRenderedPage(labelPath).getDefaultModelObjectAsString();
		// Both paths are made absolute and normalized, so the displayed path still matches when
		// written in another form.
		assertEquals(log.getAbsoluteFile().toPath().normalize().toString(), new File(shown).toPath().normalize().toString());
	}

	@Test
	public void topPageListsLogsForDownloadToTheOperatorOnly() {
		tester.executeUrl("");
		tester.assertRenderedPage(TopPage.class);
		// Before login, the log list and its paging are invisible.
		tester.assertInvisible("lvLog");
		tester.assertInvisible("paging");

		loginAs(seedAdmin());
		tester.executeUrl("");
		assertListed("lvLog:0:lnkLog:log");
		tester.clickLink("lvLog:0:lnkLog");
		assertEquals("test log line", tester.getLastResponseAsString());
	}

	@Test
	public void dashboardNeedsOperatorThenSendsTestMailAndListsLogs() throws Exception {
		tester.executeUrl("dashboard");
		tester.assertRenderedPage(LoginPage.class);

		loginAs(seedAdmin());
		tester.executeUrl("dashboard");
		tester.assertRenderedPage(DashboardPage.class);
		assertListed("cntLogs:lvLog:0:lnkLog:log");
		tester.assertComponent("sessionusage", org.apache.wicket.markup.html.basic.Label.class);

		FormTester ft = tester.newFormTester("divSendMail:form");
		ft.setValue("mail", "someone@localhost");
		ft.submit("btnSubmit");
		tester.assertNoErrorMessage();
		// The mail text starts with the subject line, followed by the body.
		assertTrue(mailTo("someone@localhost").startsWith("【AMM】テストメール\nこれはテストメールです。"));
	}

	/** Sessions that request threads open at the same time are all counted for the dashboard. */
	@Test
	public void sessionsCreatedAtOnceAreAllKept() throws Exception {
		final SessionUsageListener listener = new SessionUsageListener();
		final AtomicInteger next = new AtomicInteger();
		// The map is static and shared, so it is cleared before counting and again afterwards for
		// the other tests.
		SessionUsageListener.map.clear();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 5000; i++) {
						// The shared counter gives each session a distinct id, s1 to s20000,
						// across all threads.
						final String id = "s" + next.incrementAndGet();
						// The proxy answers every HttpSession call with the id, so the listener
						// sees a distinct session without a servlet container.
						listener.sessionCreated(new HttpSessionEvent((HttpSession) Proxy.newProxyInstance(
								getClass().getClassLoader(), new Class[] { HttpSession.class }, new InvocationHandler() {
									public Object invoke(Object proxy, Method method, Object[] args) {
										return id;
									}
								})));
					}
				}
			};
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// Four threads creating 5000 sessions each give 20000; any smaller size means entries were
		// lost under concurrent writes.
		assertEquals(20000, SessionUsageListener.map.size());
		SessionUsageListener.map.clear();
	}
}
