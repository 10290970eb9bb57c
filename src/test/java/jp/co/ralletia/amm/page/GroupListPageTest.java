/*
 * Exercises the group list page through the Wicket tester, using the DAOs from the Spring context.
 * Helpers store groups and memberships directly, open the page as a given user, read labels by
 * component path and press buttons. Each test seeds rows, renders the page and acts through a
 * button, then checks both the stored Grp and Grpusr rows and what the next render shows. The
 * cases are creating and deleting groups, accepting and declining invitations, leaving and
 * removal, which groups each list holds, and distinct ids for concurrent inserts.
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

/** The /grouplist page: listA (own groups) and listB (memberships). */
public class GroupListPageTest extends AppTestBase {

	/**
	 * Prefixes of rows in the two list views; a row index and a child id are appended, as in
	 * LIST_A + "1:leadername".
	 */
	private static final String LIST_A = "form:listAContainer:listAContainerData:listA:";
	private static final String LIST_B = "form:listBContainer:listBContainerData:listB:";

	private GrpDao grpDao;
	private GrpusrDao grpusrDao;
	private Integer orgid;

	/**
	 * Runs before each test, so every test gets its DAO handles and a new organisation whose id
	 * its users are created in.
	 */
	@Before
	public void daos() {
		grpDao = (GrpDao) context.getBean("grpDao");
		grpusrDao = (GrpusrDao) context.getBean("grpusrDao");
		orgid = createOrg("グループ大学").getOrgid();
	}

	/** A group with its admin 参加中, as buttonCreateGroup stores it. */
	private Grp group(String name, Usr admin) {
		Grp g = new Grp();
		g.setName(name);
		g.setAdminusrid(admin.getUsrid());
		g.setCreatedate(AppUtils.createNowLong());
		grpDao.add(g, AppDef.USERID_NONE);
		member(g, admin, Grpusr.STATUS_参加中, null);
		return g;
	}

	/**
	 * Stores a membership row directly, without going through the page; the join date is set only
	 * for 参加中, so invited or left rows have none.
	 */
	private Grpusr member(Grp g, Usr u, Integer status, Integer statusadmin) {
		Grpusr gu = new Grpusr();
		gu.setGrpid(g.getGrpid());
		gu.setUsrid(u.getUsrid());
		gu.setInvitationdate(AppUtils.createNowLong());
		// equals is called on the constant, so a null status skips the join date instead of
		// throwing.
		if (Grpusr.STATUS_参加中.equals(status))
			gu.setJoindate(AppUtils.createNowLong());
		gu.setStatus(status);
		gu.setStatusadmin(statusadmin);
		grpusrDao.add(gu, AppDef.USERID_NONE);
		return gu;
	}

