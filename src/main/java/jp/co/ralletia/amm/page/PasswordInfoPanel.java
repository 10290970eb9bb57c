/*
 * Shows a system administrator the password-registration ticket of a given user and warns when an
 * operations-administrator account still has its initial password. The four-argument constructor
 * hides the whole panel for non-administrators or a null user. Otherwise it fetches the user's
 * ticket through the injected manager and builds the registration URL, the formatted expiry and an
 * expired flag. The expired flag and the caller's flag decide whether the ticket block and its
 * expiry message appear.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.PasswordTicketManager;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.spring.injection.annot.SpringBean;

/**
 * パスワード情報の表示パネル。
 *
 */
public class PasswordInfoPanel extends Panel {
	private static final long serialVersionUID = 1L;
	/**
	 * Filled by Wicket's Spring bean injection and read inside the constructor, so it must be set
	 * before the ticket lookup runs.
	 */
	@SpringBean(name = "passwordTicketManager")
	protected PasswordTicketManager passwordTicketManager;

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param usr ログインユーザ
	 * @param isSystemAdmin システム管理者 / 権限がない場合は表示しない
	 */
	public PasswordInfoPanel(String id, Usr usr, boolean isSystemAdmin) {
		this(id, usr, isSystemAdmin, false);
	}
	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param usr ログインユーザ
	 * @param isSystemAdmin システム管理者 / 権限がない場合は表示しない
	 * @param 有効期限を超過している場合も表示する　true:期限切れのケースも表示 / false:期限切れの場合は非表示
	 */
	
	public PasswordInfoPanel(String id, Usr usr, boolean isSystemAdmin, boolean 有効期限を超過している場合も表示する) {
		super(id);
		// システム管理者のみ表示する
		if(!isSystemAdmin) {
			setVisible(false);
			return;
		}
		// ログインユーザが存在しない場合は表示しない。
		if(usr == null) {
			setVisible(false);
			return;
		}
		Pwtckt pwtckt = passwordTicketManager.getユーザに紐づくチケット(usr.getUsrid());
		
		// 未作成の場合は空リンクにする
		String パスワード登録用のURL = "";
		if (pwtckt != null) { 
			パスワード登録用のURL = ResourceReader.getStringQuick("urlroot") + "entrypassword?value=" + pwtckt.getTicket();
		}
		// 未設定の場合は、未設定
		String 有効期限 = "yyyy/MM/dd HH:mm:ss";
		if (pwtckt != null) { 
			有効期限 = AppUtils.toStrYyyyMMdd_HHmmss(pwtckt.getTicketdate());
		}
		// 有効期限の判定
		Long now = AppUtils.createNowLong();
		boolean is有効期限を超過している = false;
		if(pwtckt != null) {
			// A ticket dated earlier than the current time counts as expired; with no ticket the
			// flag stays false.
			is有効期限を超過している = pwtckt.getTicketdate() < now;
		}
		WebMarkupContainer pwtcktInfo = new WebMarkupContainer("pwtcktInfo");
		add(pwtcktInfo);
		// With the flag true an expired ticket stays shown along with its message; with false the
		// whole block hides, so the child message never renders.
		if(有効期限を超過している場合も表示する) {
			pwtcktInfo.setVisible(pwtckt != null);
		}else {
			pwtcktInfo.setVisible(pwtckt != null && !is有効期限を超過している);
		}
		
		Label url = new Label("url", パスワード登録用のURL);
		pwtcktInfo.add(url);
		Label pwtcktLabel = new Label("pwtckt", 有効期限);
		pwtcktInfo.add(pwtcktLabel);
		// 有効期限が切れていたらメッセージとして表示
		Label msg = new Label("msg", "有効期限が切れています。");
		msg.setVisible(is有効期限を超過している);
		pwtcktInfo.add(msg);
		
		// Visibility is worked out at each render: only for the operations-administrator kind, by
		// comparing the stored hash with the hash of the initial password and login id; usr is
		// non-null here because of the earlier check.
		Label adminInfo = new Label("adminInfo", "この管理者のパスワードは初期値のままです。") {
			@Override
			public boolean isVisible() {
				if (usr.getKind() == Usr.KIND_運営管理者) {
					String defaultPasshash = CalcHash.passwordHash(
							Usr.管理者初期パスワード, usr.getLoginid());
					if (usr.getPwhash().equals(defaultPasshash)) {
						return true;
					}
					return false;
				}
				return false;
			}
		};
		// 管理者のパスワードは初期値のままかどうか確認
		// 初期値のままの場合はメッセージをだす

		add(adminInfo);
	}

	/**
	 * Holds the same initial-password visibility test as the anonymous label above, with the user
	 * passed in through its constructor.
	 */
	static class InitialPasswordLabel extends Label {
		private final Usr usr;
		InitialPasswordLabel(String id, String label, Usr usr) {
			super(id, label);
			this.usr = usr;
		}

		@Override
		public boolean isVisible() {
			if (usr.getKind() == Usr.KIND_運営管理者) {
				// 初期パスワードのままなら表示
				String defaultPasshash = CalcHash.passwordHash(Usr.管理者初期パスワード, usr.getLoginid());
				if (usr.getPwhash().equals(defaultPasshash)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
