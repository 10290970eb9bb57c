/*
 * Issues and looks up password tickets. execute first cancels and logically removes the user's
 * STATUS_受付中 tickets, and logically removes the user's expired ones. It then draws random
 * 16-letter strings until one matches no ticket of any status, and adds a new STATUS_受付中 ticket
 * whose ticketdate is now plus the given offset. The two wrapper methods differ only in that
 * offset.
 */
package jp.co.ralletia.amm.service;

import java.security.SecureRandom;
import java.util.List;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.PwtcktDao;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * パスワードチケット管理。
 */
@Component("passwordTicketManager")
public class PasswordTicketManager {

	/** 予測困難な乱数生成器 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** チケットDAO */
    @Autowired(required = true)
    @Qualifier("pwtcktDao")
    private PwtcktDao pwtcktDao;


    /**
     * チケット発行（有効期限7日）.
     */
    public String execute新規パスワード発行(Integer usrid) {
    	// 604800 is 7 × 86400, which matches the seven days in the doc comment.
    	return this.execute(usrid, 604800);
    }

    /**
     * チケット発行（有効期限1日）.
     */
    public String executeパスワードリセット(Integer usrid) {
    	return this.execute(usrid, 86400);
    }

	/**
	 * チケット発行.
	 */
	public String execute(Integer usrid, int ticketdateOffset) {

        ///////////////////////////////////////////////////
        // チケットの無効化と削除
		{
			Pwtckt cnd = new Pwtckt();
			cnd.setUsrid(usrid);
			cnd.setStatus(Pwtckt.STATUS_受付中);

			List<Pwtckt> tickets = this.pwtcktDao.get(cnd);
			for (Pwtckt cancelTicket : tickets) {
				// The status and cancel date are saved with update before removeLogical, so the
				// removed record keeps its cancellation.
				cancelTicket.setStatus(Pwtckt.STATUS_中止);
				cancelTicket.setCanceldate(AppUtils.createNowLong());

				this.pwtcktDao.update(cancelTicket, AppDef.USERID_NONE);

				this.pwtcktDao.removeLogical(cancelTicket, AppDef.USERID_NONE);
			}
		}
		{
			Pwtckt cnd = new Pwtckt();
			cnd.setUsrid(usrid);
			cnd.setStatus(Pwtckt.STATUS_有効期限切れ);

			// 有効期限切れのチケットも論理削除。
			List<Pwtckt> tickets = this.pwtcktDao.get(cnd);
			for (Pwtckt cancelTicket : tickets) {
				this.pwtcktDao.removeLogical(cancelTicket, AppDef.USERID_NONE);
			}
		}

		///////////////////////////////////////////////////
		// チケット作成
		String random = null;
		int maxCount = 100;
		// The loop stops at the first string that no existing ticket uses, with at most 100 draws.
		for (int i = 0; i < maxCount; ++i) {
			random = RandomStringUtils.random(16, 0, 0, true, false, null, RANDOM);

			// 既存チケットとの重複チェック（ステータスは問わない）。
			Pwtckt cnd = new Pwtckt();
			cnd.setTicket(random);
			if (this.pwtcktDao.get(cnd).isEmpty()) {
				// 未使用のチケットが見つかったので、抜ける。
				break;
			}
			// 既に使っていたら再生成。
		}
		if (random == null) {
			// 無限ループ防止。
			throw new RuntimeException("チケットが決定しませんでした。無限ループ防止のため、処理を中止します。");
		}

		///////////////////////////////////////////////////
		// チケット発行
		{
			Pwtckt ticket = new Pwtckt();
			ticket.setUsrid(usrid);
			ticket.setTicket(random);
			ticket.setCreatedate(AppUtils.createNowLong());
			// ticketdate is the expiry: the current time plus the offset from the caller.
			ticket.setTicketdate(AppUtils.createNowLong(ticketdateOffset));
			ticket.setStatus(Pwtckt.STATUS_受付中);

			this.pwtcktDao.add(ticket, AppDef.USERID_NONE);
		}

		// The caller receives the raw ticket string; the stored record is found by it later.
		return random;
	}


	/**
	 * ユーザに紐づく受付中のチケット取得.
	 */
	public Pwtckt getユーザに紐づくチケット(Integer usrid) {

		///////////////////////////
		// ユーザに紐づくチケット
		Pwtckt ticket = new Pwtckt();
		ticket.setUsrid(usrid);
		ticket.setStatus(Pwtckt.STATUS_受付中);

		List<Pwtckt> results = this.pwtcktDao.get(ticket);

		// A result of none and a result of several both return null, and only the second writes an
		// error log, so callers cannot tell the two apart.
		if (results.isEmpty()) {
			return null;
		} else if (results.size() != 1) {
			AppLogger.error("1つのユーザに紐づく、受付中のチケットが複数件、検出されました。");
			return null;
		}

		// チケット
		return results.get(0);
	}
}
