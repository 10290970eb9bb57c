/*
 * Reads and writes Grp rows through Hibernate as the Spring bean grpDao. Lookups build a
 * query-by-example from a Grp whose non-null fields act as conditions, with deleted always forced
 * to AppDef.FALSE, and clear the session after each query. Adding takes a new grpid from getNextId
 * before handing the item to AbstractDao; update and logical removal pass straight through.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component("grpDao")
public class GrpDao extends AbstractDao {
	private static final String ENTITYNAME = "Grp";
	private static final String PKEYNAME = "grpid";
	public GrpDao() {
		super();
	}
	public Grp getByGrpid(Integer grpid) {
		final Grp cnd = new Grp();
		cnd.setGrpid(grpid);
		List<Grp> list = this.get(cnd);
		// Zero matches or more than one both yield null.
		if(list.size()==1) {
			return list.get(0);
		} else {
			return null;
		}
	}
	public List<Grp> get() {
		// With no other field set, this matches every group not logically removed.
		final Grp cnd = new Grp();
		cnd.setDeleted(AppDef.FALSE);
		return this.get(cnd);
	}
	/**
	 * Only non-null fields of cnd filter the query. deleted is set to AppDef.FALSE on the caller's
	 * object, so logically removed groups are excluded.
	 */
	public List<Grp> get(Grp cnd) {
		if(cnd != null) {
			cnd.setDeleted(AppDef.FALSE);
		}
 		HibernateTemplate hibernateTemplate = this.getHibernateTemplate();
		final DetachedCriteria dc = DetachedCriteria.forClass(Grp.class);
		dc.add(Example.create(cnd));
		final List<Grp> list = (List<Grp>)hibernateTemplate.findByCriteria(dc);
		// Clearing detaches the loaded Grp objects, so later edits to them reach the database only
		// through update.
		hibernateTemplate.clear();
		return list;
	}
	/**
	 * Synchronized on this DAO so two concurrent adds cannot obtain the same grpid between
	 * getNextId and the insert.
	 */
	public synchronized void add(Grp item, Integer updateusrid) {
		// group ids are numbered from 1000000001
		item.setGrpid(getNextId(ENTITYNAME, PKEYNAME, 1000000001));
		super.add(item, updateusrid);
	}
	public void update(Grp item, Integer updateusrid) {
		super.update(item, updateusrid);
	}
	public void removeLogical(Grp item, Integer updateusrid) {
		super.removeLogical(item, updateusrid);
	}
}
