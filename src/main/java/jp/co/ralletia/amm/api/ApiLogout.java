/*
 * Logs a user out by login id. After checking the loginid parameter, it calls the logout service;
 * if a user with that id exists, it stamps the current time as the requested logout date and saves
 * the user.
 */
package jp.co.ralletia.amm.api;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;
import jp.co.ralletia.amm.service.Logout;

import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;

/**
 * ログアウトする
 *
 */
public class ApiLogout extends ApiPage {

	public static class Result extends ApiPage.ApiResult {
	}

	@SpringBean(name = "logout")
	private Logout logout;

	@SpringBean(name = "usrDao")
	protected UsrDao usrDao;


	public ApiLogout( PageParameters pageParams ) {
		String loginid = pageParams.get( "loginid" ).toString();

		ApiLogout.Result r = new ApiLogout.Result();

		// A missing loginid parameter yields null here, so the request ends with an error response
		// before any logout happens.
		if ( loginid == null ) {
			setResponse(
					r.err( "パラメータ loginid が指定されていません。" ) );
			return;
		}

		logout.execute( loginid );

		Usr usr = usrDao.getByLoginid( loginid );
		if ( usr != null ) {
			usr.setRequestlogoutdate( AppUtils.createNowLong() );
			usrDao.update( usr, AppDef.USERID_NONE );
		}

		setResponse( r );
	}
}
