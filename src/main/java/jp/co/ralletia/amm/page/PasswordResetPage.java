/*
 * Lets a user request a password-reset mail by entering their registered address, which is looked
 * up as the login id. The submit handler validates the address, rejects withdrawn, login-stopped
 * or out-of-period accounts, then creates a reset ticket and mails a registration link carrying
 * the value returned for it. The complete field is the shared state: the result message and the
 * submit button both read it, so a successful send switches the text and hides the button.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppSendMail;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * 「パスワードリセット」画面
 * ログインページからパスワードをリセットしたい場合に経由することを想定した画面
 */
public class PasswordResetPage extends CommonFrameA  {
	private static final long serialVersionUID = 1L;
	/** メールアドレス */
	public String mailValue;
	/**
	 * Kept on the page instance, so it survives between requests of the same page; only a
	 * successful mail send sets it.
	 */
	private boolean complete = false;
	/**
	 * コンストラクタ
	 */
	@SuppressWarnings({ "serial", "rawtypes" })
	public PasswordResetPage() {
		// システムトップへ戻るリンク
		ExternalLink lnkTop = new ExternalLink("lnkTop",
				ResourceReader.getStringQuick("url.back.top"));
		add(lnkTop);
		// フィードバック
		FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		add(feedbackPanel);
		Form<Void> form = new Form<Void>("form");
		add(form);
		/**
		 * 完了メッセージ
		 */
		Model<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {
				if (complete) {
					return "パスワード再設定用のメールを送りました。ご確認ください。";
				}
				return "登録したメールアドレスを入力してください。<br />" +
						"入力されたメールアドレス宛てにメールをお送りします。<br />" +
						"メール内のリンクからパスワードを再設定してください。<br />";
			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		// Escaping is off so the br tags break lines; the model returns only fixed literal text.
		resutlMessage.setEscapeModelStrings(false);
		form.add(resutlMessage);
		/**
		 * メールアドレス
		 */
		TextField<String> mail = new TextField<String>("mail",
				new PropertyModel<String>(this, "mailValue"));
		form.add(mail);
		/**
		 * 登録ボタン
		 */
		Button btnSubmit = new Button("btnSubmit") {
			@Override
			public void onSubmit() {
				// 前後の半角スペースを削除する
				mailValue = AppStringUtils.trimHalf(mailValue);
				// 入力値の検査
				validItemMail(mailValue, "メールアドレス");
				if (hasInputError()) {
					return; }

				Usr usr = usrDao.getByLoginid(mailValue);
				if (usr == null) {
					error("このメールアドレスは登録されていません。");
				}
				// error() does not stop execution, so this return is what keeps a null usr from
				// reaching getStatus below.
				if (hasInputError()) {
					return;}

				// The status, login-stop and org checks all add errors before the single hasInputError
				// check below, so several messages can appear at once.
				if(usr.getStatus() == Usr.STATUS_退会) {
					error("退会しています。");
				}
				
				if(usr.isログイン停止()) {
					error("ログイン停止中です。");
				}

				// 団体から設定に必要な情報を取得
				Integer orgId = usr.getOrgid();
				Org org = orgDao.getByOrgid(orgId);
				if (org == null) {
					AppLogger.error(usr.getLoginid() + "に組織情報が紐づいていません。");
					error("エラーが発生しました。");
				}
				// The null guard is needed because a missing organisation only records an error
				// and carries on.
				if (org != null && !org.is利用可能期間内()) {
					error("利用可能期間外です。");
				}

				if (hasInputError()) {
					return;
				}

				// パスワードリセットを実行
				String random = passwordTicketManager.executeパスワードリセット(usr.getUsrid());
				// メール送信用クラス
				AppSendMail.MailSetting setting = new AppSendMail.MailSetting();
				setting.setTemplate(ResourceReader.getText("message/mail.resetpw"));
				setting.setMailTo(mailValue);
				// パスワード登録画面のURL取得
				String パスワード登録画面のURL = ResourceReader.getStringQuick("urlroot")
						+ "entrypassword?value=" + random;
				setting.replace("パスワード登録画面のURL", パスワード登録画面のURL);
				// メール送信処理
				boolean sendmailrsult = AppSendMail.send(setting);
				if (!sendmailrsult) {
					error("メールの送信に失敗しました。");
				}
				// デバッグ時
				if (AppLogger.isDebug()) {
					// Placed before the failure return, so in debug mode the link is shown even
					// when the mail could not be sent.
					addDebugUrl(パスワード登録画面のURL);
				}
				// 送信に失敗した場合は完了扱いにしない
				if (!sendmailrsult) {
					return;
				}
				// Switches the message to the sent text and hides the button; the mail field has
				// no visibility override and stays shown.
				complete = true;
			}

			@Override
            public boolean isVisible() {
                if ( complete ) return false; // 処理完了後は入力エリアは非表示にする
                return true;
            }
		};
		form.add(btnSubmit);
	}
}
