/*
 * Drives the export page as the operator after seeding one organisation member who administers one
 * group, then checks that each of the three CSV buttons downloads Shift_JIS text holding the
 * expected row fragments for that user, organisation and group.
 */
package jp.co.ralletia.amm.page;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.GrpDao;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.GrpusrDao;
import jp.co.ralletia.amm.dao.Usr;

import org.junit.Test;

/** The operator exports users, organisations and groups as Shift_JIS CSV. */
public class ExportPageTest extends JobTestBase {

	/**
	 * Opens the export page again on each call, so the three downloads do not depend on each
	 * other; the bytes are decoded as Shift_JIS, and any other charset would garble the Japanese
	 * fragments the test looks for.
	 */
	private String csv(String button) throws Exception {
		tester.executeUrl("export");
		tester.newFormTester("form").submit(button);
		return new String(tester.getLastResponse().getBinaryContent(), "Shift_JIS");
	}

	@Test
	public void exportsUsersOrgsAndGroups() throws Exception {
		loginAs(seedAdmin());
		Usr member = createUser("mem@example.com", Usr.KIND_機関会員, createOrg("出力大学").getOrgid());
		Grp grp = new Grp();
		grp.setName("出力グループ");
		grp.setAdminusrid(member.getUsrid());
		((GrpDao) context.getBean("grpDao")).add(grp, AppDef.USERID_NONE);
		Grpusr gu = new Grpusr();
		gu.setGrpid(grp.getGrpid());
		gu.setUsrid(member.getUsrid());
		gu.setStatus(1);
		((GrpusrDao) context.getBean("grpusrDao")).add(gu, AppDef.USERID_NONE);

		String usr = csv("btnCsvUsr");
		assertTrue(usr, usr.startsWith("ユーザ情報\n"));
		assertTrue(usr, usr.contains(member.getUsrid() + ",mem@example.com,mem@example.com氏名,機関会員,(") && usr.contains(")出力大学,通常会員,"));
		String org = csv("btnCsvOrg");
		assertTrue(org, org.contains(",教育機関,出力大学,") && org.contains(",運営管理,"));
		String grpCsv = csv("btnCsvGrp");
		// The group row names its admin as usrid, a dot and the name with the admin marker,
		// followed by the membership status.
		assertTrue(grpCsv, grpCsv.contains(grp.getGrpid() + ",出力グループ," + member.getUsrid() + ".mem@example.com氏名（グループ管理者）,参加中,"));
	}
}
