/*
 * A user record holding login identity, organization membership, status and timestamp fields, with
 * helpers for display labels, account creation and withdrawal. The nested comparator orders users
 * by last login time, and copy pushes the identity and role fields into a session login user. The
 * operations-administrator factory fills in the role, kind and status, then hashes the initial
 * password with the login id. The display getters turn codes into labels, format timestamps and
 * shorten long text.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;

import org.apache.commons.lang.StringUtils;

public class Usr extends AppDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer usrid;

	private String loginid;

	private String name;

	private Integer kind;

	private Integer orgid;

	private Integer orgrole;

	/**
	 * Holds AppDef.TRUE or AppDef.FALSE; isログイン停止 reads it and the factory sets it to FALSE.
	 */
	private Integer stoplogin;
	private Integer fromdate;
	private Integer todate;

	private String pwhash;

	private String cres;
	private Long cresdate;

	private Long joindate;

	private Long lastlogintrydate;

	private Integer loginerrorcount;

	private Long lastlogindate;
	private Long modpwdate;
	private Long leavedate;

	private Integer status;

	/**
	 * Orders users by last login timestamp, treating a null user or null timestamp as 0, so users
	 * who never logged in come first ascending and last descending. Example: 100 against 200 gives
	 * a negative result ascending; with desc set the sign flips, so 200 sorts first.
	 */
	public static class LastlogindateComparator implements Comparator<Usr> {
		private boolean desc = false;

		public LastlogindateComparator(boolean desc) {
			super();
			this.desc = desc;
		}

		@Override
		public int compare(Usr o1, Usr o2) {
			int reverse = 1;
			if (this.desc) {
				reverse = -1;
			}
			Long n1 = 0L;
			Long n2 = 0L;
			if (o1 != null && o1.getLastlogindate() != null) {
				n1 = o1.getLastlogindate();
			}
			if (o2 != null && o2.getLastlogindate() != null) {
				n2 = o2.getLastlogindate();
			}
			return Long.compare(n1, n2) * reverse;
		}

	}

	// getter/setter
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Integer getStoplogin() {
		return stoplogin;
	}

	public void setStoplogin(Integer stoplogin) {
		this.stoplogin = stoplogin;
	}

	public Integer getFromdate() {
		return fromdate;
	}

	public void setFromdate(Integer fromdate) {
		this.fromdate = fromdate;
	}

	public Integer getTodate() {
		return todate;
	}

	public void setTodate(Integer todate) {
		this.todate = todate;
	}

	public String getPwhash() {
		return pwhash;
	}

	public void setPwhash(String pwhash) {
		this.pwhash = pwhash;
	}

	public String getCres() {
		return cres;
	}

	public void setCres(String cres) {
		this.cres = cres;
	}

	public Long getCresdate() {
		return cresdate;
	}

	public void setCresdate(Long cresdate) {
		this.cresdate = cresdate;
	}

	public Long getJoindate() {
		return joindate;
	}

	public void setJoindate(Long joindate) {
		this.joindate = joindate;
	}

	public Long getLastlogintrydate() {
		return lastlogintrydate;
	}

	public void setLastlogintrydate(Long lastlogintrydate) {
		this.lastlogintrydate = lastlogintrydate;
	}

	public Integer getLoginerrorcount() {
		return loginerrorcount;
	}

	public void setLoginerrorcount(Integer loginerrorcount) {
		this.loginerrorcount = loginerrorcount;
	}

	public Long getLastlogindate() {
		return lastlogindate;
	}

	public void setLastlogindate(Long lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	public Long getModpwdate() {
		return modpwdate;
	}

	public void setModpwdate(Long modpwdate) {
		this.modpwdate = modpwdate;
	}

	public Long getLeavedate() {
		return leavedate;
	}

	public void setLeavedate(Long leavedate) {
		this.leavedate = leavedate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}


	private Long requestlogoutdate;


	public Long getRequestlogoutdate() {
		return requestlogoutdate;
	}

	public void setRequestlogoutdate(Long requestlogoutdate) {
		this.requestlogoutdate = requestlogoutdate;
	}



	/**
	 * Copies only id, login id, kind, org id and org role into the session user; name, status and
	 * dates are not carried over.
	 */
	public void copy(AppSession.LoginUser loginUser) {
		loginUser.setUsrid(this.getUsrid());
		loginUser.setLoginid(this.getLoginid());
		loginUser.setKind(this.getKind());
		loginUser.setOrgid(this.getOrgid());
		loginUser.setOrgrole(this.getOrgrole());
	}

	/**
	 * Passing true makes the factory replace the null login id and name with the fixed
	 * representative values.
	 */
	public static Usr create運営管理者代表(Org org運営管理) {
		return create運営管理者(org運営管理,null,null,true);
	}
	/**
	 * When is管理者代表 is true, the given loginid and name are overwritten and the role becomes
	 * ROLE_管理者; otherwise the caller's values are kept with ROLE_通常会員. Kind is always KIND_運営管理者,
	 * and the org id comes from the given org, which must not be null.
	 */
	public static Usr create運営管理者(Org org運営管理,String loginid,String name,boolean is管理者代表) {
		int role;
		if(is管理者代表) {
			role = ROLE_管理者;
			loginid = "admin";// 管理者代表
			name = "運営管理者";// 管理者名
		}else {
			role = ROLE_通常会員;
		}

		Usr usr運営管理者 = new Usr();
		usr運営管理者.setLoginid(loginid);
		usr運営管理者.setName(name);
		usr運営管理者.setKind(Usr.KIND_運営管理者);
		usr運営管理者.setOrgrole(role);
		usr運営管理者.setOrgid(org運営管理.getOrgid());

		usr運営管理者.setStatus(Usr.STATUS_登録済み);
		usr運営管理者.setStoplogin(AppDef.FALSE);
		// The hash is computed with the login id, so it has to run after setLoginid; a later login
		// id change leaves a hash made from the old id.
		String pwhash = CalcHash.passwordHash(管理者初期パスワード, usr運営管理者.getLoginid());
		usr運営管理者.setPwhash(pwhash);
		usr運営管理者.setModpwdate(AppUtils.createNowLong());

		return usr運営管理者;
	}


	public static final String 管理者初期パスワード = "testtest";
	public static final int KIND_機関会員 = 1;
	public static final int KIND_機関管理者 = 2;
	public static final int KIND_運営管理者 = 3;
	public static final Integer ROLE_管理者 = 1;
	public static final Integer ROLE_通常会員 = 9;
	public static final int STATUS_仮登録 = 0;
	public static final int STATUS_登録済み = 1;
	public static final int STATUS_退会 = 2;
	/**
	 * Unknown codes fall through to the number as text, for example 5 gives "5".
	 */
	public String getStatus_Disp() {
		switch(status) {
			case STATUS_仮登録:
				return "仮登録";
			case STATUS_登録済み:
				return "登録済み";
			case STATUS_退会:
				return "退会";
			default:
		}
		return String.valueOf(status);

	}
	/**
	 * Same mapping scheme as status: a known kind gives its label, anything else its number as
	 * text.
	 */
	public String getKind_Disp() {
		switch(kind) {
			case KIND_機関会員:
				return "機関会員";
			case KIND_機関管理者:
				return "機関管理者";
			case KIND_運営管理者:
				return "運営管理者";
			default:
		}
		return String.valueOf(kind);

	}

	/**
	 * Shows 未ログイン when AppUtils.toDate returns null; if conversion or formatting throws, the error
	 * is logged and the raw number is shown, or an empty string when the timestamp is null.
	 */
	public String getLastlogindate_Disp() {
		String lastlogin;
		try {
			// SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one
			// across requests.
			DateFormat DF = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date d = AppUtils.toDate(getLastlogindate());
			if(d == null) {
				lastlogin = "未ログイン";
			}else {
				lastlogin = DF.format(d);
			}
		}catch(Exception e) {
			AppLogger.error(e);
			if(getLastlogindate() != null) {
				lastlogin = String.valueOf(getLastlogindate());
			}else {
				lastlogin = "";
			}
		}
		return lastlogin;
	}

	/**
	 * Calling equals on the constant makes a null orgrole give false instead of throwing.
	 */
	public boolean isAdmin() {
		return ROLE_管理者.equals(getOrgrole());
	}

	/**
	 * Only a value equal to AppDef.TRUE stops login; null or any other value allows it.
	 */
	public boolean isログイン停止() {
		if(this.stoplogin != null && this.stoplogin.equals(AppDef.TRUE)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the leave date to now and the status to withdrawn, leaving stoplogin unchanged.
	 */
	public void 退会処理() {
		this.setLeavedate(AppUtils.createNowLong());
		this.setStatus(Usr.STATUS_退会);
	}

	/**
	 * Text over 100 characters becomes its first 97 plus "..."; commons-lang returns null for
	 * null.
	 */
	public String getName_Disp() {
		return StringUtils.abbreviate(getName(), 100);
	}


	/**
	 * Login ids over 30 characters become their first 27 plus "...".
	 */
	public String getLoginid_Disp() {
		return StringUtils.abbreviate(getLoginid(), 30);
	}

}
