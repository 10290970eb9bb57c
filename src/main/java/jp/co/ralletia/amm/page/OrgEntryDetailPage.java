/*
 * Shows one organization registration application to an operations administrator and lets them
 * approve or reject it, or resend the approval mail once it is approved. The constructor checks
 * the login and the orgid parameter, loads the organization, and only then makes the form visible.
 * Approval marks the organization approved, adds its representative user, issues a password ticket
 * and mails a registration link. Rejection stores the trimmed note as the reason and mails it. The
 * flags completeA, completeR and complete, together with the organization's status, decide which
 * buttons and messages appear when the form is re-rendered by Ajax.
 */
package jp.co.ralletia.amm.page;

import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppSendMail;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class OrgEntryDetailPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bound by the name "noteValue" through a PropertyModel, so renaming the field breaks the text
	 * area; the reject button trims it and saves it as the organization note.
	 */
	public String noteValue;
	
	@Override
	public boolean validateLogin() {
		// Only a logged-in user whose kind is 運営管理者 may open this page.
		return AppSession.get().isLogin()
				&& AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)
				;
	}

	/**
	 * completeA is set after approving and completeR after rejecting; complete is set when the
	 * loaded status is already final. Any of the three hides both decision buttons, and completeA
	 * or completeR picks the result message.
	 */
	boolean completeA = false;
	boolean completeR = false;
	boolean complete = false;
	
	public OrgEntryDetailPage(PageParameters pageParams) {
		super();
		
		// 戻るリンク
		createCommonBackLinks();
		createBackLink(OrgEntryListPage.class, "申請一覧");

		// フィードバック
		createFeedbackPanel();

		// 表示内容指定
		Form<Void> form = new Form<Void>("form");
		form.setOutputMarkupId(true);
		add(form);

		// パラメータ検査の前にアクセス禁止にする
		form.setVisible(false);
		
		// ログイン情報からユーザID取得
		AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		if(loginUser==null) {
			error("ログイン情報が取得できません。");
			return;
		}
		final Integer loginUserId = loginUser.getUsrid();

		// パラメータ検査
		String orgidParam = pageParams.get("orgid").toString();
		// validItemNum records an error instead of throwing, so hasInputError gates parseInt;
		// input such as "abc" or "0" returns before parsing.
		validItemNum(orgidParam, "パラメータorgid", 1, Integer.MAX_VALUE);
		if(hasInputError()) return;
		final Integer orgid = Integer.parseInt(orgidParam);
		
		Org cond = new Org();
		cond.setOrgid(orgid);
		final List<Org> orgs = orgDao.get(cond);
		// Zero or several matches both count as invalid; returning here keeps orgs.get(0) from
		// running on an empty list.
		if(orgs.size()!=1) {
			error("パラメータorgidが不正です。");
		}
		if(hasInputError()) return;
		
		// パラメータ検査組了、アクセス許可
		form.setVisible(true);
		
		
		// 組織情報
		final Org org = orgs.get(0);
		
		// A status of 未処理 matches none of these checks, so complete stays false and the approve
		// and reject buttons are shown.
		if(org.getStatus().equals(Org.STATUS_承認済み)) {
			error("すでに承認されています。");
			complete = true;
		}
		if(org.getStatus().equals(Org.STATUS_本登録済み)) {
			error("すでに登録が完了しています。");
			complete = true;
		}
		if(org.getStatus().equals(Org.STATUS_拒否済み)) {
			error("すでに拒否されています。");
			complete = true;
		}

		// 結果表示メッセージ
		@SuppressWarnings({ "serial" })
		Model<String> resultMessageModel = new Model<String>(){
			@Override
			public String getObject() {
				if(OrgEntryDetailPage.this.completeA) {
					return "承認しました。連絡先メールアドレスへ申請内容承認メールを送りました。";
				}
				else if(OrgEntryDetailPage.this.completeR) {
					return "拒否しました。連絡先メールアドレスへ申請内容拒否メールを送りました。";
				}
				else {
					return "";
				}
			}};
			
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		form.add(resutlMessage);
		
		// 組織情報
		form.add(new Label("kind", Model.of(org.getKind_Disp())));
		Label name = new Label("name", Model.of(org.getName())) {
			@Override
			public boolean isVisible() {
				// Personal organizations have no separate name, so the row is hidden, and
				// thAdminname switches its header to 氏名 for the same case.
				if(org.isPersonalOrg()) return false;
				return true;
			}
		};
		form.add(name);
		form.add(new Label("adminname", Model.of(org.getAdminname())));
		form.add(new Label("adminnamekana", Model.of(org.getAdminnamekana())));
		form.add(new Label("postnum", Model.of(org.getPostnum_Disp())));
		form.add(new Label("address", Model.of(org.getAddress())));
		form.add(new Label("telnum", Model.of(org.getTelnum())));
		form.add(new Label("mail", Model.of(org.getMail())));

		// 備考
		noteValue = org.getNote();
		TextArea<String> note = new TextArea<String>("note", new PropertyModel<String>(this, "noteValue"));
		form.add(note);
		
		Label thAdminname = new Label("thAdminname", new Model<String>() {
			@Override
			public String getObject() {
				if(org.isPersonalOrg()) {
					return "氏名";
				}
				else {
					return "担当者";
				}
			}});
		form.add(thAdminname);
		
		// 承認ボタン
		Button btnSubmitA = new ConfirmAjaxButton("btnSubmitA") {
			@Override
			String getConfirmMessage() {
				return "承認します";
			}

			@Override
			boolean executeBefore() {
				// メールアドレスの重複確認
				if(mailAddressCheck.existWithoutOrg(org.getMail())) {
					error("このメールアドレスは既に使用されています。");
				}
				if(hasInputError()) return false;

				return true;
			}
			
			@Override
			void executeAfter(AjaxRequestTarget target) {
				// 別の画面で承認・拒否済みなら何もしない
				if(処理済み(orgid)) {
					error("すでに処理されています。");
					return;
				}
				// 組織ステータス更新
				org.setStatus(Org.STATUS_承認済み);
				org.setApprovaldate(AppUtils.createNowLong());
				orgDao.update(org, loginUserId);
				
				// 代表者ユーザ追加
				Usr usr = new Usr();
				// The representative logs in with the contact mail address and starts as a
				// provisional (仮登録) organization administrator with no login errors.
				usr.setLoginid(org.getMail());
				usr.setName(org.getAdminname());
				usr.setKind(Usr.KIND_機関管理者);
				usr.setOrgid(org.getOrgid());
				usr.setOrgrole(Usr.ROLE_管理者);
				usr.setStoplogin(AppDef.FALSE);
				usr.setStatus(Usr.STATUS_仮登録);
				usr.setLoginerrorcount(0);
				usrDao.add(usr, loginUserId);
				
				// パスワード受付 レコード追加
				String uuid = passwordTicketManager.execute新規パスワード発行(usr.getUsrid());
				
				// メール送信
				AppSendMail.MailSetting mailSetting = new AppSendMail.MailSetting();
				mailSetting.setTemplate(ResourceReader.getText("message/mail.org.approval"));
				mailSetting.setMailTo(org.getMail());
				mailSetting.replace("機関名称", org.getName());
				mailSetting.replace("申請者氏名", org.getAdminname());
				// The link is urlroot followed by "entrypassword?value=" and the ticket uuid; in
				// debug mode it is also shown on the page.
				String uri = ResourceReader.getStringQuick("urlroot")+"entrypassword?value="+uuid;
				mailSetting.replace("本登録URL", uri);

				boolean sendmailrsult = AppSendMail.send(mailSetting);
				// A mail failure only adds an error: the status change and the new user stay
				// saved, and completeA is still set.
				if(!sendmailrsult) {
					error("メールの送信に失敗しました。");
				}
				if(AppLogger.isDebug()) {
					addDebugUrl(uri);
				}

				// ステータス制御
				completeA = true;

				// ボタンのステータス反映
				target.add(form);
			}

			@Override
			public boolean isVisible() {
				if(completeA || completeR || complete) return false;
				return true;
			}

		};
		form.add(btnSubmitA);

		// 拒否ボタン
		Button btnSubmitR = new ConfirmAjaxButton("btnSubmitR") {
			@Override
			String getConfirmMessage() {
				return "拒否します";
			}

			@Override
			boolean executeBefore() {
				// 入力チェック
				noteValue = AppStringUtils.trim(noteValue);
				validItem(noteValue, "拒否理由", 1, 5000);
				if(hasInputError()) return false;

				return true;
			}
			
			@Override
			void executeAfter(AjaxRequestTarget target) {
				// 別の画面で承認・拒否済みなら何もしない
				if(処理済み(orgid)) {
					error("すでに処理されています。");
					return;
				}
				// 組織ステータス更新
				org.setStatus(Org.STATUS_拒否済み);
				org.setRejectdate(AppUtils.createNowLong());
				// The same trimmed text is stored as the note and sent as 否認理由 in the mail.
				org.setNote(noteValue);
				orgDao.update(org, loginUserId);

				// メール送信
				AppSendMail.MailSetting mailSetting = new AppSendMail.MailSetting();
				mailSetting.setTemplate(ResourceReader.getText("message/mail.org.reject"));
				mailSetting.setMailTo(org.getMail());
				mailSetting.replace("機関名称", org.getName());
				mailSetting.replace("申請者氏名", org.getAdminname());
				mailSetting.replace("否認理由", noteValue);
				boolean sendmailrsult = AppSendMail.send(mailSetting);
				if(!sendmailrsult) {
					error("メールの送信に失敗しました。");
				}

				// ステータス制御
				completeR = true;

				// ボタンのステータス反映
				target.add(form);

			}

			@Override
			public boolean isVisible() {
				if(completeA || completeR || complete) return false;
				return true;
			}

		};
		form.add(btnSubmitR);
		
		WebMarkupContainer cntStatus1 = new WebMarkupContainer("cntStatus1") {
			@Override
			public boolean isVisible() {
				// ステータスが承認済みの時のみ承認メール再送信ボタンを表示する
				return org.getStatus().equals(Org.STATUS_承認済み);
			}
		};
		cntStatus1.setOutputMarkupId(true);
		cntStatus1.setOutputMarkupPlaceholderTag(true);
		form.add(cntStatus1);
		
		ConfirmAjaxButton btnSubmitStatus1 = new ConfirmAjaxButton("btnSubmitStatus1") {
			@Override
			String getConfirmMessage() {
				return "承認メールを再送します。";
			}
			@Override
			boolean executeBefore() {
				return true;
			}

			@Override
			void executeAfter(AjaxRequestTarget target) {
				// 該当組織の代表者を取得
				Usr usrPreAdmin = 組織の代表者(org);

				// パスワード受付 レコード追加 or 更新
				String uuid = passwordTicketManager.execute新規パスワード発行(usrPreAdmin.getUsrid());
				
				// メール送信
				AppSendMail.MailSetting mailSetting = new AppSendMail.MailSetting();
				mailSetting.setTemplate(ResourceReader.getText("message/mail.org.approval"));
				mailSetting.setMailTo(org.getMail());
				mailSetting.replace("機関名称", org.getName());
				mailSetting.replace("申請者氏名", org.getAdminname());
				String uri = ResourceReader.getStringQuick("urlroot")+"entrypassword?value="+uuid;
				mailSetting.replace("本登録URL", uri);
				boolean sendmailrsult = AppSendMail.send(mailSetting);
				if(!sendmailrsult) {
					error("メールの送信に失敗しました。");
				}
				if(AppLogger.isDebug()) {
					addDebugUrl(uri);
				}

				// 完了メッセージ
				info("パスワード受付の有効期限を更新して、メールを再送しました。");

				// ボタンのステータス反映
				target.add(form);
			}

			@Override
			public boolean isVisible() {
				// ステータスが承認済みの時のみ承認メール再送信ボタンを表示する
				return org.getStatus().equals(Org.STATUS_承認済み);
			}

		};
		btnSubmitStatus1.setOutputMarkupPlaceholderTag(true);
		cntStatus1.add(btnSubmitStatus1);
		
		// フィードバック
		FeedbackPanel fb2 = new FeedbackPanel("feedback");
		fb2.setOutputMarkupPlaceholderTag(true);
		cntStatus1.add(fb2);
		
		// パスワード情報
		Usr usr = 組織の代表者(org);
		PasswordInfoPanel passwordInfoPanel = new PasswordInfoPanel("PasswordInfoPanel", usr, isSystemAdmin(), true);
		form.add(passwordInfoPanel);
	}
	
	/**
	 * True when the stored application is no longer 未処理 (decided on another page) or is gone.
	 */
	final boolean 処理済み(Integer orgid) {
		Org current = orgDao.getByOrgid(orgid);
		// A missing record counts as already processed, as does any status other than 未処理.
		return current == null || !current.getStatus().equals(Org.STATUS_未処理);
	}

	final Usr 組織の代表者(Org org) {
		// 該当組織の代表者を取得
		Usr usrPreAdminCnd = new Usr();
		// The administrator kind depends on the organization kind; the search also requires the
		// organization id and the 管理者 role, and the first match is returned, or null when there is
		// none.
		if(Org.KIND_運営管理 == org.getKind()) {
			usrPreAdminCnd.setKind(Usr.KIND_運営管理者);
		}
		else {
			usrPreAdminCnd.setKind(Usr.KIND_機関管理者);
		}
		usrPreAdminCnd.setOrgid(org.getOrgid());
		usrPreAdminCnd.setOrgrole(Usr.ROLE_管理者);
		List<Usr> usrs = usrDao.get(usrPreAdminCnd);
		if(usrs.isEmpty()) {
			return null;
		}
		Usr usrPreAdmin = usrs.get(0);
		return usrPreAdmin;
	}
}
