/*
 * Reports whether an email address is already taken, first among user records looked up by login
 * ID (skipping withdrawn users), then optionally among organization records. Both public methods
 * delegate to the private check with no own user ID and differ only in whether organizations are
 * searched.
 */
package jp.co.ralletia.amm.service;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * メールアドレスのチェック機能を提供します。
 *
 */
@Component("mailAddressCheck")
public class MailAddressCheck {

	/**
	 * Both DAOs are required Spring injections, so a check never runs without them.
	 */
	@Autowired(required = true)
	@Qualifier("usrDao")
	protected UsrDao usrDao ;
	@Autowired(required = true)
	@Qualifier("orgDao")
	protected OrgDao orgDao ;

	/**
	 * メールアドレスの有無を調べます。
	 * @param mail メールアドレス
	 * @return 存在する場合は、「true」が返ります。
	 */
	public boolean exist(String mail){
		return this.exist(mail, null, true) ;
	}

	/**
	 * 組織についてのチェックをスキップして、メールアドレスの有無を調べます。
	 * @param mail メールアドレス
	 * @return 存在する場合は、「true」が返ります。
	 */
	public boolean existWithoutOrg(String mail){
		return this.exist(mail, null, false) ;
	}

	/**
	 * メールアドレスの有無を調べます。
	 * @param mail メールアドレス
	 * @param myUsrid 自分自身のユーザーID。自分自身のユーザーデータの場合はエラーにならない
	 * @param checkOrg 組織のテーブルをもチェックする場合は、trueを指定します。
	 * @return 存在する場合は、「true」が返ります。
	 */
	private boolean exist(String mail, Integer myUsrid,boolean checkOrg){
		boolean exist = false ;
		Usr cndUsr = new Usr() ;
		// The mail address is matched against the login ID field.
		cndUsr.setLoginid(mail) ;
		for( Usr u: this.usrDao.get(cndUsr) ){
			if( u.getStatus().equals(Usr.STATUS_退会) ){
				// 退会済みのユーザーデータであれば、あることにはならない。
				AppLogger.debug(u.getName()+"が同一のメールアドレスだが退会済み");
				continue ;
			}
			// 退会済みでない場合、自分自身かどうかのチェック
			if( myUsrid != null && u.getUsrid() == myUsrid ){
				// 自分自身のデータ
				AppLogger.debug(u.getName()+"自分自身のデータ");
				// 次のデータチェックへ
				continue ;
			}else{
				AppLogger.debug(u.getName()+"が同一のメールアドレス");
				exist = true ;
				break ;
			}
		} ;
		if( checkOrg ){
			// Organizations are queried only when no active user already matched.
			if( ! exist ){
				Org cndOrg = new Org() ;
				cndOrg.setMail(mail) ;
				// Only organizations in the unprocessed status count as holding the address.
				cndOrg.setStatus(Org.STATUS_未処理) ;
				for( Org o: this.orgDao.get(cndOrg)){
					// 組織のデータ
					AppLogger.debug(o.getName()+"が同一のメールアドレス");
					exist = true ;
					break ;
				} ;
			}
		}
		return exist ;
	}

}
