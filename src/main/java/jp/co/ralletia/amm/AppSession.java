/*
 * Keeps one user's web state: the logged-in user, held as a small serializable copy, and the page
 * to reopen after login. isLogin, setLoginUser and clearLoginUser all act on a single field, and
 * null in that field means nobody is logged in.
 */
package jp.co.ralletia.amm;

import java.io.Serializable;

import javax.servlet.ServletContext;

import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.protocol.http.WebSession;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * セッション。ログインユーザと、ログイン後に戻るページを保持する。
 */
public class AppSession extends WebSession {

	private static final long serialVersionUID = 1L;

	/** ログイン後に戻るページ */
	public Class<? extends Page> returnPageClass;
	/**
	 * Parameters for returnPageClass; the two fields together rebuild the page to return to.
	 */
	public PageParameters returnPageParameters;

	/**
	 * Null means logged out, and isLogin tests only this.
	 */
	private LoginUser loginUser;

	public AppSession(Request request) {
		super(request);
	}

	/**
	 * Works only because AppApplication.newSession creates every session as an AppSession.
	 */
	public static AppSession get() {
		return (AppSession) Session.get();
	}

	public boolean isLogin() {
		return loginUser != null;
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}

	/**
	 * usr.copy fills a fresh LoginUser, so the session keeps its own object and not the Usr passed
	 * in. A null usr throws NullPointerException.
	 */
	public void setLoginUser(Usr usr) {
		LoginUser lu = new LoginUser();
		usr.copy(lu);
		loginUser = lu;
		// dirty() marks the session as changed so Wicket stores it again with the new user.
		dirty();
	}

	public void clearLoginUser() {
		loginUser = null;
		dirty();
	}

	public ServletContext getServletContext() {
		return WebApplication.get().getServletContext();
	}

	/** ログインユーザ */
	public static class LoginUser implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Held in the session, which Wicket serializes, so every field must stay Serializable.
		 */
		private Integer usrid;
		private String loginid;
		private Integer kind;
		private Integer orgid;
		private Integer orgrole;

		public Integer getUsrid() {
			return usrid;
		}

		public void setUsrid(Integer usrid) {
			this.usrid = usrid;
		}

		public String getLoginid() {
			return loginid;
		}

		public void setLoginid(String loginid) {
			this.loginid = loginid;
		}

		public Integer getKind() {
			return kind;
		}

		public void setKind(Integer kind) {
			this.kind = kind;
		}

		public Integer getOrgid() {
			return orgid;
		}

		public void setOrgid(Integer orgid) {
			this.orgid = orgid;
		}

		public Integer getOrgrole() {
			return orgrole;
		}

		public void setOrgrole(Integer orgrole) {
			this.orgrole = orgrole;
		}
	}
}
