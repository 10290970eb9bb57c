/*
 * Base for Hibernate DAOs that store AppDto entities, with the session factory injected by Spring
 * through init. The add, update and removeLogical methods stamp the current time and the user id,
 * then save and flush at once, so database errors surface inside the call as RuntimeException.
 * Rows are only ever deleted logically: removeLogical sets the deleted flag and goes through
 * update, while remove always throws. getNextId reads a column's current maximum with HQL and
 * returns one more.
 */
package jp.co.ralletia.amm.dao;

import java.util.List;

import jp.co.ralletia.amm.common.AppUtils;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.stereotype.Component;

// **********************************************************************
//
// AbstractDao クラス
//
/**
 * <title>AbstractDao</title>
 * <description>抽象クラス</description>
 */
// **********************************************************************
@Component("abstractDao")
abstract class AbstractDao extends HibernateDaoSupport {
    
    /**
     * コンストラクタ。
     */
    AbstractDao() {}

    /**
     * セッションファクトリを設定する。
     * @param sessionFactory Hibernate SessionFactory
     */
    @Autowired(required = true)
    @Qualifier("sessionFactory_Amm")
    public void init(SessionFactory sessionFactory) {
        // Must run before any other method, since getHibernateTemplate and getSessionFactory rely
        // on the factory set here.
        super.setSessionFactory(sessionFactory);
    }
    
    /**
     * インサートする。
     * @param item
     * @param updateusrid
     */
    protected void add(AppDto item, Integer updateusrid) {
        // An object that already has a primary key is treated as not new, and the insert is
        // refused.
        if (item.getId()!=null) {
            throw new RuntimeException("追加対象のオブジェクトに主キーが設定されています。");
        }
        if (item!=null) {
            // Every insert stamps the time, the user and a deleted flag of FALSE (0).
            item.setUpdatedate(AppUtils.createNowLong());
            item.setUpdateusrid(updateusrid);
            item.setDeleted(AppDef.FALSE);
        }
        try {
            HibernateTemplate ht = getHibernateTemplate();
            ht.save(item);
            // Flushing forces the SQL to run now instead of at session end; any failure is
            // rethrown wrapped in a RuntimeException.
            ht.flush();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * アップデートする。
     * @param item
     * @param updateusrid
     */
    protected void update(AppDto item, Integer updateusrid) {
        // update needs an existing primary key; an object without one is refused.
        if (item.getId()==null) {
            throw new RuntimeException("追加対象のオブジェクトに主キーが設定されていません。");
        }
        if (item!=null) {
            item.setUpdatedate(AppUtils.createNowLong());
            item.setUpdateusrid(updateusrid);
        }
        try {
            HibernateTemplate ht = getHibernateTemplate();
            ht.update(item);
            ht.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 論理削除する。
     * @param item
     * @param updateusrid
     */
    protected void removeLogical(AppDto item, Integer updateusrid) {
        // The flag is set before update so that the same write stores it together with the new
        // timestamp and user.
        item.setDeleted(AppDef.TRUE);
        update(item,updateusrid);
    }

    /**
     * 削除する。
     * @param dto
     */
    protected void remove(AppDto dto) {
        // Physical deletion is not allowed here; every call throws.
        throw new RuntimeException("本アプリケーションでは物理削除を行わない。");
    }
    
    /**
     * エンティティのカラムについて、現時点における次の番号を払い出す。
     * @param entityname
     * @param colname
     */
    public Integer getNextId(String entityname, String colname) {
        return getNextId(entityname,colname, 1);
    }

    /**
     * エンティティのカラムについて、現時点における次の番号を払い出す。
     * 値が存在しない場合は init を返す。
     * @param entityname
     * @param colname
     * @param init
     */
    public Integer getNextId(String entityname, String colname, int init) {

        SessionFactory sf = getSessionFactory();
        // A separate session is opened outside the template and closed again before returning.
        Session session = sf.openSession();
        Query q = session.createQuery("SELECT max("+colname+") from "+entityname);
        
        //最大ID取得
        List results = q.list();
        
        Integer currentId = 0;
        Integer nextId = init;
        // With no rows, max yields a single null result, so nextId stays at init; e.g. a maximum
        // of 41 gives 42, and an empty table gives 1 through the two-argument overload.
        if(results!=null && !results.isEmpty()){
            if(results.get(0)!=null){
                // The cast requires the maximum to be an Integer; a column of another numeric type
                // throws ClassCastException.
                currentId = (Integer)results.get(0);
                nextId = currentId + 1;
            }
        }
        session.close();
        return nextId;
    }    
    
}
