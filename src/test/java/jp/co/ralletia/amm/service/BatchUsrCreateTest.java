/*
 * Checks the batch user creation entry point and its input checks. Running main without arguments
 * creates temp00 to temp08, nine users, where temp08 gets pass08 hashed with its login id. A
 * second run adds none, and bad ranges are refused before any user is written.
 */
package jp.co.ralletia.amm.service;

import static org.junit.Assert.*;

import jp.co.ralletia.amm.AppTestBase;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Usr;

import org.junit.Test;

public class BatchUsrCreateTest extends AppTestBase {

	@Test
	public void mainCreatesTemp00To08OnceOnly() {
		BatchUsrCreate.main(new String[0]);
		assertEquals(9, usrDao.get(new Usr()).size());
		Usr temp08 = usrDao.getByLoginid("temp08");
		assertEquals(CalcHash.passwordHash("pass08", "temp08"), temp08.getPwhash());
		assertEquals(Integer.valueOf(3), orgDao.getByOrgid(temp08.getOrgid()).getStatus());

		BatchUsrCreate.main(new String[0]);
		assertEquals(9, usrDao.get(new Usr()).size());
	}

	@Test
	public void refusesBadRanges() {
		BatchUsrCreate batch = (BatchUsrCreate) context.getBean("batchUsrCreate");
		// 100 is above the range 0 to 99, 5 to 4 is reversed, and toolong is over five characters.
		assertEquals("連番を0～99で入力してください。", batch.execute("temp", "pass", "0", "100"));
		assertEquals("連番の大小関係が不正です。", batch.execute("temp", "pass", "5", "4"));
		assertEquals("ログインIDの接頭文字を5文字以内で入力してください。", batch.execute("toolong", "pass", "0", "1"));
		assertTrue(usrDao.get(new Usr()).isEmpty());
	}
}
