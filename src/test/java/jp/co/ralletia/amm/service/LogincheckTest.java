/*
 * Calls Logincheck directly with a challenge response built from the password hash, after the
 * before-method creates one organisation and user u1. Each case changes that user or organisation
 * through the DAOs, then checks the error code and the stored login fields.
 */
package jp.co.ralletia.amm.service;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.junit.Before;
import org.junit.Test;

/** The error codes and the stored response that logins by form, by URL and the top page rest on. */
public class LogincheckTest extends AppTestBase {

	private Logincheck logincheck;
	private Org org;
	private Usr usr;

	@Before
	public void user() {
		logincheck = (Logincheck) context.getBean("logincheck");
		org = createOrg("org");
		usr = createUser("u1", Usr.KIND_機関会員, org.getOrgid());
	}

	/**
	 * Hashes the password with u1 as the second argument, so the response only matches login id
	 * u1.
	 */
	private String response(String password) {
		return CalcHash.challengeResponse(CalcHash.passwordHash(password, "u1"), "challenge");
	}

	private int fromAmm(String loginid, String password) {
		return logincheck.executeFromAmm(loginid, response(password), "challenge").errorCode;
	}

	@Test
	public void rightPasswordIsRefusedWhenWithdrawnStoppedOutOfPeriodOrWithoutOrg() {
		usr.setStatus(Usr.STATUS_退会);
		usrDao.update(usr, AppDef.USERID_NONE);
		assertEquals(2, fromAmm("u1", "password"));

		usr.setStatus(Usr.STATUS_登録済み);
		usr.setStoplogin(1);
		usrDao.update(usr, AppDef.USERID_NONE);
		assertEquals(4, fromAmm("u1", "password"));

		usr.setStoplogin(AppDef.FALSE);
		usrDao.update(usr, AppDef.USERID_NONE);
		// One less than the current short date puts the organisation's end date in the past.
		org.setTodate(AppUtils.createNowShort() - 1);
		orgDao.update(org, AppDef.USERID_NONE);
		assertEquals(5, fromAmm("u1", "password"));

		// Orgid plus one names an organisation this test never created, giving code 999. None of
		// the failed calls set lastlogindate.
		usr.setOrgid(org.getOrgid() + 1);
		usrDao.update(usr, AppDef.USERID_NONE);
		assertEquals(999, fromAmm("u1", "password"));
		assertNull(usrDao.getByLoginid("u1").getLastlogindate());
	}

	@Test
	public void onlyTheApiPathStoresTheResponseAndAFailureClearsIt() {
		assertEquals(0, fromAmm("u1", "password"));
		assertNull(usrDao.getByLoginid("u1").getCres());

		assertEquals(Integer.valueOf(0), logincheck.executeFromApi("u1", response("password"), "challenge").errorCode);
		Usr stored = usrDao.getByLoginid("u1");
		assertEquals(response("password"), stored.getCres());
		// The API path stores the response with a date at least 299 seconds from now.
		assertTrue(stored.getCresdate() >= AppUtils.createNowLong(299));

		assertEquals(10, fromAmm("u1", "wrong"));
		assertEquals(10, fromAmm("u1", "wrong"));
		Usr failed = usrDao.getByLoginid("u1");
		assertNull(failed.getCres());
		assertEquals(Long.valueOf(-1), failed.getCresdate());
		// Two wrong responses give code 10 each, clear the stored response, set cresdate to -1 and
		// count 2 errors.
		assertEquals(Integer.valueOf(2), failed.getLoginerrorcount());

		assertEquals(1, fromAmm("nobody", "password"));
		// An unknown id gives code 1, and a correct password then resets the error count to 0.
		assertEquals(0, fromAmm("u1", "password"));
		assertEquals(Integer.valueOf(0), usrDao.getByLoginid("u1").getLoginerrorcount());
	}
}
