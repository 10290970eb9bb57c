package jp.co.ralletia.amm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.serialize.java.JavaSerializer;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The program's own Spring files on an in-memory H2 database (surefire sets amm.db.url), the
 * real AppApplication under WicketTester, and GreenMail on localhost:25 where the code sends.
 * Every table is emptied before each test.
 */
public abstract class AppTestBase {

	protected static ClassPathXmlApplicationContext context;
	protected static GreenMail greenMail;

	protected WicketTester tester;
	protected UsrDao usrDao;
	protected OrgDao orgDao;

	@Before
	public void setUpApp() throws Exception {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContextBase.xml", "hibernateContextBase.xml");
			greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
			greenMail.start();
		}
		greenMail.purgeEmailFromAllMailboxes();
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
		for (String table : new String[] { "usr", "org", "grp", "grpusr", "pwtckt", "inf" }) {
			jdbc.update("DELETE FROM " + table);
		}
		usrDao = (UsrDao) context.getBean("usrDao");
		orgDao = (OrgDao) context.getBean("orgDao");

		AppApplication application = new AppApplication();
		MockServletContext servletContext = new MockServletContext(application, null);
		GenericWebApplicationContext web = new GenericWebApplicationContext(servletContext);
		web.setParent(context);
		web.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, web);
		tester = new WicketTester(application, servletContext);
	}

	@After
	public void tearDownApp() {
		tester.destroy();
	}

	/** The operator org 999 and admin/testtest, as api/datainitialize makes them. */
	protected Usr seedAdmin() {
		tester.startPage(jp.co.ralletia.amm.api.ApiDatainitialize.class);
		return usrDao.getByLoginid("admin");
	}

	/** An org with status 本登録済み and one registered user of the given kind. */
	protected Usr createUser(String loginid, int kind, Integer orgid) {
		Usr usr = new Usr();
		usr.setLoginid(loginid);
		usr.setName(loginid + "氏名");
		usr.setKind(kind);
		usr.setOrgid(orgid);
		usr.setOrgrole(kind == Usr.KIND_機関会員 ? Usr.ROLE_通常会員 : Usr.ROLE_管理者);
		usr.setStatus(Usr.STATUS_登録済み);
		usr.setStoplogin(AppDef.FALSE);
		usr.setPwhash(jp.co.ralletia.amm.common.CalcHash.passwordHash("password", loginid));
		usrDao.add(usr, AppDef.USERID_NONE);
		return usr;
	}

	protected Org createOrg(String name) {
		Org org = new Org();
		org.setKind(1);
		org.setName(name);
		org.setMail(name + "@example.com");
		org.setStatus(Org.STATUS_本登録済み);
		org.setFromdate(-1);
		org.setTodate(-1);
		org.setLimitnum(-1);
		orgDao.add(org, AppDef.USERID_NONE);
		return org;
	}

	/**
	 * Presses a CommonFrameA.ConfirmAjaxButton the way a browser does: the Ajax submit (fields set
	 * beforehand with a FormTester that is not submitted), then, if the modal opened, its
	 * CommonConfirmPage from the URL in the Ajax answer, its 実行 button, and the modal's close
	 * callback. Returns false when executeBefore refused and no modal opened.
	 */
	protected boolean confirm(String buttonPath) {
		Page page = tester.getLastRenderedPage();
		tester.executeAjaxEvent(buttonPath, "onclick");
		Matcher m = Pattern.compile("settings.src=\"([^\"]+)\"").matcher(tester.getLastResponseAsString());
		if (!m.find()) {
			return false;
		}
		tester.executeUrl(m.group(1).replace("../", "").replace("&amp;", "&"));
		// The modal's page is stored between requests, so it must serialize.
		org.junit.Assert.assertNotNull(new JavaSerializer("test").serialize(tester.getLastRenderedPage()));
		tester.executeAjaxEvent("form:btnExecute", "onclick");
		ModalWindow modal = (ModalWindow) page.get("modalCommonConfirm");
		for (Behavior b : modal.getBehaviors()) {
			if (b instanceof AbstractDefaultAjaxBehavior) {
				tester.executeBehavior((AbstractDefaultAjaxBehavior) b);
			}
		}
		return true;
	}

	/** The Ajax answer that the last press() got. */
	protected String ajax;

	/** confirm(path), then back on the same page instance as a browser stays; ajax keeps the answer. */
	protected boolean press(String path) {
		Page page = tester.getLastRenderedPage();
		boolean done = confirm(path);
		ajax = tester.getLastResponseAsString();
		tester.startPage(page);
		return done;
	}

	/** Logs the user into the tester's session, as LoginPage does after a good login. */
	protected void loginAs(Usr usr) {
		AppSession.get().setLoginUser(usr);
	}
}
