/*
 * Lets an operations administrator create a new notice, or edit the existing one named by the
 * infid page parameter. The constructor copies the target notice into the two fields that the
 * title and body inputs are bound to. It builds the form's components only when a login user
 * exists and no input error is pending. The register button trims and validates the input, then
 * adds or updates the notice through infDao and sets complete. Ajax handlers refresh a character
 * count on key up and render a preview from the current input.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.InfoRenderer;
import jp.co.ralletia.amm.dao.Inf;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.Strings;

public class InfoEntryPage extends CommonFrameA  {
	private static final long serialVersionUID = 1L;

	private String infotitleValue;
	private String infobodyValue;

	/**
	 * Set once a save succeeds; it switches the result message to its success text and hides the
	 * register button.
	 */
	private boolean complete = false;

	@Override
	public boolean validateLogin() {
		// Access needs both a login and a user kind equal to Usr.KIND_運営管理者; any other kind is
		// refused.
		return AppSession.get().isLogin() && AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者);
	}

	public InfoEntryPage(final PageParameters params) {
		super();

		createCommonBackLinks();
		// 戻るリンクを追加
		createBackLink(InfoListPage.class, "お知らせ管理");
		createFeedbackPanel();

		// フォーム追加
		Form<?> form = new Form<Void>("form");
		add(form);

		// パラメータから登録対象のお知らせを抽出
		String infparam = params.get("infid").toString("");
		// A missing or empty infid gives null, which means a new notice; a lookup that finds
		// nothing is also treated as new.
		Inf targetInf = StringUtils.isEmpty(infparam)
				? null
				: infDao.getByInfid(
						AppUtils.toInteger(infparam)
						);
		if (targetInf != null) {
			infotitleValue = targetInf.getTitle();
			infobodyValue = targetInf.getBody();
		}

		// 入力エラーがある場合はフォームを非表示にする
		form.setVisible(false);

		AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		if (loginUser == null) {
			error("ログイン情報が取得できません。");
			return;
		}
		Integer userId = loginUser.getUsrid();

		if (hasInputError()) {
			return;
		}

		// 入力エラーなし
		form.setVisible(true);

		// 結果メッセージ
		IModel<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {
				if (complete) {
					return "登録しました。";
				}
				return "";
			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		form.add(resutlMessage);

		final WebMarkupContainer cntPreview = new WebMarkupContainer("cntPreview");
		// The markup id lets the preview button re-render this container, because the preview
		// label inside it starts hidden.
		cntPreview.setOutputMarkupId(true);
		form.add(cntPreview);

		// タイトル
		final TextField<String> infotitle = new TextField<String>("infotitle", new PropertyModel<String>(this, "infotitleValue"));
		form.add(infotitle);

		// 本文
		final TextArea<String> infobody = new TextArea<String>("infobody", new PropertyModel<String>(this, "infobodyValue"));
		infobody.setEscapeModelStrings(true);
		form.add(infobody);

		// プレビュー表示
		IModel<String> modelPreview = new Model<String>() {
			@Override
			public String getObject() {
				Inf previewInf = new Inf();
				previewInf.setTitle(infotitle.getValue());
				// The preview reads the components' current input, not the bound fields, so it
				// reflects unsaved text; the publication date is copied only from an existing
				// notice.
				previewInf.setBody(Strings.unescapeMarkup(infobody.getValue()).toString());
				if (targetInf != null) {
					previewInf.setPubdate(targetInf.getPubdate());
				}

				return InfoRenderer.execute(previewInf);
			}
		};

		final Label preview = new Label("preview", modelPreview) {
		};
		preview.setVisible(false);
		preview.setEscapeModelStrings(false);
		cntPreview.add(preview);

		// 文字数カウント
		Label wordcount = new Label("wordcount", new Model<String>() {
			@Override
			public String getObject() {
				int len = 0;
				if (infobody.getValue() != null) {
					// Unescaping first makes entities count as one character: the input "a&amp;b"
					// becomes "a&b" and shows "3文字".
					len = Strings.unescapeMarkup(infobody.getValue()).length();
				}
				return "" + len + "文字";
			}
		});
		wordcount.setOutputMarkupId(true);
		form.add(wordcount);

		// 本文キーアップ時の文字数カウント
		infobody.add(new AjaxFormComponentUpdatingBehavior("onKeyUp") {
			protected void onUpdate(AjaxRequestTarget target) {
				target.add(wordcount);
			}
		});

		// 登録ボタン
		Button btnRegist = new Button("btnRegist") {
			@Override
			public void onSubmit() {
				// トリミング
				infotitleValue = AppStringUtils.trim(infotitleValue);
				infobodyValue = AppStringUtils.trim(infobodyValue);

				// 入力チェック
				validItem(infotitleValue, "タイトル", 1, 512);
				// The title is limited to between 1 and 512 characters; the body's upper limit
				// comes from Inf.DEFお知らせ本文の文字数.
				validItem(infobodyValue, "本文", 1, Inf.DEFお知らせ本文の文字数);

				// エラーがある場合は処理を中断
				if (hasInputError()) {
					return;
				}

				// A new notice gets the current time as its publication date and Inf.STATUS_掲載中 as
				// its status. An existing notice keeps its date and status, and only its title and
				// body change.
				if (targetInf == null) {
					// 1.登録対象が新規の場合
					Inf item = new Inf();
					item.setTitle(infotitleValue);
					item.setBody(infobodyValue);
					item.setPubdate(AppUtils.createNowLong());
					item.setStatus(Inf.STATUS_掲載中);

					infDao.add(item, userId);
				} else {
					// 2.登録対象が既存の場合は更新
					targetInf.setTitle(infotitleValue);
					targetInf.setBody(infobodyValue);
					infDao.update(targetInf, userId);
				}
				complete = true;
			}

			@Override
			public boolean isVisible() {
				if (complete) {
					return false;
				}
				return true;
			}
		};
		form.add(btnRegist);

		// プレビューボタン
		AjaxButton btnPreview = new AjaxButton("btnPreview") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				// This runs after the form has processed its input, so the preview model reads the
				// values just submitted.
				preview.setVisible(true);
				target.add(cntPreview);
			}

			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
			}
		};
		form.add(btnPreview);
	}
}
