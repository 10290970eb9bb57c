/*
 * Spring-registered DAO for Org rows. Unlike the other DAOs, it can include logically deleted
 * rows. The single-argument lookups pass withDeleted as false, and only the two-argument forms let
 * a caller lift the deleted filter. Every read ends in the same query-by-example, and add assigns
 * the next orgid under a lock.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

@Component("orgDao")
public class OrgDao extends AbstractDao {

	private static final String ENTITYNAME = "Org";
	private static final String PKEYNAME   = "orgid";

	public Org getByOrgid(Integer orgid) {
		return getByOrgid(orgid, false);
	}
	
	/**
	 * When withDeleted is true, a deleted org can be returned, but only if it is the sole match.
	 */
	public Org getByOrgid(Integer orgid, boolean withDeleted) {
		Org cnd = new Org();
		cnd.setOrgid(orgid);

		List<Org> orgs = get(cnd, withDeleted);
		if (orgs.size() == 1) {
			return orgs.get(0);
		} else {
			return null;
		}
	}

	public List<Org> get() {
		Org cnd = new Org();
		cnd.setDeleted(AppDef.FALSE);
		return get(cnd);
	}

	public List<Org> get(Org cnd) {
		return get(cnd, false);
	}
	
	public List<Org> get(Org cnd, boolean withDeleted) {
		// With withDeleted set, no deleted condition is added, so both live and removed rows can
		// match.
		if(!withDeleted && cnd != null) {
			cnd.setDeleted(AppDef.FALSE);
		}

		HibernateTemplate hibernateTemplate = this.getHibernateTemplate();
		DetachedCriteria dc = DetachedCriteria.forClass(Org.class);
		dc.add(Example.create(cnd));
		
		@SuppressWarnings("unchecked")
		List<Org> list = (List<Org>) hibernateTemplate.findByCriteria(dc);
		// Clearing the session here leaves the returned Org objects detached.
		hibernateTemplate.clear();
		return list;
	}

	/**
	 * Synchronized so concurrent adds on this DAO do not obtain the same orgid.
	 */
	public synchronized void add(Org item, Integer updateusrid) {
		item.setOrgid(this.getNextId(ENTITYNAME, PKEYNAME));
		super.add(item, updateusrid);
	}

	public void update(Org item, Integer updateusrid) {
		super.update(item, updateusrid);
	}

	public void removeLogical(Org item, Integer updateusrid) {
		super.removeLogical(item, updateusrid);
	}
}
