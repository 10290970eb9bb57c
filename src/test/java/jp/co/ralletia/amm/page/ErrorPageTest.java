package jp.co.ralletia.amm.page;

import javax.sql.DataSource;

import jp.co.ralletia.amm.AppTestBase;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The internal error page, as the application settings route an exception to it. */
public class ErrorPageTest extends AppTestBase {

	@Test
	public void internalErrorShowsTheErrorPage() {
		tester.setExposeExceptions(false);
		// The notice table is gone while info reads it: the query throws.
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
		jdbc.execute("ALTER TABLE inf RENAME TO inf_away");
		try {
			tester.executeUrl("info?infid=1");
		} finally {
			jdbc.execute("ALTER TABLE inf_away RENAME TO inf");
		}
		tester.assertRenderedPage(ErrorPage.class);
		tester.assertVisible("starndardmsg");
		tester.assertContains("href=\"http://localhost:8080/AMM/\"");
	}
}
