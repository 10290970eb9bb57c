/*
 * Spring-registered DAO for Grpusr rows. Every read goes through get(cnd), which runs a Hibernate
 * query-by-example built from a condition object whose deleted flag is forced to FALSE, so
 * logically removed rows stay out. Single lookups and member counts reuse that query, and add
 * assigns the next key before inserting.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

@Component("grpusrDao")
public class GrpusrDao extends AbstractDao {

	private static final String ENTITYNAME = "Grpusr";
	private static final String PKEYNAME   = "grpusrid";

	public Grpusr getByGrpusrid(Integer grpusrid) {
		Grpusr cnd = new Grpusr();
		cnd.setGrpusrid(grpusrid);

		List<Grpusr> grpusrs = get(cnd);
		// Anything other than exactly one match, whether zero rows or several, yields null.
		if (grpusrs.size() == 1) {
			return grpusrs.get(0);
		} else {
			return null;
		}
	}

	public List<Grpusr> get() {
		Grpusr cnd = new Grpusr();
		cnd.setDeleted(AppDef.FALSE);
		return get(cnd);
	}

	public List<Grpusr> get(Grpusr cnd) {
		if (cnd != null) {
			// This overwrites any deleted value the caller set.
			cnd.setDeleted(AppDef.FALSE);
		}

		HibernateTemplate hibernateTemplate = this.getHibernateTemplate();
		DetachedCriteria dc = DetachedCriteria.forClass(Grpusr.class);
		dc.add(Example.create(cnd));
		
		@SuppressWarnings("unchecked")
		List<Grpusr> list = (List<Grpusr>) hibernateTemplate.findByCriteria(dc);
		// Clearing the session detaches the returned objects, so later edits to them are not
		// flushed unless passed back through update.
		hibernateTemplate.clear();
		return list;
	}

	/**
	 * Synchronized so two adds on this DAO cannot read the same next id before either insert runs.
	 */
	public synchronized void add(Grpusr item, Integer updateusrid) {
		item.setGrpusrid(this.getNextId(ENTITYNAME, PKEYNAME));
		super.add(item, updateusrid);
	}

	public void update(Grpusr item, Integer updateusrid) {
		super.update(item, updateusrid);
	}

	public void removeLogical(Grpusr item, Integer updateusrid) {
		super.removeLogical(item, updateusrid);
	}

	public String getMembercount参加中AsString(Integer grpid) {
		return String.valueOf(getMembercount参加中(grpid));
	}
	
	/**
	 * グループの参加中メンバーの数を返す。
	 */
	public Integer getMembercount参加中(Integer grpid) {
		Grpusr cndGu = new Grpusr();
		cndGu.setGrpid(grpid);
		cndGu.setStatus(Grpusr.STATUS_参加中);

		// The count only includes rows for this grpid with status 参加中 that are not deleted. For
		// example, three such rows give 3, which the AsString variant returns as "3".
		List<Grpusr> member = get(cndGu);
		return member.size();
	}
}
