/*
 * Lists org applications for operator-kind users, filtered by a status dropdown and sorted by
 * entry date through a second dropdown. Both dropdowns feed Model objects that OrgListModel reads
 * on each load. An onchange Ajax behaviour on each dropdown pushes the new choice into its model
 * and repaints listContainer, so the list is queried again with the current choices. Each row's
 * name links to OrgEntryDetailPage, which is handed this page as its return page.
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
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.navigation.paging.PagingNavigator;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * 機関申請一覧。ステータスで絞り込み、申請日で並べ替える。
 * The list model, rows, name link, navigator and Ajax behaviours are the nested classes below.
 */
public class OrgEntryListPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	/**
	 * ログイン済みかつ種別3のユーザーのみ
	 */
	@Override
	public boolean validateLogin() {
		// The && keeps getLoginUser() from being called for a session that is not logged in.
		if (AppSession.get().isLogin() && AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)) {
			return true;
		}
		return false;
	}

	public OrgEntryListPage(PageParameters pageParams) {

		// 戻るリンク設定
		add(new ExternalLink("lnkSysAdmin", ResourceReader.getStringQuick("url.back.sysadmin")));

		// フィードバックパネル
		createFeedbackPanel();

		// フォーム
		final Form<Void> form = new Form<Void>("form");
		add(form);

		// フィルター ステータス
		// The blank id leaves the status unset in OrgListModel, so every org is listed.
		final List<ChoiceElement> choiceFilter = new ArrayList<ChoiceElement>();
		choiceFilter.add(new ChoiceElement(" ", "すべて"));
		// Each status map key becomes a choice id that loadOrgs parses with Integer.parseInt, so
		// every key must be a decimal integer string or loading throws NumberFormatException.
		Map<String, String> map = Org.getStatusMap();
		for (Map.Entry<String, String> e : map.entrySet()) {
			choiceFilter.add(new ChoiceElement(e.getKey(), e.getValue()));
		}
		final Model<ChoiceElement> filterModel = new Model<ChoiceElement>();
		ChoiceElement.setDropDownList(filterModel, choiceFilter, " ");
		final DropDownChoice<ChoiceElement> filter = new DropDownChoice<ChoiceElement>("filter", filterModel, choiceFilter, new ChoiceElement.Renderer());
		form.add(filter);

		// 並び順
		// OrgListModel reads the sort choice unchecked, so it must always hold one.
		final List<ChoiceElement> choiceSort = new ArrayList<ChoiceElement>();
		// The id "1" is the only one loadOrgs treats as descending; any other id sorts ascending.
		choiceSort.add(new ChoiceElement("1", "新しい順"));
		choiceSort.add(new ChoiceElement("0", "古い順"));
		final Model<ChoiceElement> sortModel = new Model<ChoiceElement>();
		ChoiceElement.setDropDownList(sortModel, choiceSort, "1");
		final DropDownChoice<ChoiceElement> sort = new DropDownChoice<ChoiceElement>("sort", sortModel, choiceSort, new ChoiceElement.Renderer());
		form.add(sort);

		// 一覧コンテナ
		final WebMarkupContainer listContainer = new WebMarkupContainer("listContainer");
		// Needed so the two onchange behaviours can repaint the container, and with it the list
		// and the navigator, by markup id.
		listContainer.setOutputMarkupId(true);
		form.add(listContainer);

		// 一覧
		final OrgListView orglist = new OrgListView("orglist", new OrgListModel(this, filterModel, sortModel), 20);
		listContainer.add(orglist);

		// ページング
		listContainer.add(new OrgEntryListPagePagingNavigator("paging", orglist, orglist));

		// ####################
		// フィルター・並び順の変更時に一覧をAjaxで更新
		// ####################
		filter.add(new FilterChangeBehavior("onchange", listContainer));
		// Both behaviours only repaint. The new choice reaches filterModel or sortModel because
		// AjaxFormComponentUpdatingBehavior updates the component's model before onUpdate runs.
		sort.add(new SortChangeBehavior("onchange", listContainer));
	}

	/**
	 * Static model holding the page, for orgDao, plus the two dropdown models. Only these
	 * references are kept; the org list itself is rebuilt by load.
	 */
	static class OrgListModel extends LoadableDetachableModel<List<Org>> {
		private final OrgEntryListPage page;
		private final Model<ChoiceElement> filterModel;
		private final Model<ChoiceElement> sortModel;
		OrgListModel(OrgEntryListPage page, Model<ChoiceElement> filterModel, Model<ChoiceElement> sortModel) {
			this.page = page;
			this.filterModel = filterModel;
			this.sortModel = sortModel;
		}

		protected List<Org> loadOrgs() {
			Org cnd = new Org();
			// Traced: the すべて choice has id " ", which trims to empty, so no status is set and the
			// query is unfiltered. A numeric id is parsed and set as the status condition, and a
			// null selection leaves the condition empty.
			if (filterModel.getObject() != null) {
				String filterId = filterModel.getObject().getId();
				if ((filterId != null) && (!filterId.trim().equals(""))) {
					int iFilterId = Integer.parseInt(filterId);
					cnd.setStatus(iFilterId);
				}
			}
			List<Org> entryOrgs = page.orgDao.get(cnd);

			//ソート　見る順に
			boolean desc = sortModel.getObject().getId().equals("1");
			// The list from orgDao is sorted in place; desc is true only for id "1", the 新しい順
			// choice.
			Collections.sort(entryOrgs, new Org.EntryDateComparator(desc));
			return entryOrgs;
		}
		@Override
		protected List<Org> load() {
			return loadOrgs();
		}
	}

	static class OrgListView extends PageableListView<Org> {
		private static final long serialVersionUID = 1L;

		OrgListView(String id, IModel model, int rowsPerPage) {
			super(id, model, rowsPerPage);
		}

		protected void populateItem(ListItem<Org> item) {
			Org org = item.getModelObject();

			item.add(new Label("kind", org.getKind_Disp()));


			Link<Void> lnkName = new OrgNameLink("lnkName", org);
			// An empty or null name shows as ※, so the link still has visible text to click.
			String name = org.getNameOrAdminname();
			if (StringUtils.isEmpty(name)) name = "※";

			Label lnklblName = new Label("lnklblName", name);
			lnkName.add(lnklblName);
			item.add(lnkName);


			item.add(new Label("status", org.getStatus_Disp()));

			item.add(new Label("entrydate", org.getEntrydate_Disp()));

		}
	}

	static class OrgNameLink extends Link<Void> {
		private final Org org;
		OrgNameLink(String id, Org org) {
			super(id);
			this.org = org;
		}

		@Override
		public void onClick() {
			PageParameters param = new PageParameters();
			param.add("orgid", org.getOrgid());
			OrgEntryDetailPage nextPage = new OrgEntryDetailPage(param);
			// The detail page receives this list page instance, with its current dropdown choices,
			// as its return page.
			nextPage.setReturnPage(getPage());

			setResponsePage(nextPage);
		}
	}

	static class OrgEntryListPagePagingNavigator extends PagingNavigator {
		private final PageableListView listView;
		OrgEntryListPagePagingNavigator(String id, IPageable pageable, PageableListView listView) {
			super(id, pageable);
			this.listView = listView;
		}

		/**
		 * Hidden when listView reports no rows, for example when the chosen status matches no org.
		 */
		@Override
		public boolean isVisible() {
			if (listView.size() > 0) {
				return true;
			} else {
				return false;
			}

		}
	}

	/**
	 * Fires on the dropdown's onchange event; FilterChangeBehavior and SortChangeBehavior differ
	 * only in name.
	 */
	static class FilterChangeBehavior extends AjaxFormComponentUpdatingBehavior {
		private final WebMarkupContainer container;
		FilterChangeBehavior(String event, WebMarkupContainer container) {
			super(event);
			this.container = container;
		}
		protected void onUpdate(AjaxRequestTarget target) {
			target.add(container);
		}
	}

	static class SortChangeBehavior extends AjaxFormComponentUpdatingBehavior {
		private final WebMarkupContainer container;
		SortChangeBehavior(String event, WebMarkupContainer container) {
			super(event);
			this.container = container;
		}
		protected void onUpdate(AjaxRequestTarget target) {
			target.add(container);
		}
	}
}
