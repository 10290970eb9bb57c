/*
 * Seeds the initial data and can be run again without creating duplicates. It first finds or
 * creates the organization of kind Org.KIND_運営管理. It then creates the representative user of kind
 * Usr.KIND_運営管理者 for that organization, but only if no user of that kind exists. Each branch
 * appends a status sentence to msg, which is returned as rmsg.
 */
package jp.co.ralletia.amm.api;

import java.util.List;

import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;

/**
 * 初期データ登録
 *
 */
public class ApiDatainitialize extends ApiPage {

	public static class Result extends ApiPage.ApiResult {
	}

	@SpringBean(name = "usrDao")
	protected UsrDao usrDao;

	@SpringBean(name = "orgDao")
	protected OrgDao orgDao;

	public ApiDatainitialize( PageParameters pageParams ) {
		ApiDatainitialize.Result response = new ApiDatainitialize.Result();

		String msg = "";

		Org org運営管理;
		{
			Org cnd = new Org();
			cnd.setKind( Org.KIND_運営管理 );

			List<Org> listOrg = orgDao.get( cnd );

			// When several organizations of that kind exist, the first one in the list returned by
			// get is used.
			if ( listOrg.isEmpty() == false ) {
				// すでに登録済み
				org運営管理 = listOrg.get(0);
				msg += "組織「運営管理」は登録済みです。";
			} else {
				org運営管理 = new Org();
				org運営管理.setKind( Org.KIND_運営管理 );
				org運営管理.setName( "運営管理" );
				org運営管理.setStatus( Org.STATUS_本登録済み );

				orgDao.add( org運営管理, AppDef.USERID_NONE );
				msg += "組織「運営管理」を登録しました。";
			}
		}

		{
			Usr cnd = new Usr();
			cnd.setKind( Usr.KIND_運営管理者 );
			List<Usr> listUsr = usrDao.get( cnd );

			if ( listUsr.isEmpty() ) {
				// The organization must already be resolved here, whether it was found or newly
				// added, because the user is built from it.
				Usr usr運営管理者 = Usr.create運営管理者代表( org運営管理 );
				usrDao.add( usr運営管理者, AppDef.USERID_NONE );
				msg += "運営管理者を登録しました。";
			} else {
				// すでに登録済み
				msg += "運営管理者は登録済みです。";
			}
		}
		response.rmsg = msg;

		setResponse( response );
	}
}
