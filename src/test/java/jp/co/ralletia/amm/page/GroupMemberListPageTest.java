/*
 * Tests the member list page of one group. A helper stores a group with its admin as a joined
 * member, another adds joined members, and the page is opened as a chosen user with the group id
 * in the URL. Rows are found by the shown name instead of by index, except in the test where the
 * order itself is checked. Each test acts through this page's buttons or the group list page, then
 * checks the stored Grpusr and Grp rows along with labels and visibility on the next render.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import java.util.List;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.GrpDao;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.GrpusrDao;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.markup.html.list.ListView;
import org.junit.Before;
import org.junit.Test;

/** The /groupmemberlist?grpid= page: invite, cancel, admin handover. */
public class GroupMemberListPageTest extends AppTestBase {

	/**
	 * Path of the ListView; a row path adds a colon and the index.
	 */
	private static final String LIST = "form:listContainer:list";

	private GrpDao grpDao;
	private GrpusrDao grpusrDao;
	private Integer orgid;

	/**
	 * Fresh DAO handles and a new organisation for each test.
	 */
	@Before
	public void daos() {
		grpDao = (GrpDao) context.getBean("grpDao");
		grpusrDao = (GrpusrDao) context.getBean("grpusrDao");
		orgid = createOrg("メンバー大学").getOrgid();
	}

	/** A group with its admin 参加中, as GroupListPage's buttonCreateGroup stores it. */
	private Grp group(Usr admin) {
		Grp g = new Grp();
		g.setName("研究会");
		g.setAdminusrid(admin.getUsrid());
		g.setCreatedate(AppUtils.createNowLong());
		grpDao.add(g, AppDef.USERID_NONE);
		joined(g, admin);
		return g;
	}

	/**
	 * Stores a member who has already joined: status 参加中 with a join date and no invitation date.
	 */
	private Grpusr joined(Grp g, Usr u) {
		Grpusr gu = new Grpusr();
		gu.setGrpid(g.getGrpid());
		gu.setUsrid(u.getUsrid());
		gu.setJoindate(AppUtils.createNowLong());
		gu.setStatus(Grpusr.STATUS_参加中);
		grpusrDao.add(gu, AppDef.USERID_NONE);
		return gu;
	}

