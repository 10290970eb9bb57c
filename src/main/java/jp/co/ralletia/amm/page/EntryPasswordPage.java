/*
 * Wicket page where a new applicant sets a password by opening a ticket URL. The constructor
 * checks the "value" parameter and requires exactly one matching ticket that is still in the
 * accepted state and not yet expired. Only when all of these checks pass does it make the form
 * visible. The submit button first validates the two inputs, then hashes the password. It then
 * marks the user as registered, the organisation as fully registered and the ticket as completed.
 * Finally it sets the complete flag, which the label and the visibility overrides read whenever
 * the form is re-rendered.
 */
package jp.co.ralletia.amm.page;

import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Pwtckt;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * 新申込ユーザのパスワード登録ページ
 *
 */
public class EntryPasswordPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	/**
	 * These two fields are bound to the inputs by PropertyModel using their field names, so
	 * renaming either one breaks the binding.
	 */
	public String passwordValue;
	public String password2Value;
	/**
	 * This flag is set only at the end of a successful registration and is read on each render to
	 * switch the message and hide the inputs and the button.
	 */
	private boolean complete = false;

	public EntryPasswordPage(PageParameters param) {

		//======================
		// 初期化
		//======================

		// HOMEのURL
		add(new ExternalLink("lnkTop", ResourceReader.getStringQuick("url.back.top")));

		final FeedbackPanel feedbackMessage = new FeedbackPanel("feedback");
		feedbackMessage.setOutputMarkupId(true);
		add(feedbackMessage);

		Form <Void>form = new Form<Void>("form");
		form.setOutputMarkupId(true);
		add(form);
		// The form is hidden by default, so every early return below leaves only the error shown
		// in the feedback panel.
		form.setVisible(false);

		//======================
		// パラメータチェック
		//======================
		String ticket = param.get("value").toString();

		// The ticket must be 1 to 16 characters long. If it fails, the field-level messages are
		// cleared and replaced by a single generic invalid-URL message.
		validItem(ticket, "パラメータvalue", 1, 16);
		if (this.hasInputError()) {
			// 処理を打ち切り表示。
			AppSession.get().getFeedbackMessages().clear();
			this.error("このＵＲＬは無効です。");
			return;
		}

		// ============================
		// DBチェック
		// ============================
		Pwtckt cnd = new Pwtckt();
		cnd.setTicket(ticket);
		List<Pwtckt> tickets = pwtcktDao.get(cnd);
		// Both zero matches and duplicate matches are treated as an invalid URL.
		if (tickets.size() != 1) {
			this.error("このＵＲＬは無効です。");
			return;
		}

		final Pwtckt dbTicket = tickets.get(0);

		// チケットが受付状態でなければ無効なURLと同一メッセージ。
		if (!dbTicket.getStatus().equals(Pwtckt.STATUS_受付中)) {
			this.error("このＵＲＬは無効です。");
			return;
		}

		// チケットが有効期限を超えていたら無効。
		if (dbTicket.getTicketdate() < AppUtils.createNowLong()) {
			this.error("このＵＲＬは期限切れです。もう一度手続きを行ってください。");

			dbTicket.setStatus(Pwtckt.STATUS_有効期限切れ);
			pwtcktDao.update(dbTicket, AppDef.USERID_NONE);
			return;
		}

		form.setVisible(true);

		//==========================
		// 画面
		//==========================
		Model<String> resultMessageModel = new Model<String>() {
			// The message is evaluated at render time, so the Ajax re-render after completion
			// shows the completion text.
			public String getObject() {
				String msg = "パスワードを登録してください。<br />パスワードは8文字以上、16文字以内で入力してください。";
				if (complete) {
					msg = "パスワードの登録が完了しました。";
				}
				return msg;
			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		// Escaping is turned off so that the <br /> in the fixed message renders as a line break.
		resutlMessage.setEscapeModelStrings(false);
		form.add(resutlMessage);


		// パスワード
		PasswordTextField password = new PasswordTextField("password", new PropertyModel<String>(this, "passwordValue")) {
			@Override
			public boolean isVisible() {
				if (complete) {
					return false;
				}
				return true;
			}
		};
		form.add(password);

		// 確認用パスワード
		PasswordTextField password2 = new PasswordTextField("password2", new PropertyModel<String>(this, "password2Value")) {
			@Override
			public boolean isVisible() {
				if (complete) {
					return false;
				}
				return true;
			}
		};
		form.add(password2);

		// 登録ボタン
		Button btnSubmit = new ConfirmAjaxButton("btnSubmit") {

			@Override
			protected String getConfirmMessage() {
				return "パスワードを登録します。";
			}

			@Override
			boolean executeBefore() {

				//================
				// 入力チェック
				//================

				passwordValue = AppStringUtils.trim(passwordValue);
				password2Value = AppStringUtils.trim(password2Value);

				// Both passwords must be 8 to 16 ASCII characters after trimming.
				validItemAscii(passwordValue, "パスワード", 8, 16);
				validItemAscii(password2Value, "パスワード確認用", 8, 16);

				if (!passwordValue.equals(password2Value)) {
					this.error("入力されたパスワードが一致しません。");
				}

				if (hasInputError()) {
					return false;
				}

				return true;
			}

			@Override
			void executeAfter(AjaxRequestTarget target) {

				//==========================
				// 登録
				//==========================
				Usr usr = usrDao.getByUsrid(dbTicket.getUsrid());
				if (usr == null) {
					this.error("（ユーザ情報が登録されていません。）");
					return;
				}
				if (Usr.STATUS_退会 == usr.getStatus()) {
					this.error("（ユーザ情報が取り消されています。）");
					return;
				}

				// パスワードハッシュ計算
				String pwhash = CalcHash.passwordHash(passwordValue, usr.getLoginid());
				usr.setPwhash(pwhash);
				usr.setModpwdate(AppUtils.createNowLong());
				usr.setJoindate(AppUtils.createNowLong());
				usr.setStatus(Usr.STATUS_登録済み);

				usrDao.update(usr, AppDef.USERID_NONE);

				// 組織有効
				Org org = orgDao.getByOrgid(usr.getOrgid());
				if (org == null) {
					this.error("（組織情報が登録されていません。）");
					return;
				}
				org.setStatus(Org.STATUS_本登録済み);
				org.setJoindate(AppUtils.createNowLong());
				orgDao.update(org, AppDef.USERID_NONE);

				// チケット状態を完了に、完了日時を更新
				dbTicket.setStatus(Pwtckt.STATUS_完了);
				dbTicket.setCompletedate(AppUtils.createNowLong());
				pwtcktDao.update(dbTicket, AppDef.USERID_NONE);

				// The flag is set before the form is added to the Ajax target, so the re-render
				// hides the inputs and shows the completion message.
				complete = true;
				target.add(form);
			}

			@Override
			public boolean isVisible() {
				if (complete) {
					return false;
				}
				return true;
			}

		};
		form.add(btnSubmit);

	}

}
