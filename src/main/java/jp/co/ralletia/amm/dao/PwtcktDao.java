package jp.co.ralletia.amm.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Component;

/** パスワードチケットのDAO */
@Component("pwtcktDao")
public class PwtcktDao extends AbstractDao {

	/**
	 * Passed to getNextId to derive the next key, so both must match the entity name and its id
	 * property.
	 */
	private static final String ENTITYNAME = "Pwtckt";
	private static final String PKEYNAME = "pwtcktid";

	public PwtcktDao() {
	}

	/** パスワードチケットを取得する 
	 *  @param cnd 検索条件
	 *  @return List<Pwtckt> */
	public List<Pwtckt> get(Pwtckt cnd) {
		if (cnd != null) {
		// Forces the condition to match only rows whose deleted flag is AppDef.FALSE, so logically
		// removed tickets never come back.
		cnd.setDeleted(AppDef.FALSE);
		}
		HibernateTemplate hTemp = getHibernateTemplate();
		DetachedCriteria dc = DetachedCriteria.forClass(Pwtckt.class);
		// Example compares the non-null properties of cnd for equality and ignores the identifier,
		// so setting pwtcktid on cnd does not narrow the result.
		dc.add(Example.create(cnd));
		List<Pwtckt> result = (List<Pwtckt>) hTemp.findByCriteria(dc);
		// Clearing the session detaches the returned tickets. Later changes to them are only saved
		// through update.
		hTemp.clear();
		return result;
	}

	/** パスワードチケットを登録する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public synchronized void add(Pwtckt item, Integer updateusrid) {
		// The key is set before super.add so the stored row carries it.
		item.setPwtcktid(getNextId(ENTITYNAME, PKEYNAME));
		super.add(item, updateusrid);
	}
	

	/** パスワードチケットを更新する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public void update(Pwtckt item, Integer updateusrid) {
		super.update(item, updateusrid);
	}
	
	/** パスワードチケットを論理削除する 
	 *  @param item Pwtcktのインスタンス。
	 *  @param updateusrid 更新ユーザID */
	public void removeLogical(Pwtckt item, Integer updateusrid) {
		super.removeLogical(item, updateusrid);
	}
	
}
