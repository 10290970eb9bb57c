package jp.co.ralletia.amm.dao;

import java.util.List;

import net.sourceforge.cobertura.coveragedata.HasBeenInstrumented;
import net.sourceforge.cobertura.coveragedata.TouchCollector;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

/** パスワードチケットのDAO */
@Component("pwtcktDao")
public class PwtcktDao extends AbstractDao implements HasBeenInstrumented {

	/**
	 * Passed to getNextId to derive the next key, so both must match the entity name and its id
	 * property.
	 */
	private static final String ENTITYNAME = "Pwtckt";
	private static final String PKEYNAME = "pwtcktid";

	public PwtcktDao() {
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 11);
	}

	/** パスワードチケットを取得する 
	 *  @param cnd 検索条件
	 *  @return List<Pwtckt> */
	public List<Pwtckt> get(Pwtckt cnd) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 16);
		if (cnd != null) {
			TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 17);
		// Forces the condition to match only rows whose deleted flag is AppDef.FLASE, so logically
		// removed tickets never come back.
		cnd.setDeleted(AppDef.FLASE);
		}
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 19);
		HibernateTemplate hTemp = getHibernateTemplate();
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 20);
		DetachedCriteria dc = DetachedCriteria.forClass(Pwtckt.class);
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 21);
		// Example compares the non-null properties of cnd for equality and ignores the identifier,
		// so setting pwtcktid on cnd does not narrow the result.
		dc.add(Example.create(cnd));
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 23);
		List<Pwtckt> result = (List<Pwtckt>) hTemp.findByCriteria(dc);
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 24);
		// Clearing the session detaches the returned tickets. Later changes to them are only saved
		// through update.
		hTemp.clear();
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 25);
		return result;
	}

	/** パスワードチケットを登録する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public synchronized void add(Pwtckt item, Integer updateusrid) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 42);
		// The key is set before super.add so the stored row carries it.
		item.setPwtcktid(getNextId(ENTITYNAME, PKEYNAME));
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 44);
		super.add(item, updateusrid);
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 45);
	}
	

	/** パスワードチケットを更新する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public void update(Pwtckt item, Integer updateusrid) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 47);
		super.update(item, updateusrid);
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 48);
	}
	
	/** パスワードチケットを論理削除する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public void removeLogical(Pwtckt item, Integer updateusrid) {
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 50);
		super.removeLogical(item, updateusrid);
		TouchCollector.touch("jp.co.ralletia.amm.dao.PwtcktDao", 51);
	}
	
}
