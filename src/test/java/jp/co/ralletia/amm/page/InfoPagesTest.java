/*
 * Runs the notice pages as the operator, who is logged in before each test: posting through the
 * entry page with a preview, editing from the list, ending a notice, and rendering one notice on
 * its own page. Each check reads both the rendered markup and the Inf rows stored through InfDao.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import java.util.List;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.dao.Inf;
import jp.co.ralletia.amm.dao.InfDao;

import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Before;
import org.junit.Test;

/** The operator posts, edits and ends notices; anyone reads one. */
public class InfoPagesTest extends AppTestBase {

	private InfDao infDao;

	/**
	 * Runs before each test, so every request comes from a logged-in operator.
	 */
	@Before
	public void operator() {
		infDao = (InfDao) context.getBean("infDao");
		loginAs(seedAdmin());
	}

	/** Fills the rendered InfoEntryPage and presses 登録. */
	private void register(String title, String body) {
		FormTester ft = tester.newFormTester("form");
		ft.setValue("infotitle", title);
		ft.setValue("infobody", body);
		ft.submit("btnRegist");
		// Any validation error fails the test before the result label is checked.
		tester.assertNoErrorMessage();
		tester.assertLabel("form:resutlMessage", "登録しました。");
	}

	/**
	 * Fails unless exactly one notice has the title, so a duplicate post is caught.
	 */
	private Inf only(String title) {
		Inf cnd = new Inf();
		cnd.setTitle(title);
		List<Inf> found = infDao.get(cnd);
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void postWithPreviewThenEditFromTheList() {
		tester.executeUrl("infolist");
		tester.clickLink("goInfoEntry");
		tester.assertRenderedPage(InfoEntryPage.class);
		FormTester ft = tester.newFormTester("form", false);
		ft.setValue("infotitle", "停止のお知らせ");
		ft.setValue("infobody", "<b>明日</b>\n停止");
		// The preview escapes markup in the body and turns the line break into a br tag, so the
		// bold tag shows as literal text.
		tester.executeAjaxEvent("form:btnPreview", "onclick");
		tester.assertContains("<h2>停止のお知らせ</h2>");
		tester.assertContains("&lt;b&gt;明日&lt;/b&gt;<br />停止");
		// The registered body holds a closing textarea tag, to check that the edit page escapes
		// it.
		register("停止のお知らせ", "明日</textarea>停止");
		assertEquals(Inf.STATUS_掲載中, only("停止のお知らせ").getStatus());

		tester.executeUrl("infolist");
		tester.clickLink("form:listInfo:0:infoCont:link");
		tester.assertLabel("lnkReturn:lnkReturnAnker", "お知らせ管理へ戻る");
		// The stored body stays text inside the text area.
		tester.assertContains("明日&lt;/textarea&gt;停止</textarea>");
		// Registering from the edit page updates the same notice: one row remains, with the new
		// title and body.
		register("停止のお知らせ（訂正）", "明後日停止");
		assertEquals("明後日停止", only("停止のお知らせ（訂正）").getBody());
		assertEquals(1, infDao.get().size());
	}

	@Test
	public void listShowsPostedNoticesAndEndsOne() {
		for (String title : new String[] { "一", "二" }) {
			tester.executeUrl("infoentry");
			register(title, "本文");
		}
		tester.executeUrl("infolist");
		tester.assertLabel("form:listInfo:0:infoCont:link:label", "一");
		tester.assertLabel("form:listInfo:1:infoCont:link:label", "二");

		// Ending notice 一 sets it to 掲載終了 and drops it from the list, leaving one row.
		tester.newFormTester("form").submit("listInfo:0:delete");
		assertEquals(Inf.STATUS_掲載終了, only("一").getStatus());
		tester.executeUrl("infolist");
		tester.assertLabel("form:listInfo:0:infoCont:link:label", "二");
		assertEquals(1, ((ListView<?>) tester.getComponentFromLastRenderedPage("form:listInfo")).size());
	}

	@Test
	public void infoPageRendersTheNotice() {
		tester.executeUrl("infoentry");
		// Angle brackets and the newline are escaped and converted on the notice page in the same
		// way as in the preview.
		register("点検", "午前<停止>\n午後再開");
		tester.executeUrl("info?infid=" + only("点検").getInfid());
		tester.assertRenderedPage(InfoPage.class);
		tester.assertContains("<h2>点検</h2>");
		tester.assertContains("午前&lt;停止&gt;<br />午後再開");
	}
}
