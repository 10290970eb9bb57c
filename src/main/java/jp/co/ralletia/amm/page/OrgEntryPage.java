/*
 * Runs a two-step membership application page, and only when the enable.orgentry setting is on. In
 * the first step the user picks a member kind; btnSubmitKind sets completeKind, which hides
 * tableKind and shows tableMain. The text fields write into the page's public fields through
 * PropertyModel. The confirming btnSubmit trims and validates them in executeBefore, then
 * executeAfter stores an Org record through orgDao and mails a notice that links to the
 * application. Setting complete hides the remaining buttons and the back link, and cancel or back
 * starts over on a new page instance.
 */
package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppSendMail;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * 会員登録画面
 *
 */
public class OrgEntryPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;

	// フォームに入力したパラメータ
	public String kindValue;
	/**
	 * PropertyModel finds these fields by their names as strings, so renaming one breaks its text
	 * field binding; kindValue and agreeValue are instead copied from their own models when the
	 * form is submitted.
	 */
	public String nameValue;
	public String adminnameValue;
	public String adminnamekanaValue;
	public String postnumValue;
	public String addressValue;
	public String telnumValue;
	public String mailValue;
	public String mail2Value;
	public boolean agreeValue;

	/**
	 * completeKind moves the page from kind selection to the main form, and complete marks the
	 * application as stored; both are plain page state that a new page instance resets.
	 */
	private boolean completeKind = false;
	private boolean complete = false;

	public OrgEntryPage(PageParameters params) {
		// 表トップへのリンク
		add(new ExternalLink("lnkTop", ResourceReader.getStringQuick("url.back.top")));

		FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		feedbackPanel.setOutputMarkupId(true);
		add(feedbackPanel);

		Form<Void> form = new Form<Void>("form");
		form.setOutputMarkupId(true);
		add(form);


		// When the feature is off, the form is hidden and the constructor returns before any other
		// component is built, so only the link and the error message render.
		if (!ResourceReader.getBooleanQuick("enable.orgentry")) {
			form.setVisible(false);
			error("現在この機能はご利用いただけません。");
			return;
		}

		Model<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {
				return "";
			}
        };
		info("会員の種別を選択してください。");
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		form.add(resutlMessage);


		WebMarkupContainer tableKind = new WebMarkupContainer("tableKind") {
			@Override
			public boolean isVisible() {
				if (OrgEntryPage.this.completeKind) return false;
				return true;
			}
		};
		form.add(tableKind);


		List<ChoiceElement> choiceKind = new ArrayList<>();
		// A leading blank entry with an empty id is followed by one entry per key and label of
		// Org.getOrgkindMap().
		choiceKind.add(new ChoiceElement(" ", ""));

        Map<String, String> map = Org.getOrgkindMap();
        for (Map.Entry<String, String> e : map.entrySet()) {
			choiceKind.add(new ChoiceElement(e.getKey(), e.getValue()));
        }

		Model<ChoiceElement> kindModel = new Model<>();

		ChoiceElement.setDropDownList(kindModel, choiceKind, " ");

		DropDownChoice<ChoiceElement> kind = new DropDownChoice<>("kind", kindModel, choiceKind,
			new ChoiceElement.Renderer());
		tableKind.add(kind);

		WebMarkupContainer tableMain = new WebMarkupContainer("tableMain") {
			@Override
			public boolean isVisible() {
				if (!OrgEntryPage.this.completeKind) return false;
				return true;
			}
		};
		form.add(tableMain);

		// The header reads 氏名 for the personal kind and 担当者 otherwise; it is only rendered inside
		// tableMain, which appears only after a kind has been submitted.
		Label thAdminname = new Label("thAdminname",
			new Model<String>() {
			@Override
			public String getObject() {
				if (!Org.KIND_PERSONAL_STR.equals(kindModel.getObject().getId())) {
					return "担当者";
				} else {
					return "氏名";
				}
			}
		}) {

		};
		tableMain.add(thAdminname);

		Label selectedKind = new Label("selectedKind", new Model<String>() {
			@Override
			public String getObject() {
				String kindname = Org.getOrgkindMap().get(kindModel.getObject().getId());
				return kindname;
			}
		});
		tableMain.add(selectedKind);

		Link<Void> selectedKindBack = new Link<Void>("selectedKindBack") {
			@Override
			public void onClick() {
				// setResponsePage with a class creates a fresh page, which discards the chosen
				// kind, the typed values and both flags.
				setResponsePage(getPage().getClass());
			}

			@Override
			public boolean isVisible() {
				if (OrgEntryPage.this.complete) return false;
				return true;
			}
		};
		tableMain.add(selectedKindBack);


		// The organisation name is hidden for the personal kind, so nameValue can stay unset and
		// is then skipped by validation.
		TextField<String> name = new TextField<String>("name", new PropertyModel<String>(this, "nameValue")) {
			@Override
			public boolean isVisible() {
				if (Org.KIND_PERSONAL_STR.equals(kindModel.getObject().getId())) {
					return false;
				} else {
					return true;
				}
			}
		};
		tableMain.add(name);

		TextField<String> adminname = new TextField<String>("adminname", new PropertyModel<String>(this, "adminnameValue"));
		tableMain.add(adminname);

		TextField<String> adminnamekana = new TextField<String>("adminnamekana", new PropertyModel<String>(this, "adminnamekanaValue"));
		tableMain.add(adminnamekana);

		TextField<String> postnum = new TextField<String>("postnum", new PropertyModel<String>(this, "postnumValue"));
		tableMain.add(postnum);

		TextField<String> address = new TextField<String>("address", new PropertyModel<String>(this, "addressValue"));
		tableMain.add(address);

		TextField<String> telnum = new TextField<String>("telnum", new PropertyModel<String>(this, "telnumValue"));
		tableMain.add(telnum);


		TextField<String> mail = new TextField<String>("mail", new PropertyModel<String>(this, "mailValue"));
		tableMain.add(mail);

		TextField<String> mail2 = new TextField<String>("mail2", new PropertyModel<String>(this, "mail2Value"));
		tableMain.add(mail2);

		// 利用規約を表示
		TextArea<String> termsofuse = new TextArea<String>("termsofuse", Model.of(ResourceReader.getText("message/termsofuse")));
		tableMain.add(termsofuse);

		Model<Boolean> agreeModel = Model.of(false);
		CheckBox agree = new CheckBox("agree", agreeModel);
		tableMain.add(agree);


		Button btnCancel = new Button("btnCancel") {
			@Override
			public void onSubmit() {
				setResponsePage(getPage().getClass());
			}

			@Override
			public boolean isVisible() {
				if (OrgEntryPage.this.complete) return false;
				return true;
			}
		};
		form.add(btnCancel);

		Button btnSubmitKind = new Button("btnSubmitKind") {
			@Override
			public void onSubmit() {

				// The kind key is validated with minimum and maximum 1; if hasInputError reports a
				// problem, completeKind stays false and the page remains on kind selection.
				OrgEntryPage.this.kindValue = AppStringUtils.trim(kindModel);
				OrgEntryPage.this.validItemNum(OrgEntryPage.this.kindValue, "会員の種類", 1, 1);

				if (OrgEntryPage.this.hasInputError()) return;

				info("申請内容を入力してください。");
				OrgEntryPage.this.completeKind = true;

			}

			@Override
			public boolean isVisible() {
				if (OrgEntryPage.this.completeKind) return false;
				if (OrgEntryPage.this.complete) return false;
				return true;
			}
		};
		form.add(btnSubmitKind);

		Button btnSubmit = new ConfirmAjaxButton("btnSubmit")
		{
			@Override
			protected String getConfirmMessage() {
				return "申請を行います。";
			}

			@Override
			boolean executeBefore() {
				// Every value is re-read and normalised here because the submit is separate from
				// the kind step. Phone, post number and mail addresses use trimHalf; the post
				// number also loses its hyphens, so "123-4567" becomes "1234567" and then meets
				// the 7 to 7 check.
				OrgEntryPage.this.kindValue = AppStringUtils.trim(kindModel);
				OrgEntryPage.this.nameValue = AppStringUtils.trim(OrgEntryPage.this.nameValue);
				OrgEntryPage.this.adminnameValue = AppStringUtils.trim(OrgEntryPage.this.adminnameValue);
				OrgEntryPage.this.adminnamekanaValue = AppStringUtils.trim(OrgEntryPage.this.adminnamekanaValue);
				OrgEntryPage.this.postnumValue = AppStringUtils.trimHalf(OrgEntryPage.this.postnumValue);
				OrgEntryPage.this.postnumValue = OrgEntryPage.this.postnumValue.replaceAll("-", "");
				OrgEntryPage.this.addressValue = AppStringUtils.trim(OrgEntryPage.this.addressValue);

				OrgEntryPage.this.telnumValue = AppStringUtils.trimHalf(OrgEntryPage.this.telnumValue);

				OrgEntryPage.this.mailValue = AppStringUtils.trimHalf(OrgEntryPage.this.mailValue);
				OrgEntryPage.this.mail2Value = AppStringUtils.trimHalf(OrgEntryPage.this.mail2Value);
				OrgEntryPage.this.agreeValue = agreeModel.getObject();

				// Each hasInputError gate returns false early, so later checks such as the
				// equality and duplicate checks on mail never run on values that were already
				// rejected.
				OrgEntryPage.this.validItemNum(OrgEntryPage.this.kindValue, "会員の種類", 1, 1);
				if (OrgEntryPage.this.hasInputError()) return false;

				int iKindValue = AppUtils.toInteger(OrgEntryPage.this.kindValue);

				// A non-personal kind requires both the organisation name and the contact person,
				// while the personal kind requires only the person's name, under the label 氏名.
				if (Org.KIND_PERSONAL != iKindValue) {
					OrgEntryPage.this.validItem(OrgEntryPage.this.nameValue, "申請機関・団体", 1, 512);
					OrgEntryPage.this.validItem(OrgEntryPage.this.adminnameValue, "担当者", 1, 512);
				} else {
					OrgEntryPage.this.validItem(OrgEntryPage.this.adminnameValue, "氏名", 1, 512);
				}

				OrgEntryPage.this.validItem(OrgEntryPage.this.adminnamekanaValue, "ふりがな", 1, 512);
				OrgEntryPage.this.validItemNum(OrgEntryPage.this.postnumValue, "連絡先郵便番号", 7, 7);
				OrgEntryPage.this.validItem(OrgEntryPage.this.addressValue, "連絡先住所", 1, 1024);

				OrgEntryPage.this.validItemTel(OrgEntryPage.this.telnumValue, "連絡先電話番号", 1, 32);

				OrgEntryPage.this.validItemMail(OrgEntryPage.this.mailValue, "連絡先メールアドレス", true);
				OrgEntryPage.this.validItemMail(OrgEntryPage.this.mail2Value, "メールアドレス確認用");

				if (OrgEntryPage.this.hasInputError()) return false;

				// The mismatch and the already-used check are both recorded before the next gate,
				// so both messages can appear at once.
				if(OrgEntryPage.this.mailValue.equals(OrgEntryPage.this.mail2Value) == false)
				{
					error("連絡先メールアドレスが一致しません。");
				}

				if(OrgEntryPage.this.mailAddressCheck.exist(OrgEntryPage.this.mailValue)) {
					error("この連絡先メールアドレスは既に使用されています。");
				}

				if (OrgEntryPage.this.hasInputError()) return false;

				// Agreement to the terms is checked last, after all field errors have been
				// cleared.
				if(OrgEntryPage.this.agreeValue == false) {
					error("利用規約に承諾しない場合は申請できません。");
				}

				if (OrgEntryPage.this.hasInputError()) return false;

				return true;
			}

			@Override
			void executeAfter(AjaxRequestTarget target) {

				// The Org takes the values normalised in executeBefore, the current time as entry
				// date and Org.STATUS_未処理 as its starting status.
				Org org = new Org();
				org.setKind(Integer.parseInt(OrgEntryPage.this.kindValue));
				org.setName(OrgEntryPage.this.nameValue);
				org.setAdminname(OrgEntryPage.this.adminnameValue);
				org.setAdminnamekana(OrgEntryPage.this.adminnamekanaValue);
				org.setPostnum(OrgEntryPage.this.postnumValue);
				org.setTelnum(OrgEntryPage.this.telnumValue);
				org.setAddress(OrgEntryPage.this.addressValue);
				org.setMail(OrgEntryPage.this.mailValue);
				org.setEntrydate(AppUtils.createNowLong());
				org.setStatus(Org.STATUS_未処理);

				// The record is stored with AppDef.USERID_NONE as the user id, and this happens
				// before the mail is built.
				OrgEntryPage.this.orgDao.add(org, AppDef.USERID_NONE);

				AppSendMail.MailSetting s = new AppSendMail.MailSetting();
				s.setTemplate(ResourceReader.getText("message/mail.orgentry"));
				s.setMailTo(ResourceReader.getStringQuick("mailto.orgentry")); // 宛先

				// The link is built after the add call from urlroot plus the query, so if the org
				// id is 15 it ends in "orgentrydetail?orgid=15".
				String 申請画面URL = ResourceReader.getStringQuick("urlroot") + "orgentrydetail?orgid=" + org.getOrgid();
				s.replace("申請画面URL", 申請画面URL);

				// A failed send only adds an error message; the stored record stays, and the
				// success message and completion flag below are still set.
				boolean sendmailrsult = AppSendMail.send(s);
				if (!sendmailrsult) {
					error("メールの送信に失敗しました。");
				}

				// In debug logging mode, the same link is also handed to addDebugUrl.
				if (AppLogger.isDebug()) {
					OrgEntryPage.this.addDebugUrl(申請画面URL);
				}

				info("申請を行いました。申請の結果は連絡先メールアドレスへお送りします。しばらくお待ちください。");

				// 表示を更新
				target.add(form);

				OrgEntryPage.this.complete = true;

			}

			@Override
			public boolean isVisible() {
				// The button shows only in the second step and disappears once the application has
				// been stored.
				if(!OrgEntryPage.this.completeKind) return false;
				if(OrgEntryPage.this.complete) return false;
				return true;
			}

		};
		form.add(btnSubmit);

	}

}
