/*
 * A Wicket page for operations administrators that lists organizations, filtered by a kind
 * drop-down and a name substring, and offers a panel for creating users in batches. The
 * constructor builds every component, and they share the kind and name filters through the
 * closures. A LoadableDetachableModel re-queries orgDao from the current filters whenever it is
 * read after a detach. A 20-row PageableListView renders it, and the select and batch-create
 * buttons re-toggle the data and no-data containers and repaint them by Ajax. Changes to the
 * batch-create inputs go through updateExample, which validates them with batchUsrCreate and
 * previews a sample login ID and password.
 */
package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class OrgMemberListPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	/**
	 * ログイン済みかつ種別3のユーザーのみ
	 */
	@Override
	public boolean validateLogin() {

		// The login check runs first, so getLoginUser is only read for a logged-in session; any
		// other session or user kind yields false.
		if (AppSession.get().isLogin() && AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)) {
			return true;
		}

		return false;
	}

	/**
	 * Read by the result message model each time the message label renders.
	 */
	private boolean complete = true;

	public OrgMemberListPage(PageParameters pageParams) {

		// 戻るリンク設定
		add(new ExternalLink("lnkSysAdmin", ResourceReader.getStringQuick("url.back.sysadmin")));

		// フィードバックパネル
		final FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		feedbackPanel.setOutputMarkupId(true);
		add(feedbackPanel);

		// ####################
		// 一覧データ
		// ####################

		// フォーム
		final Form<Void> form = new Form<Void>("form");
		add(form);

		// 入力エラー判定までは非表示にしておく
		form.setVisible(false);

		// エラーがあれば中止
		if (hasInputError()) {
			// On an input error the constructor stops here, so the form stays hidden and none of
			// its child components are built.
			return;
		}

		// エラー無ければ表示
		form.setVisible(true);

		// メッセージ
		IModel<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {

				if (complete == true) {
					return "";
				}
				return "";

			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		resutlMessage.setOutputMarkupId(true);
		form.add(resutlMessage);

		// フィルター kind
		// 表示しているkindは一覧条件となる。
		final List<ChoiceElement> choiceKind = new ArrayList<ChoiceElement>();
		// The single-space id is the "nothing selected" sentinel that the label model, the list
		// loader and the select button all compare against.
		choiceKind.add(new ChoiceElement(" ", "(選択してください)"));
		Map<String, String> map = Org.getOrgkindMap();
		for (Map.Entry<String, String> e : map.entrySet()) {
			choiceKind.add(new ChoiceElement(e.getKey(), e.getValue()));
		}
		final Model<ChoiceElement> kindModel = new Model<>();
		// Called with the sentinel id, the same value the later checks test for.
		ChoiceElement.setDropDownList(kindModel, choiceKind, " ");
		final DropDownChoice<ChoiceElement> filterKind = new DropDownChoice<ChoiceElement>("filterKind", kindModel, choiceKind, new ChoiceElement.Renderer());
		filterKind.setOutputMarkupId(true);
		form.add(filterKind);

		// フィルター 名前
		// 表示しているフィルター名は一覧条件となる。
		final TextField<String> filterName = new TextField<String>("filterName", Model.of(""));
		filterName.setOutputMarkupId(true);
		form.add(filterName);

		// フィルター名 ラベル
		final Label labelFilterName = new Label("labelFilterName", new Model<String>() {

			@Override
			public String getObject() {
				// Picks the caption from the selected kind: the sentinel gives a generic one,
				// personal kind a person's name, any other kind an organization name; kindModel
				// must hold a ChoiceElement here or getId fails.
				if (kindModel.getObject().getId().equals(" ")) {
					return "名称か氏名";
				} else if(kindModel.getObject().getId().equals(Org.KIND_PERSONAL_STR))
				{
					return "会員の氏名";
				}
				else {
					return "会員の名称";
				}
			}
		});
		labelFilterName.setOutputMarkupId(true);
		form.add(labelFilterName);

		// ####################
		// kindの変更時にフィルター名ラベルをAjaxで更新
		// ####################

		filterKind.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// Only the caption is repainted on a kind change; the list itself refreshes only
				// when a button is submitted.
				target.add(labelFilterName);
			}
		});

		// 一覧コンテナ
		final WebMarkupContainer orglistContainer = new WebMarkupContainer("orglistContainer");
		// The outer container carries the markup id so one Ajax repaint covers both the data and
		// the no-data containers inside it.
		orglistContainer.setOutputMarkupId(true);
		form.add(orglistContainer);

		// 一覧コンテナ マスタ表示
		final WebMarkupContainer orglistContainerData = new WebMarkupContainer("orglistContainerData");
		orglistContainer.add(orglistContainerData);
		orglistContainerData.setOutputMarkupId(true);

		final WebMarkupContainer orglistContainerNoData = new WebMarkupContainer("orglistContainerNoData");
		orglistContainer.add(orglistContainerNoData);

		// 一覧
		final IModel<List<Org>> orgModel = new LoadableDetachableModel<List<Org>>() {

			@Override
			protected List<Org> load() {

				List<Org> list = new ArrayList<Org>();

				// With no kind chosen the list is empty, so the first render shows the no-data
				// container without querying orgDao.
				if (kindModel.getObject().getId().equals(" ")) {
					return list;
				}

				// 表示しているkindと名前の元に、一覧用Orgリストを取得

				// 名前に対する検索条件
				String targetName = filterName.getValue();
				if (targetName != null) {
					// Trimming means "  abc " filters on "abc", and whitespace-only input becomes
					// empty and disables the name filter.
					targetName = targetName.trim();
				}

				// 検索条件
				Org cnd = new Org();
				// The sentinel was already excluded above; any other kind id must parse as an
				// integer or parseInt throws.
				Integer kind = Integer.parseInt(kindModel.getObject().getId());
				cnd.setKind(kind);

				// 一覧を取得
				List<Org> results = orgDao.get(cnd);

				// 条件による一覧を再構成　名前は含有が条件となる
				if (!StringUtils.isEmpty(targetName)) {

					for (Org result : results) {
						if (result.getNameOrAdminname().contains(targetName)) {
							list.add(result);
						}
					}

				} else {
					list.addAll(results);
				}

				// Sorted after filtering, so the order holds whether or not a name filter was
				// applied.
				Collections.sort(list, new Org.EntryDateComparator(true));

				return list;
			}
		};

		// 表示処理
		final PageableListView<Org> orglist = new PageableListView<Org>("orglist", orgModel, 20) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<Org> item) {

				final Org org = item.getModelObject();

				// 区分
				item.add(new Label("kind", org.getKind_Disp()));

				// 名前
				final PageParameters param = new PageParameters();
				// The same parameters, carrying only orgid, feed both the detail link and the
				// member-list link of this row.
				param.add("orgid", org.getOrgid());

				Link<Void> lnkName = new Link<Void>("lnkName") {

					@Override
					public void onClick() {

						// The detail page gets this page as its return page so it can navigate
						// back to the same list state.
						OrgDetailPage nextPage = new OrgDetailPage(param);
						nextPage.setReturnPage(getPage());
						setResponsePage(nextPage);
					}

					@Override
					protected boolean isLinkEnabled() {
						// ステータス3のときのみリンク有効
						if (Org.STATUS_本登録済み == org.getStatus()) {

							return true;
						}
						return false;
					}
				};

				String name = org.getNameOrAdminname();
				if (StringUtils.isEmpty(name)) {

					// A "※" placeholder keeps the link visible when the organization has no name.
					name = "※";
				}

				Label lnklblName = new Label("lnklblName", name);
				lnkName.add(lnklblName);
				item.add(lnkName);

				// ステータス
				item.add(new Label("status", org.getStatus_Disp()));

				// 登録日時
				item.add(new Label("entrydate", org.getEntrydate_Disp()));

				Usr usrCnd = new Usr();
				usrCnd.setOrgid(org.getOrgid());

				Usr usrCndNot = new Usr();
				usrCndNot.setStatus(Usr.STATUS_退会);

				// One usrDao query per rendered row: users whose orgid matches, with a second
				// condition carrying the withdrawn status. The resulting list is captured for both
				// the enabled check and the count label.
				final List<Usr> usrs = usrDao.get(usrCnd, usrCndNot);

				Link<Void> lnkMemberlist = new Link<Void>("lnkMemberlist") {

					@Override
					public void onClick() {

						MemberListPage nextPage = new MemberListPage(param);
						nextPage.setReturnPage(getPage());
						setResponsePage(nextPage);
					}

					@Override
					public boolean isEnabled() {
						// Enabled only when the query at populate time returned at least one user.
						if (usrs.size() > 0) {

							return true;
						}
						return false;
					}
				};

				item.add(lnkMemberlist);

				// 員数
				String 会員数と登録可能会員数 = String.valueOf(usrs.size());
				// The limit is appended only when set and not negative: 5 users with limit 10
				// gives "5(10)", while a null or -1 limit gives "5".
				if (org.getLimitnum() != null && org.getLimitnum() >= 0) {

					会員数と登録可能会員数 += "(" + org.getLimitnum() + ")";
				}

				lnkMemberlist.add(new Label("limitnum", 会員数と登録可能会員数));
			}

		}; // 一覧

		// 一覧の表示
		orglistContainerData.add(orglist);

		// ページング
		final AjaxPagingNavigator pagingOrglist = new AjaxPagingNavigator("pagingOrglist", orglist) {

		};

		orglistContainerData.add(pagingOrglist);

		// 一覧にデータがなければ、その旨を表示
		if (orgModel.getObject().isEmpty()) {

			orglistContainerData.setVisible(false);
			orglistContainerNoData.setVisible(true);

		} else {

			orglistContainerData.setVisible(true);
			orglistContainerNoData.setVisible(false);
		}

		// 選択ボタン
		AjaxButton btnSubmit = new AjaxButton("submitSelect") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {

				// 種別のチェックエラー
				if (kindModel.getObject().getId().equals(" ")) {

					// エラーフィードバックを追加
					error("会員の種別を選択してください。");
					// ajaxなので、ajaxターゲットにエラーをセット
					target.add(feedbackPanel);

					return;
				}

				// The model was detached after the previous request, so this read reloads the list
				// with the filter values just submitted.
				if (orgModel.getObject().isEmpty()) {

					orglistContainerData.setVisible(false);
					orglistContainerNoData.setVisible(true);

				} else {

					orglistContainerData.setVisible(true);
					orglistContainerNoData.setVisible(false);
				}

				target.add(orglistContainer);
			}

			// Form validation failures produce no Ajax update here.
			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
			}
		};

		form.add(btnSubmit);
		
		//一括登録
		WebMarkupContainer cntBachUsrCreate = new WebMarkupContainer("cntBachUsrCreate");
		form.add(cntBachUsrCreate);
		
		final FeedbackPanel fbBachUsrCreate = new FeedbackPanel("fbBachUsrCreate");
		fbBachUsrCreate.setOutputMarkupId(true);
		cntBachUsrCreate.add(fbBachUsrCreate);
		
		//ログインID基準
		final TextField<String> idBase = new TextField<String>("idBase", Model.of(""));
		cntBachUsrCreate.add(idBase);
		
		//パスワード基準
		final TextField<String> pwBase = new TextField<String>("pwBase", Model.of(""));
		cntBachUsrCreate.add(pwBase);
		
		//数字範囲
		final TextField<String> from = new TextField<String>("from", Model.of(""));
		cntBachUsrCreate.add(from);
		
		final TextField<String> to = new TextField<String>("to", Model.of(""));
		cntBachUsrCreate.add(to);
		
		//サンプル用コンテナ
		final WebMarkupContainer cntExample = new WebMarkupContainer("cntExample");
		// The placeholder tag keeps a DOM element for the hidden container so a later Ajax
		// response can make it visible.
		cntExample.setOutputMarkupPlaceholderTag(true);
		cntExample.setOutputMarkupId(true);
		cntExample.setVisible(false);
		cntBachUsrCreate.add(cntExample);
		
		// Each of the four batch inputs triggers the same validation and preview on change.
		idBase.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				updateExample(fbBachUsrCreate, idBase, pwBase, from, to, cntExample, target);
			}
		});
		
		pwBase.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				updateExample(fbBachUsrCreate, idBase, pwBase, from, to, cntExample, target);
			}
		});
		
		from.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				updateExample(fbBachUsrCreate, idBase, pwBase, from, to, cntExample, target);
			}
		});
		
		to.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				updateExample(fbBachUsrCreate, idBase, pwBase, from, to, cntExample, target);
			}
		});
		
		//登録ボタン
		Button submitBachUsrCreate = new CommonFrameA.ConfirmAjaxButton("submitBachUsrCreate") {

			@Override
			boolean executeBefore() {

				String idBaseValue = idBase.getValue();
				String pwBaseValue = pwBase.getValue();
				String fromValue = from.getValue();
				String toValue = to.getValue();
				
				// Validation is delegated to batchUsrCreate; a non-empty message means the inputs
				// were rejected and is attached to this button.
				String errorMessage = batchUsrCreate.validInputs(idBaseValue, pwBaseValue, fromValue, toValue);
				
				if(!StringUtils.isEmpty(errorMessage))
				{
					error(errorMessage);
					return false;
				}
				
				return true;
			}

			@Override
			protected String getConfirmMessage() {

				return "一括登録を行います。";

			}

			@Override
			void executeAfter(AjaxRequestTarget target) {

				String idBaseValue = idBase.getValue();
				String pwBaseValue = pwBase.getValue();
				String fromValue = from.getValue();
				String toValue = to.getValue();

				// Usr生成
				String errorMessage = batchUsrCreate.execute(idBaseValue, pwBaseValue, fromValue, toValue);
				
				if(!StringUtils.isEmpty(errorMessage))
				{
					fbBachUsrCreate.error(errorMessage);
					target.add(fbBachUsrCreate);
					return;
				}
				
				//検索条件を個人とログインID基準にリセット
				filterKind.setDefaultModelObject(new ChoiceElement(Org.KIND_PERSONAL_STR, "個人"));
				filterName.setDefaultModel(Model.of(idBase.getValue()));
				target.add(filterName);
				target.add(filterKind);
				
				// 一覧にデータがなければ、その旨を表示
				if (orgModel.getObject().isEmpty()) {

					orglistContainerData.setVisible(false);
					orglistContainerNoData.setVisible(true);

				} else {

					orglistContainerData.setVisible(true);
					orglistContainerNoData.setVisible(false);
				}

				target.add(orglistContainer);
			}

		};
		cntBachUsrCreate.add(submitBachUsrCreate);
		
		// Links to the export page without any filter parameters.
		BookmarkablePageLink<Button> exportToCsvLink = new BookmarkablePageLink<Button>("goExport", ExportPage.class);
		form.add(exportToCsvLink);
	}
	
	/**
	 * Validates the four batch inputs through batchUsrCreate. On failure it shows the message and
	 * hides the preview. On success it shows the preview built with combine from each base value
	 * and the range start. Only the from value appears in the sample, and the feedback panel is
	 * repainted on both paths.
	 */
	private void updateExample(FeedbackPanel fb, TextField<String> idBase, TextField<String> pwBase, TextField<String> from, TextField<String> to, WebMarkupContainer cntExample, AjaxRequestTarget target)
	{
		String idBaseValue = idBase.getValue();
		String pwBaseValue = pwBase.getValue();
		String fromValue = from.getValue();
		String toValue = to.getValue();

		String errorMessage = batchUsrCreate.validInputs(idBaseValue, pwBaseValue, fromValue, toValue);
		
		if(!StringUtils.isEmpty(errorMessage))
		{
			fb.error(errorMessage);
			target.add(fb);
			cntExample.setVisible(false);
			target.add(cntExample);
			return;
		}
		cntExample.setVisible(true);
		// addOrReplace is needed because the label is rebuilt on every valid change and would
		// otherwise collide with the earlier one.
		cntExample.addOrReplace(new Label("example", "[ログインID『" + batchUsrCreate.combine(idBaseValue, fromValue)
				+ "』 パスワード『" + batchUsrCreate.combine(pwBaseValue, fromValue) + "』]"));
		target.add(fb);
		target.add(cntExample);
	}
}
