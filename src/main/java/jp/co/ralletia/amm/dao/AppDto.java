/*
 * Base for the entities. It carries the Hibernate surrogate id, the last update time and updater's
 * user id, and the deleted flag. Subclasses add only their own business fields.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;

/**
 * エンティティの基底クラス。id はHibernateの識別子で、業務上のキー(usrid 等)とは別。
 */
public abstract class AppDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Long updatedate;
	private Integer updateusrid;
	/** 論理削除 AppDef.TRUE / AppDef.FALSE */
	private Integer deleted;

	public AppDto() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(Long updatedate) {
		this.updatedate = updatedate;
	}

	public Integer getUpdateusrid() {
		return updateusrid;
	}

	public void setUpdateusrid(Integer updateusrid) {
		this.updateusrid = updateusrid;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}
}
