/*
 * Serializable bean for one password ticket record: the ticket string issued to a user, its own
 * id, a status code meant to hold one of the STATUS_ constants, and Long timestamps for issue,
 * use, completion and cancellation. PwtcktDao assigns the id with getNextId when adding, and uses
 * an instance as a query-by-example condition.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;

public class Pwtckt extends AppDto implements Serializable {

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
	 * Leaves every field null; Hibernate's Example skips null properties, so fields left unset
	 * here add no constraint when the instance is passed to PwtcktDao.get.
	 */
	public Pwtckt() {
	}

	public Integer getPwtcktid() {
		return pwtcktid;
	}

	public void setPwtcktid(Integer pwtcktid) {
		this.pwtcktid = pwtcktid;
	}

	public Integer getUsrid() {
		return usrid;
	}

	public void setUsrid(Integer usrid) {
		this.usrid = usrid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public Long getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Long createdate) {
		this.createdate = createdate;
	}

	public Long getTicketdate() {
		return ticketdate;
	}

	public void setTicketdate(Long ticketdate) {
		this.ticketdate = ticketdate;
	}

	public Long getCompletedate() {
		return completedate;
	}

	public void setCompletedate(Long completedate) {
		this.completedate = completedate;
	}

	public Long getCanceldate() {
		return canceldate;
	}

	public void setCanceldate(Long canceldate) {
		this.canceldate = canceldate;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Takes any Integer; nothing here checks it against the STATUS_ values 0 to 3.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

}
