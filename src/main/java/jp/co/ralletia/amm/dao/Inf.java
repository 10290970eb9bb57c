/*
 * A notice entity: title, body, publish time as a yyyyMMddHHmmss Long, and a status. Two helpers
 * shape the title and publish date for display.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.ralletia.amm.common.AppUtils;

import org.apache.commons.lang.StringUtils;

/**
 * お知らせ
 */
public class Inf extends AppDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Status values are 1 for published and 2 for ended.
	 */
	public static final Integer STATUS_掲載中 = 1;
	public static final Integer STATUS_掲載終了 = 2;
	public static final int DEFお知らせ本文の文字数 = 2000;
	public static final DateFormat DF_PUBDATE = new SimpleDateFormat("yyyy/MM/dd");

	private Integer infid;
	private String title;
	private String body;
	private Long pubdate;
	private Integer status;

	public Inf() {
		super();
	}

	public Integer getInfid() {
		return infid;
	}

	public void setInfid(Integer infid) {
		this.infid = infid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Long getPubdate() {
		return pubdate;
	}

	public void setPubdate(Long pubdate) {
		this.pubdate = pubdate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/** 一覧表示用のタイトル */
	public String getTitleFormat() {
		// Titles over 100 characters become the first 97 followed by "...", and a null title stays
		// null.
		return StringUtils.abbreviate(getTitle(), 100);
	}

	/** 表示用 掲載日 */
	public String getPubdate_Disp() {
		// A null or non-positive pubdate gives null from toDate, which shows here as an empty
		// string.
		Date d = AppUtils.toDate(getPubdate());
		if (d == null) {
			return "";
		}
		return DF_PUBDATE.format(d);
	}
}
