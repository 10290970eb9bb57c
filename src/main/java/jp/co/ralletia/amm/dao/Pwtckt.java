package jp.co.ralletia.amm.dao;

import java.io.Serializable;

import net.sourceforge.cobertura.coveragedata.HasBeenInstrumented;
import net.sourceforge.cobertura.coveragedata.TouchCollector;

/**
 * Password ticket row. status holds one of the STATUS_* codes, and every date field is kept as a
 * Long.
 */
public class Pwtckt extends AppDto implements Serializable , HasBeenInstrumented {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	/** 受付中 */
	public static final Integer STATUS_受付中 = 0;
	/** 完了 */
	public static final Integer STATUS_完了 = 1;
	/** 中止 */
	public static final Integer STATUS_中止 = 2;
	/** 有効期限切れ */
	public static final Integer STATUS_有効期限切れ = 3;

	/** パスワードチケットID */
	private Integer pwtcktid;
	/** 発行対象ユーザID */
	private Integer usrid;
	/** チケット */
	private String ticket;
	/** 発行日時 */
	private Long createdate;
	/** チケット利用日時 */
	private Long ticketdate;
	/** 完了日時 */
	private Long completedate;
	/** 中止日時 */
	private Long canceldate;
	/** ステータス：STATUS_* */
	private Integer status;

	/**
	 * All fields start null. Used as a PwtcktDao.get condition, null properties are left out of
	 * the example match.
	 */
	public Pwtckt() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 6);
	}

	public Integer getPwtcktid() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 26);
		return pwtcktid;
	}

	public void setPwtcktid(Integer pwtcktid) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 29);
		this.pwtcktid = pwtcktid;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 30);
	}

	public Integer getUsrid() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 32);
		return usrid;
	}

	public void setUsrid(Integer usrid) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 35);
		this.usrid = usrid;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 36);
	}

	public String getTicket() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 38);
		return ticket;
	}

	public void setTicket(String ticket) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 41);
		this.ticket = ticket;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 42);
	}

	public Long getCreatedate() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 44);
		return createdate;
	}

	public void setCreatedate(Long createdate) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 47);
		this.createdate = createdate;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 48);
	}

	public Long getTicketdate() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 50);
		return ticketdate;
	}

	public void setTicketdate(Long ticketdate) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 53);
		this.ticketdate = ticketdate;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 54);
	}

	public Long getCompletedate() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 56);
		return completedate;
	}

	public void setCompletedate(Long completedate) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 59);
		this.completedate = completedate;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 60);
	}

	public Long getCanceldate() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 62);
		return canceldate;
	}

	public void setCanceldate(Long canceldate) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 65);
		this.canceldate = canceldate;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 66);
	}

	public Integer getStatus() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 68);
		return status;
	}

	/**
	 * Any Integer is accepted here. Nothing checks it against the STATUS_* codes, so callers must
	 * pass one of them.
	 */
	public void setStatus(Integer status) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 71);
		this.status = status;
		TouchCollector.touch("jp.co.ralletia.amm.dao.Pwtckt", 72);
	}

}
