/*
 * Spring-registered DAO for Inf rows. It mirrors the other DAOs here: reads run a query-by-example
 * with deleted forced to FALSE, a key lookup returns one row or null, and add draws the next infid
 * before handing the item to the base insert.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

@Component("infDao")
public class InfDao extends AbstractDao {

	private static final String ENTITYNAME = "Inf";
	private static final String PKEYNAME   = "infid";

	public Inf getByInfid(Integer infid) {
		Inf cnd = new Inf();
		cnd.setInfid(infid);

		List<Inf> infs = get(cnd);
		// Null is returned both when nothing matches and when the condition matches several rows.
		if (infs.size() == 1) {
			return infs.get(0);
		} else {
			return null;
		}
	}

	public List<Inf> get() {
		Inf cnd = new Inf();
		cnd.setDeleted(AppDef.FALSE);
		return get(cnd);
	}

	public List<Inf> get(Inf cnd) {
		if (cnd != null) {
			cnd.setDeleted(AppDef.FALSE);
		}

		HibernateTemplate hibernateTemplate = this.getHibernateTemplate();
		DetachedCriteria dc = DetachedCriteria.forClass(Inf.class);
		dc.add(Example.create(cnd));
		
		@SuppressWarnings("unchecked")
		List<Inf> list = (List<Inf>) hibernateTemplate.findByCriteria(dc);
		// Entities are evicted after the query, so the returned list holds detached objects.
		hibernateTemplate.clear();
		return list;
	}

	/**
	 * Locking the instance keeps the read of the next id and the insert together for concurrent
	 * callers of this DAO.
	 */
	public synchronized void add(Inf item, Integer updateusrid) {
		item.setInfid(this.getNextId(ENTITYNAME, PKEYNAME));
		super.add(item, updateusrid);
	}

	public void update(Inf item, Integer updateusrid) {
		super.update(item, updateusrid);
	}

	public void removeLogical(Inf item, Integer updateusrid) {
		super.removeLogical(item, updateusrid);
	}
	

}
