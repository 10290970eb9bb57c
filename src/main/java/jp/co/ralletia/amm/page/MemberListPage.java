/*
 * Builds a page that lists the non-withdrawn members of one organization and offers a form to add
 * a member to it. The constructor resolves the target organization from the "orgid" parameter or
 * from the login user's organization. It then checks permissions, forwards personal-kind
 * organizations to OrgDetailPage, and only after that makes the form and list visible. The list
 * reloads from usrDao for each request, sorted by last login date, at 20 rows per page. A
 * ConfirmAjaxButton validates the input and the quota in executeBefore, then executeAfter
 * registers either an operator admin or a provisional member, who also gets a password ticket and
 * a mail. mode運営管理者一覧 switches labels, validation and registration between these two cases, and it
 * relies on targetOrg being set first.
 */
package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.Collections;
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

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.PagingNavigator;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * 任意の組織について所属するユーザ一覧を表示するページ
 *
 */
public class MemberListPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns true only for a logged-in user whose kind is operator admin or org admin; any other
	 * case, including no login, gives false.
	 */
	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin()) {
			if (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)) {
				//システム管理者ならpublicな画面以外もOKにする
				return true;
			}
			if (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関管理者)) {
				//団体管理者の時もOKにする
				return true;
			}
		}
		return false;
	}

	/**
	 * Bound through PropertyModel to the three text fields; executeAfter resets all three to empty
	 * after each registration.
	 */
	public String usrnameValue, usrmailValue, usrmail2Value;
	/**
	 * The submit button is hidden while this is true.
	 */
	private boolean complete = false;

	/**
	 * Assigned in the constructor before any model reads it; mode運営管理者一覧 treats null as ordinary
	 * member mode.
	 */
	private Org targetOrg = null;

	public MemberListPage(PageParameters pageParams) {

		createCommonBackLinks();
		createBackLink(OrgMemberListPage.class, "登録会員情報管理");
		createFeedbackPanel();

		//WicketからSystemAdminかOrgAdmin以外にアクセスさせないこと。

		Form<Void> form = new Form<Void>("form");
		add(form);

		Label h1msg = new Label("h1msg", "");
		form.add(h1msg);
		Label h2msgAdd = new Label("h2msg", new Model<String>() {
			@Override
			public String getObject() {
				if (!mode運営管理者一覧()) {
					return "追加";
				}
				return "運営管理者の追加";
			}
		});
		form.add(h2msgAdd);
		//会員一覧表示エリア
		WebMarkupContainer contMemberList = new WebMarkupContainer("contMemberList");
		form.add(contMemberList);
		Label h2msgMemberList = new Label("h2msg",new Model<String>() {
			@Override
			public String getObject() {
				if (!mode運営管理者一覧()) {
					return "会員";
				}
				return "運営管理者";
			}
		});
		contMemberList.add(h2msgMemberList);
		// Hiding both containers first means each early return below shows only the error message,
		// never the form or the list.
		form.setVisible(false);
		contMemberList.setVisible(false);

		AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		if (loginUser==null) {
			error("ログイン情報が取得できません。");
			return;
		}
		Integer loginUserId = loginUser.getUsrid();
		// An absent parameter becomes an empty string, which takes the else branch and uses the
		// login user's own organization.
		String paramOrgid = pageParams.get("orgid").toString("");
		Integer targetOrgid = null;
		if (!StringUtils.isEmpty(paramOrgid)) {
			targetOrgid = AppUtils.toInteger(paramOrgid);
			targetOrg = orgDao.getByOrgid(targetOrgid);
			if (targetOrg==null) {
				error("組織情報が取得できません。" + " orgid=" + paramOrgid);
				return;
			}
			// A system admin may open any organization, but an org admin only their own; for
			// example, a login orgid of 5 with orgid=7 gives the permission error.
			if (!isSystemAdmin()) {
				if (!isOrgAdmin()) {
					//エラー表示のため通過　以下の画面を見せないようにする
					error("該当する情報を扱う権限がありません。");
					return;
				}
				if (!targetOrg.getOrgid().equals(loginUser.getOrgid())) {
					//エラー表示のため通過　以下の画面を見せないようにする
					error("該当する情報を扱う権限がありません。");
					return;
				}
			}
		} else {
			//パラメータがない場合にはログインユーザ所属所から組織IDを採用する
			targetOrgid = loginUser.getOrgid();
			targetOrg = orgDao.getByOrgid(targetOrgid);
		}
		if (hasInputError()) {
			return;
		}
		// Throwing RestartResponseException abandons building this page and renders OrgDetailPage
		// with the same orgid instead.
		if (Org.KIND_PERSONAL == targetOrg.getKind()) {
			//種別9の組織は組織詳細ページへ転送する。
			PageParameters param = new PageParameters();
			param.add("orgid", targetOrg.getOrgid());
			throw new RestartResponseException(OrgDetailPage.class, param);
		}
		form.setVisible(true);
		contMemberList.setVisible(true);

		// For an organization named A, this heading reads 会員管理 「A」.
		h1msg.setDefaultModelObject("会員管理" + " 「" + targetOrg.getName() + "」");

		// getObject always returns an empty string, so the resutlMessage label renders empty.
		Model<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {
				return "";
			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		form.add(resutlMessage);

		Label lblthLoginid =
				new Label("thLoginid", new Model<String>() {
			@Override
			public String getObject() {
				if (!mode運営管理者一覧()) {
					return "メールアドレス";
				} else {
					return "ログインID";
				}
			}
		});
		form.add(lblthLoginid);
		Label lblthLoginid2 =
				new Label("thLoginid2", new Model<String>() {
			@Override
			public String getObject() {
				if (!mode運営管理者一覧()) {
					return "メールアドレス確認用";
				} else {
					return "ログインID確認用";
				}
			}
		});
		form.add(lblthLoginid2);
		TextField<String> usrname = new TextField<String>("usrname", new PropertyModel<String>(this, "usrnameValue"));
		form.add(usrname);
		TextField<String> usrmail = new TextField<String>("usrmail", new PropertyModel<String>(this, "usrmailValue"));
		form.add(usrmail);
		TextField<String> usrmail2 = new TextField<String>("usrmail2", new PropertyModel<String>(this, "usrmail2Value"));
		form.add(usrmail2);

		WebMarkupContainer listViewContainer = new WebMarkupContainer("listViewContainer");
		contMemberList.add(listViewContainer);
		listViewContainer.setOutputMarkupId(true);

		// リスト表示エリア
		IModel<List<Usr>> usrModel = new LoadableDetachableModel<List<Usr>>() {
			@Override
			protected List<Usr> load() {
				// Selects users of the target organization, with cndNot excluding status 退会; the
				// result is cached only for the current request and reloaded on the next, so a
				// member added by Ajax appears when the form is re-rendered.
				Usr cnd = new Usr();
				cnd.setOrgid(targetOrg.getOrgid());
				Usr cndNot = new Usr();
				cndNot.setStatus(Usr.STATUS_退会);
				List<Usr> list = usrDao.get(cnd, cndNot);
				Collections.sort(list, new Usr.LastlogindateComparator(true));
				return list;
			}
		};

		// With 45 members, this gives three pages of 20, 20 and 5 rows.
		int rowsPerPage = 20;
		PageableListView<Usr> listview = new PageableListView<Usr>("listview", usrModel, rowsPerPage) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<Usr> item) {

				final Usr member = item.getModelObject();

				//会員名
				PageParameters param = new PageParameters();
				// The parameters are captured by onClick below, so each row opens the detail page
				// of its own usrid.
				param.add("usrid", member.getUsrid());

				Link<Void> lnkName = new Link<Void>("lnkName") {
					@Override
					public void onClick() {
						MemberDetailPage nextPage = new MemberDetailPage(param);
						// Passing this page instance lets MemberDetailPage navigate back to the
						// same list, page position included.
						nextPage.setReturnPage(getPage());
						setResponsePage(nextPage);
					}

					//代表者のみisLinkEnabledがfalse;
					@Override
					protected boolean isLinkEnabled() {
						// Rows whose orgrole is ROLE_管理者 render with a disabled name link.
						if (Usr.ROLE_管理者 == member.getOrgrole()) {
							return false;
						} else {
							return super.isLinkEnabled();
						}
					}

				};
				Label lnklblName = new Label("lnklblName", member.getName_Disp());
				lnkName.add(lnklblName);
				item.add(lnkName);
				//メールアドレス / ログインID
				item.add(new Label("mail", member.getLoginid_Disp()));
				//状態
				item.add(new Label("status", member.getStatus_Disp()));
				//最終ログイン日
				item.add(new Label("lastlogin", member.getLastlogindate_Disp()));
			}
		};
		listViewContainer.add(listview);
		PagingNavigator navigator = new PagingNavigator("paging", listview) {
			@Override
			public boolean isVisible() {
				// The pager is hidden whenever the list view reports no rows.
				return listview.size()>0 ? true : false;
			}
		};
		contMemberList.add(navigator);

		// 以後は登録ボタン部分
		Button btnSubmit = new ConfirmAjaxButton("btnSubmit") {
			@Override
			String getConfirmMessage() {
				if (!mode運営管理者一覧()) {
					return "会員を追加します。";
				} else {
					return "運営管理者を追加します。";
				}
			}

			@Override
			boolean executeBefore() {
				// Trimming before validation means both the checks and the equality comparison
				// below see the trimmed values.
				usrnameValue = AppStringUtils.trim(usrnameValue);
				usrmailValue = AppStringUtils.trimHalf(usrmailValue);
				usrmail2Value = AppStringUtils.trimHalf(usrmail2Value);

				validItem(usrnameValue, "氏名", 1, 512);

				if (!mode運営管理者一覧()) {
					validItemMail(usrmailValue, "メールアドレス");
					validItemMail(usrmail2Value, "メールアドレス確認用");
				} else {
					// 運営管理者一覧ではログインIDの制約
					validItem(usrmailValue, "ログインID", 1, 256);
					validItem(usrmail2Value, "ログインID確認用", 1, 256);
				}
				// Returning here keeps the equality, duplicate and quota checks away from values
				// that already failed format or length validation.
				if (hasInputError()) {
					return false;
				}
				// The mismatch, duplicate and quota checks only record errors without returning,
				// so one submit can report several of them; the check at the end decides the
				// outcome.
				if (!usrmailValue.equals(usrmail2Value)) {
					if (!mode運営管理者一覧()) {
						error("メールアドレスが一致しません。");
					} else {
						error("ログインIDが一致しません。");
					}
				}
				//メールアドレスの重複チェック
				if (mailAddressCheck.exist(usrmailValue)) {
					if (!mode運営管理者一覧()) {
						error("このメールアドレスは既に使用されています。");
					} else {
						error("このログインIDは既に使用されています。");
					}
				}
				//団体の残り枠チェック
				Usr cnd = new Usr();
				cnd.setOrgid(targetOrg.getOrgid());
				// Counts every member whose status is not 退会, including provisional ones.
				List<Usr> members = usrDao.get(cnd);
				List<Usr> members退会者以外 = new ArrayList<>();
				for (Usr usr : members) {
					if (!usr.getStatus().equals(Usr.STATUS_退会)) {
						members退会者以外.add(usr);
					}
				}
				if (!targetOrg.isLimitnum指定なし()) {
					// The new member must fit within the limit: with a limit of 10 and 10 counted
					// members, 10 < 11 raises the error, while 9 members give 10 < 10 and pass.
					if (targetOrg.getLimitnum() < members退会者以外.size() + 1) {
						error("登録可能会員数を超過するため、これ以上登録できません。");
					}
				}

				if (hasInputError()) {
					return false;
				}
				return true;
			}

			@Override
			void executeAfter(AjaxRequestTarget target) {
				// In operator mode, the user is built by Usr.create運営管理者 and stored with no ticket
				// or mail.
				if (mode運営管理者一覧()) {

					//登録 Usr 運営管理者が新規ユーザとして登録処理に流れるようにする。
					Usr usr運営管理者 = Usr.create運営管理者(targetOrg, usrmailValue, usrnameValue, false);
					usrDao.add(usr運営管理者, loginUserId);

					info("運営管理者を追加しました。");
				} else {
					// A new member starts as a provisional ordinary member of the target
					// organization, with the mail address as login ID, login not stopped and the
					// error count at zero.
					Usr usr = new Usr();
					usr.setLoginid(usrmailValue);
					usr.setName(usrnameValue);
					usr.setOrgid(targetOrg.getOrgid());
					usr.setKind(Usr.KIND_機関会員);
					usr.setOrgrole(Usr.ROLE_通常会員);
					usr.setStoplogin(AppDef.FALSE);
					usr.setStatus(Usr.STATUS_仮登録);
					usr.setLoginerrorcount(0);
					usrDao.add(usr, loginUserId);

					//仮登録処理
					String random = passwordTicketManager.execute新規パスワード発行(usr.getUsrid());

					//ここでメール送信処理を実施する
					AppSendMail.MailSetting setting = new AppSendMail.MailSetting();
					setting.setTemplate(ResourceReader.getText("message/mail.addmember"));
					setting.setMailTo(usrmailValue);
					setting.replace("機関名称", targetOrg.getName());
					setting.replace("氏名", usrnameValue);
					// The mail link is the urlroot setting followed by entrypassword?value= and
					// the ticket value.
					String 本登録URL =ResourceReader.getStringQuick("urlroot")
							+ "entrypassword?value=" + random;
					setting.replace("本登録URL", 本登録URL);

					boolean sendmailrsult = AppSendMail.send(setting);
					// A failed send adds an error in place of the info message. The user and the
					// ticket stay stored, and the inputs are still cleared.
					if (!sendmailrsult) {
						error("メールの送信に失敗しました。");
					}
					// The registration URL is added to the page only while debug logging is on.
					if (AppLogger.isDebug()) {
						addDebugUrl(本登録URL); // 開発用
					}
					if (sendmailrsult) {
						info("仮登録を行い、登録したメールアドレスへ会員追加メールを送りました。");
					}
				}

				//入力欄のクリア
				usrnameValue = "";
				usrmailValue = "";
				usrmail2Value = "";

				// Re-rendering the form also refreshes the nested member list, which then reloads
				// through usrModel.
				target.add(form);
			}

			@Override
			public boolean isVisible() {
				return complete ? false : true;
			}

			@Override
			public boolean isEnabled() {
				// 運営管理者一覧時にはシステム管理者の代表者のみが触れるようにする
				if (mode運営管理者一覧() && !isSystemAdmin代表者()) {
					return false;
				}
				return true;
			}
		};
		// The button caption is fixed once at construction, using the mode resolved from
		// targetOrg.
		if (!mode運営管理者一覧()) {
			btnSubmit.add(new AttributeModifier("value", "会員を追加"));
		} else {
			btnSubmit.add(new AttributeModifier("value", "運営管理者を追加"));
		}

		form.add(btnSubmit);
		form.add(new Label("msgNoneBtnSubmit","このユーザはシステム管理者の追加はできません。") {
			@Override
			public boolean isVisible() {
			// This message shows exactly when the submit button is disabled, which happens only in
			// operator mode for a viewer who is not a system-admin representative.
			return form.get("btnSubmit").isEnabled()? false: true;
			}
		});
	}

	/**
	 * True only when targetOrg is set, its kind is KIND_運営管理 and the viewer is a system admin.
	 */
	private boolean mode運営管理者一覧() {
		//種別999の組織 かつ システム管理者の時である。
		if (targetOrg != null && Org.KIND_運営管理 == targetOrg.getKind()
			&& isSystemAdmin()
		) {
			return true;
		} else {
			return false;
		}
	}
}
