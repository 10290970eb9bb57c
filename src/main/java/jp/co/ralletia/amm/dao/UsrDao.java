/*
 * Spring component "usrDao" that looks up Usr entities through Hibernate criteria built from
 * example objects and saves them through AbstractDao. Both example queries set a not-deleted
 * condition on the object they are given, and add assigns the next usrid before saving.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

@Component("usrDao")
public class UsrDao extends AbstractDao
{
	private static final String ENTITYNAME = "Usr";
	private static final String PKEYNAME = "usrid";

	public Usr getByUsrid(Integer usrid)
	{
		Usr cnd = new Usr();
		cnd.setUsrid(usrid);

		// Returns null when no row or more than one row matches.
		List<Usr> usrs = get(cnd);
		if (usrs.size() == 1)
		{
			return usrs.get(0);
		}
		return null;
	}

	public List<Usr> get()
	{
		Usr cnd = new Usr();
		cnd.setDeleted(AppDef.FALSE);
		return get(cnd);
	}

	public List<Usr> get(Usr cnd)
	{
		if (cnd != null)
		{
			// Sets deleted on the caller's object, so the passed condition is modified by the
			// call.
			cnd.setDeleted(AppDef.FALSE);
		}

		HibernateTemplate hibernateTemplate = getHibernateTemplate();

		DetachedCriteria dc = DetachedCriteria.forClass(Usr.class);
		dc.add(Example.create(cnd));
		List<Usr> list = hibernateTemplate.findByCriteria(dc);

		// Clearing the session detaches the returned entities, so later changes to them are not
		// tracked by it.
		hibernateTemplate.clear();
		return list;
	}

	/**
	 * synchronized, so two adds through this component cannot interleave between taking the next
	 * id and saving.
	 */
	public synchronized void add(Usr item, Integer updateusrid)
	{
		item.setUsrid(getNextId(ENTITYNAME, PKEYNAME));
		super.add(item, updateusrid);
	}

	public void update(Usr item, Integer updateusrid)
	{
		super.update(item, updateusrid);
	}

	public void removeLogical(Usr item, Integer updateusrid)
	{
		super.removeLogical(item, updateusrid);
	}

	public Usr getByLoginid(String loginid)
	{
		Usr cnd = new Usr();
		cnd.setLoginid(loginid);

		List<Usr> usrs = get(cnd);
		// A single match is returned whatever its status. With several matches, withdrawn users
		// are skipped, and null is returned if all are withdrawn or none match.
		if (usrs.size() == 1)
		{
			return usrs.get(0);
		}
		// 複数ある場合は退会済み以外の最初のユーザーを返す
		for (Usr usr : usrs)
		{
			if (Usr.STATUS_退会 == usr.getStatus())
			{
				continue;
			}
			return usr;
		}
		return null;
	}
	public List<Usr> get(Usr cnd, Usr cndNot)
	{
		if (cnd != null)
		{
			cnd.setDeleted(AppDef.FALSE);
		}

		HibernateTemplate hibernateTemplate = getHibernateTemplate();

		DetachedCriteria dc = DetachedCriteria.forClass(Usr.class);
		dc.add(Example.create(cnd));
		// Keeps only rows that do not match cndNot's example as a whole.
		dc.add(Restrictions.not(Example.create(cndNot)));

		List<Usr> list = hibernateTemplate.findByCriteria(dc);

		hibernateTemplate.clear();
		return list;
	}
}