	/** The user's live (not logically removed) row in the group, or null. */
	private Grpusr row(Grp g, Usr u) {
		Grpusr cnd = new Grpusr();
		cnd.setGrpid(g.getGrpid());
		cnd.setUsrid(u.getUsrid());
		List<Grpusr> rows = grpusrDao.get(cnd);
		// More than one row for the same user and group would be a duplicate membership, so the
		// test fails here.
		assertTrue(rows.size() <= 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Logs in first so the page renders for that user; assertRenderedPage fails if the request
	 * ends on any other page.
	 */
	private void open(Usr u) {
		loginAs(u);
		tester.executeUrl("grouplist");
		tester.assertRenderedPage(GroupListPage.class);
	}

	private String label(String path) {
		return tester.getComponentFromLastRenderedPage(path).getDefaultModelObjectAsString();
	}

	/**
	 * The argument is a row prefix ending in a colon; dropping that last character gives the
	 * ListView's own path, so LIST_A becomes the path of listA.
	 */
	private int rows(String list) {
		return ((ListView<?>) tester.getComponentFromLastRenderedPage(list.substring(0, list.length() - 1))).size();
	}

	/**
	 * The form tester does not blank other fields, so only the name changes; the boolean from
	 * press is what the tests assert, false for a refused name and true for a created group.
	 */
	private boolean create(String name) {
		tester.newFormTester("form", false).setValue("listAContainer:inputgroupname", name);
		return press("form:listAContainer:buttonCreateGroup");
	}

	@Test
	public void job1_createsTwoGroupsRefusesEmptyNameDeletesOne() {
		Usr a = createUser("a", Usr.KIND_機関会員, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		open(a);
		// A user with no groups gets no listA data container.
		tester.assertInvisible("form:listAContainer:listAContainerData");

		// A name made only of spaces is refused and no group is stored.
		assertFalse(create("  "));
		assertTrue(ajax.contains("グループ名を入力してください。"));
		assertTrue(grpDao.get().isEmpty());

		// Surrounding spaces are trimmed: the message quotes the name without them.
		assertTrue(create(" 一組 "));
		assertTrue(ajax.contains("グループ「一組」を作成しました。"));
		assertTrue(create("二組"));
		List<Grp> groups = grpDao.get();
		assertEquals(2, groups.size());
		for (Grp g : groups) {
			assertEquals(a.getUsrid(), g.getAdminusrid());
			assertEquals(Grpusr.STATUS_参加中, row(g, a).getStatus());
		}

		// Reopened so listA renders the stored groups; a count of 1 is the admin alone.
		open(a);
		assertEquals("a氏名", label(LIST_A + "1:leadername"));
		assertEquals("1", label(LIST_A + "1:membercount"));
		assertEquals(AppUtils.toStrYyyyMMdd(AppUtils.createNowLong()), label(LIST_A + "1:createdate"));
		// Which group is row 0 is not fixed here, so the group being deleted is picked by its
		// shown name.
		String gone = label(LIST_A + "0:groupname");
		Grp deleted = groups.get(0).getName().equals(gone) ? groups.get(0) : groups.get(1);
		// An invited member is added so the delete can be seen to reach rows other than the
		// admin's.
		member(deleted, b, Grpusr.STATUS_招待中, null);
		assertTrue(press(LIST_A + "0:buttonDelete"));

		// After the delete, getByGrpid returns null, and the admin's and the invitee's rows are
		// both kept and set to 脱退.
		assertNull(grpDao.getByGrpid(deleted.getGrpid()));
		assertEquals(Grpusr.STATUS_脱退, row(deleted, a).getStatus());
		assertEquals(Grpusr.STATUS_脱退, row(deleted, b).getStatus());
		open(a);
		assertEquals(gone.equals("一組") ? "二組" : "一組", label(LIST_A + "0:groupname"));
		assertEquals(1, rows(LIST_A));
	}

	/** Groups created at the same time by several request threads each get their own grpid. */
	@Test
	public void groupsAddedAtOnceGetTheirOwnIds() throws Exception {
		// Four threads each add 25 groups, so 100 rows are expected.
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 25; i++) {
						Grp g = new Grp();
						g.setName("組" + i);
						grpDao.add(g, AppDef.USERID_NONE);
					}
				}
			};
			threads[t].start();
		}
		java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
		for (Thread t : threads) {
			t.join();
		}
		// All threads are joined first, so every add has finished; a repeated grpid makes Set.add
		// return false and fails the test.
		for (Grp g : grpDao.get()) {
			assertTrue(ids.add(g.getGrpid()));
		}
		assertEquals(100, ids.size());
	}

	@Test
	public void job3_invitedMemberAcceptsAnotherDeclines() {
		// b accepts and c declines the same kind of invitation, giving the two end states: a 参加中
		// row with a join date, and no row at all.
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr c = createUser("c", Usr.KIND_機関会員, orgid);
		Grp g = group("招待組", a);
		member(g, b, Grpusr.STATUS_招待中, null);
		member(g, c, Grpusr.STATUS_招待中, null);

		open(b);
		assertEquals("招待中", label(LIST_B + "0:status"));
		assertEquals("a氏名", label(LIST_B + "0:leadername"));
		// Accepting sets 参加中 and a join date; the count then reads 2, the admin and b.
		assertTrue(press(LIST_B + "0:buttonJoin"));
		Grpusr joined = row(g, b);
		assertEquals(Grpusr.STATUS_参加中, joined.getStatus());
		assertNotNull(joined.getJoindate());
		open(b);
		assertEquals("参加中", label(LIST_B + "0:status"));
		assertEquals("2", label(LIST_B + "0:membercount"));
		assertEquals(AppUtils.toStrYyyyMMdd(joined.getJoindate()), label(LIST_B + "0:joindate"));

		open(c);
		// Declining leaves no row for c, so c's listB shows its no-data container.
		assertTrue(press(LIST_B + "0:buttonReject"));
		assertNull(row(g, c));
		open(c);
		tester.assertVisible("form:listBContainer:listBContainerNoData");
	}

	@Test
	public void job5_memberLeavesAdminRemovesCountsAndExportFollow() throws Exception {
		// The operator is seeded for the CSV export at the end.
		Usr admin = seedAdmin();
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Usr c = createUser("c", Usr.KIND_機関会員, orgid);
		Grp g = group("脱退組", a);
		member(g, b, Grpusr.STATUS_参加中, null);
		member(g, c, Grpusr.STATUS_参加中, null);

		open(b);
		// Three members are 参加中, so the count is 3 before b leaves.
		assertEquals("3", label(LIST_B + "0:membercount"));
		assertTrue(press(LIST_B + "0:buttonLeave"));
		assertEquals(Grpusr.STATUS_脱退, row(g, b).getStatus());
		assertNotNull(row(g, b).getLeavedate());
		open(b);
		tester.assertVisible("form:listBContainer:listBContainerNoData");

		loginAs(a);
		tester.executeUrl("groupmemberlist?grpid=" + g.getGrpid());
		// The member list order is not fixed here, so c's row index comes from the name label of
		// row 0.
		String cRow = "form:listContainer:list:" + (label("form:listContainer:list:0:name").equals("c氏名") ? 0 : 1);
		tester.assertLabel(cRow + ":name", "c氏名");
		assertTrue(press(cRow + ":buttonLeave"));
		assertEquals(Grpusr.STATUS_脱退, row(g, c).getStatus());

		open(a);
		// After b leaves and c is removed, only the admin counts.
		assertEquals("1", label(LIST_A + "0:membercount"));
		loginAs(admin);
		tester.executeUrl("export");
		tester.newFormTester("form").submit("btnCsvGrp");
		String csv = new String(tester.getLastResponse().getBinaryContent(), "Shift_JIS");
		// The export still lists both former members with status 脱退, while the admin stays 参加中.
		assertTrue(csv, csv.contains(g.getGrpid() + ",脱退組," + a.getUsrid() + ".a氏名（グループ管理者）,参加中,"));
		assertTrue(csv, csv.contains(b.getUsrid() + ".b氏名,脱退,"));
		assertTrue(csv, csv.contains(c.getUsrid() + ".c氏名,脱退,"));
	}

	/**
	 * listB keeps live memberships of live groups the user does not administer; listA holds the
	 * user's own groups, every group for an operator, newest first; counts are 参加中 rows only.
	 */
	@Test
	public void listsKeepTheRightGroupsAndCounts() {
		Usr admin = seedAdmin();
		Usr a = createUser("a", Usr.KIND_機関管理者, orgid);
		Usr b = createUser("b", Usr.KIND_機関会員, orgid);
		Grp invited = group("招待組", a);
		// An older creation date makes the invited group the oldest, so the operator sees it last
		// in listA.
		invited.setCreatedate(20240101000000L);
		grpDao.update(invited, AppDef.USERID_NONE);
		member(invited, b, Grpusr.STATUS_招待中, null);
		group("自分の組", b);
		// b's left membership and b's membership of a logically removed group must both stay out
		// of b's listB.
		member(group("脱退済の組", a), b, Grpusr.STATUS_脱退, null);
		Grp removed = group("削除済の組", a);
		member(removed, b, Grpusr.STATUS_参加中, null);
		grpDao.removeLogical(removed, AppDef.USERID_NONE);

		open(b);
		assertEquals(1, rows(LIST_B));
		assertEquals("招待組", label(LIST_B + "0:groupname"));
		// Only the admin is 参加中 here; b's invitation does not count.
		assertEquals("1", label(LIST_B + "0:membercount"));
		// An invitation row offers join and reject only; leave and the admin handover buttons are
		// hidden.
		tester.assertVisible(LIST_B + "0:buttonJoin");
		tester.assertVisible(LIST_B + "0:buttonReject");
		tester.assertInvisible(LIST_B + "0:buttonLeave");
		tester.assertInvisible(LIST_B + "0:buttonAdminAccept");
		tester.assertInvisible(LIST_B + "0:buttonAdminReject");
		// b administers 自分の組, so it appears in b's listA and not in listB.
		assertEquals(1, rows(LIST_A));
		assertEquals("自分の組", label(LIST_A + "0:groupname"));

		open(admin);
		// The operator sees all three live groups, with the oldest-created, 招待組, at index 2.
		assertEquals(3, rows(LIST_A));
		assertEquals("招待組", label(LIST_A + "2:groupname"));
	}
}
