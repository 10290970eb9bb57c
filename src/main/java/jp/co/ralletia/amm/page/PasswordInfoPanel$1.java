package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.markup.html.basic.Label;

class passwordInfo_CssClassModel extends Label {
	private final Usr usr;
	passwordInfo_CssClassModel(String id, String label, Usr usr) {
		super(id, label);
		this.usr = usr;
	}

	/**
	 * Shown only to kind 3 users whose stored hash still equals the initial password hashed with
	 * their login id.
	 */
	@Override
	public boolean isVisible() {
		if (usr.getKind() == 3) {
			// 初期パスワードのままなら表示
			String defaultPasshash = "";
			defaultPasshash = CalcHash.passowrdHash("testtest", usr.getLoginid());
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