	/**
	 * Returns null when the pair has no row, as after a cancelled invitation; a second row for the
	 * pair fails the test.
	 */
	private Grpusr row(Grp g, Usr u) {
		Grpusr cnd = new Grpusr();
		cnd.setGrpid(g.getGrpid());
		cnd.setUsrid(u.getUsrid());
		List<Grpusr> rows = grpusrDao.get(cnd);
		assertTrue(rows.size() <= 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private void open(Usr u, Grp g) {
		loginAs(u);
		tester.executeUrl("groupmemberlist?grpid=" + g.getGrpid());
		tester.assertRenderedPage(GroupMemberListPage.class);
	}

	/**
	 * Looked up on each call, so after a press it reflects the newest render.
	 */
	private ListView<?> list() {
		return (ListView<?>) tester.getComponentFromLastRenderedPage(LIST);
	}

	/** Path of the shown row of the user's name. */
	private String rowOf(Usr u) {
		// Checks every shown row for a name label equal to the user's name; fail throws, so the
		// null return is never reached.
		for (int i = 0; i < list().size(); i++) {
			String path = LIST + ":" + i;
			if (tester.getComponentFromLastRenderedPage(path + ":name").getDefaultModelObjectAsString().equals(u.getName()))
				return path;
		}
		fail(u.getName() + " not listed");
		return null;
	}

	/**
	 * Fills only the invite login id, leaving the other fields as they are, and presses the Ajax
	 * invite button; the result tells whether the invite went through.
	 */
	private boolean invite(String loginid) {
		tester.newFormTester("form", false).setValue("listContainer:inviteLoginid", loginid);
		return press("form:listContainer:buttonInvite");
	}

	@Test
	public void job2_invitesTwoMembersAndCancelsOne() {
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr c = createUser("c", Usr.KIND_機関会員, orgid);
		Grp g = group(a);
		open(a, g);
		// Only the admin is listed at first.
		assertEquals(1, list().size());

		// Spaces around the login id are trimmed before the user is looked up, since the message
		// names b.
		assertTrue(invite(" b "));
		assertTrue(ajax, ajax.contains("b氏名さんをグループ「研究会」に招待しました。"));
		assertTrue(invite("c"));
		for (Usr u : new Usr[] { b, c }) {
			assertEquals(Grpusr.STATUS_招待中, row(g, u).getStatus());
			assertNotNull(row(g, u).getInvitationdate());
		}
		// The admin plus two invitees make three rows.
		assertEquals(3, list().size());
		tester.assertLabel(rowOf(c) + ":status", "招待中");
		// The admin's own row has no reject button.
		tester.assertInvisible(rowOf(a) + ":buttonReject");

		// Cancelling c's invitation removes the row while b stays invited; the 参加中 count stays 1,
		// the admin, because invitations do not count.
		assertTrue(press(rowOf(c) + ":buttonReject"));
		assertNull(row(g, c));
		assertEquals(Grpusr.STATUS_招待中, row(g, b).getStatus());
		assertEquals(2, list().size());
		assertEquals("1", grpusrDao.getMembercount参加中AsString(g.getGrpid()));
	}

	@Test
	public void job4_adminRequestWithdrawnAskedAgainAcceptedThenDeclined() {
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr c = createUser("c", Usr.KIND_機関会員, orgid);
		Grp g = group(a);
		joined(g, b);
		joined(g, c);
		open(a, g);
		// isAdmin marks only the current admin's row.
		tester.assertVisible(rowOf(a) + ":isAdmin");
		tester.assertInvisible(rowOf(b) + ":isAdmin");

		// Asking b to take over sets b's admin status to 移管依頼中 and hides the ask button on that
		// row.
		assertTrue(press(rowOf(b) + ":buttonAdmin"));
		assertEquals(Grpusr.STATUS_ADMIN_移管依頼中, row(g, b).getStatusadmin());
		tester.assertLabel(rowOf(b) + ":status", "移管依頼中");
		tester.assertInvisible(rowOf(b) + ":buttonAdmin");
		// The admin withdraws the request, which resets it to 未設定, then asks again so that b can
		// accept.
		assertTrue(press(rowOf(b) + ":buttonAdminReject"));
		assertEquals(Grpusr.STATUS_ADMIN_未設定, row(g, b).getStatusadmin());
		assertTrue(press(rowOf(b) + ":buttonAdmin"));

		loginAs(b);
		tester.executeUrl("grouplist");
		// b accepts from the group list page: the group's admin becomes b and b's row moves to
		// 移管完了, so the group shows in b's listA and b's listB is empty.
		assertTrue(press("form:listBContainer:listBContainerData:listB:0:buttonAdminAccept"));
		assertEquals(b.getUsrid(), grpDao.getByGrpid(g.getGrpid()).getAdminusrid());
		assertEquals(Grpusr.STATUS_ADMIN_移管完了, row(g, b).getStatusadmin());
		tester.assertLabel("form:listAContainer:listAContainerData:listA:0:groupname", "研究会");
		tester.assertVisible("form:listBContainer:listBContainerNoData");

		// As the new admin, b has the isAdmin mark and the invite button, and the old admin loses
		// the mark.
		open(b, g);
		tester.assertVisible(rowOf(b) + ":isAdmin");
		tester.assertInvisible(rowOf(a) + ":isAdmin");
		tester.assertVisible("form:listContainer:buttonInvite");
		assertTrue(press(rowOf(c) + ":buttonAdmin"));
		loginAs(c);
		tester.executeUrl("grouplist");
		// c declines, so c's admin status goes back to 未設定 and b stays admin.
		assertTrue(press("form:listBContainer:listBContainerData:listB:0:buttonAdminReject"));
		assertEquals(Grpusr.STATUS_ADMIN_未設定, row(g, c).getStatusadmin());
		assertEquals(b.getUsrid(), grpDao.getByGrpid(g.getGrpid()).getAdminusrid());
	}

	/** executeBefore of buttonInvite: what it refuses, and that a former member may be invited again. */
	@Test
	public void inviteRefusesEmptyUnknownInvitedAndJoined() {
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr gone = createUser("gone", Usr.KIND_機関会員, orgid);
		// Marking this user 退会 makes a login id that must be refused.
		gone.setStatus(Usr.STATUS_退会);
		usrDao.update(gone, AppDef.USERID_NONE);
		Grp g = group(a);
		open(a, g);

		assertFalse(invite(""));
		assertTrue(ajax, ajax.contains("ログインIDを入力してください。"));
		assertFalse(invite("nobody"));
		assertTrue(ajax, ajax.contains("ログインID「nobody」のユーザーが見つかりません。"));
		assertFalse(invite("gone"));
		// The admin is already 参加中.
		assertFalse(invite("a"));
		assertTrue(ajax, ajax.contains("a氏名さんはすでに参加中です。"));
		assertTrue(invite("b"));
		assertFalse(invite("b"));
		assertTrue(ajax, ajax.contains("b氏名さんはすでに招待中です。"));
		// After the refusals only a and b are listed.
		assertEquals(2, list().size());

		// Once b's row is set to 脱退 through set脱退設定, inviting b again succeeds and the row shows
		// 招待中 once more.
		Grpusr left = row(g, b);
		left.set脱退設定();
		grpusrDao.update(left, AppDef.USERID_NONE);
		assertTrue(invite("b"));
		tester.assertLabel(rowOf(b) + ":status", "招待中");
	}

	/** Who sees the invite form and the row buttons; a bad grpid shows no form. */
	@Test
	public void rightsDecideTheButtons() {
		Usr admin = seedAdmin();
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Grp g = group(a);
		joined(g, b);

		// A plain member sees neither the invite form nor any button on the admin's row.
		open(b, g);
		tester.assertInvisible("form:listContainer:inviteLoginid");
		tester.assertInvisible("form:listContainer:buttonInvite");
		tester.assertInvisible(rowOf(a) + ":buttonLeave");
		tester.assertInvisible(rowOf(a) + ":buttonAdmin");

		// The group admin can remove b but has neither leave nor handover on their own row, and b
		// shows no admin-reject button because no request is pending.
		open(a, g);
		tester.assertVisible(rowOf(b) + ":buttonLeave");
		tester.assertInvisible(rowOf(a) + ":buttonLeave");
		tester.assertInvisible(rowOf(a) + ":buttonAdmin");
		tester.assertInvisible(rowOf(b) + ":buttonAdminReject");

		// The operator, who is not in the group, sees the invite button and can hand the group to
		// a; removing b leaves one listed row.
		open(admin, g);
		tester.assertVisible("form:listContainer:buttonInvite");
		tester.assertVisible(rowOf(a) + ":buttonAdmin");
		assertTrue(press(rowOf(b) + ":buttonLeave"));
		assertEquals(Grpusr.STATUS_脱退, row(g, b).getStatus());
		assertEquals(1, list().size());

		loginAs(a);
		// A grpid that is not a number hides the whole form and shows the error text.
		tester.executeUrl("groupmemberlist?grpid=x");
		tester.assertInvisible("form");
		tester.assertContains("パラメータgrpidが不正です。");
	}

	/** Rows newest first by join date, an invitation counting by its date; removed rows are not listed. */
	@Test
	public void listsNewestFirstWithoutLeaversOrCancelled() {
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr c = createUser("c", Usr.KIND_機関会員, orgid);
		createUser("d", Usr.KIND_機関会員, orgid);
		Grp g = group(a);
		// The admin's join date is moved earlier and b's later, so their order is known.
		Grpusr first = row(g, a);
		first.setJoindate(20240101000000L);
		grpusrDao.update(first, AppDef.USERID_NONE);
		Grpusr later = joined(g, b);
		later.setJoindate(20250101000000L);
		grpusrDao.update(later, AppDef.USERID_NONE);
		// c joins and leaves, then is invited and the invitation cancelled, so c must appear
		// nowhere.
		Grpusr left = joined(g, c);
		left.set脱退設定();
		grpusrDao.update(left, AppDef.USERID_NONE);
		open(a, g);
		assertTrue(invite("d"));
		assertTrue(invite("c"));
		assertTrue(press(rowOf(c) + ":buttonReject"));

		// d, whose invitation is the newest entry, comes first with an empty join date, then b,
		// then a with the earliest join date.
		assertEquals(3, list().size());
		tester.assertLabel(LIST + ":0:name", "d氏名");
		tester.assertLabel(LIST + ":0:joindate", "");
		tester.assertLabel(LIST + ":1:name", "b氏名");
		tester.assertLabel(LIST + ":1:joindate", "2025/01/01");
		tester.assertLabel(LIST + ":2:name", "a氏名");
	}
}
