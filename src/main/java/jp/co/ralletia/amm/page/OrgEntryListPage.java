package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * 機関申請一覧。ステータスで絞り込み、申請日で並べ替える。
 * The row, link, navigator and Ajax classes live in the package classes orgCreationDateModel,
 * listItemView_Class, listItemViewName_Class, OrgEntryListPagePagingNavigator,
 * filter2Panel_OnChange and filter3Panel_OnChange.
 */
public class OrgEntryListPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	/**
	 * ログイン済みかつ種別3のユーザーのみ
	 */
	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin() && AppSession.get().getLoginUser().getKind().equals(3)) {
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
		// The blank id leaves the status unset in orgCreationDateModel, so every org is listed.
		final List<ChoiceElement> choiceFilter = new ArrayList<ChoiceElement>();
		choiceFilter.add(new ChoiceElement(" ", "すべて"));
		Map<String, String> map = Org.getStatusMap();
		for (Map.Entry<String, String> e : map.entrySet()) {
			choiceFilter.add(new ChoiceElement(e.getKey(), e.getValue()));
		}
		final Model<ChoiceElement> filterModel = new Model<ChoiceElement>();
		ChoiceElement.setDropDownList(filterModel, choiceFilter, " ");
		final DropDownChoice<ChoiceElement> filter = new DropDownChoice<ChoiceElement>("filter", filterModel, choiceFilter, new ChoiceElement.Renderer());
		form.add(filter);

		// 並び順
		// orgCreationDateModel reads the sort choice unchecked, so it must always hold one.
		final List<ChoiceElement> choiceSort = new ArrayList<ChoiceElement>();
		choiceSort.add(new ChoiceElement("1", "新しい順"));
		choiceSort.add(new ChoiceElement("0", "古い順"));
		final Model<ChoiceElement> sortModel = new Model<ChoiceElement>();
		ChoiceElement.setDropDownList(sortModel, choiceSort, "1");
		final DropDownChoice<ChoiceElement> sort = new DropDownChoice<ChoiceElement>("sort", sortModel, choiceSort, new ChoiceElement.Renderer());
		form.add(sort);

		// 一覧コンテナ
		final WebMarkupContainer listContainer = new WebMarkupContainer("listContainer");
		listContainer.setOutputMarkupId(true);
		form.add(listContainer);

		// 一覧
		final listItemView_Class orglist = new listItemView_Class("orglist", new orgCreationDateModel(this, filterModel, sortModel), 20);
		listContainer.add(orglist);

		// ページング
		listContainer.add(new OrgEntryListPagePagingNavigator("paging", orglist, orglist));

		// ####################
		// フィルター・並び順の変更時に一覧をAjaxで更新
		// ####################
		filter.add(new filter2Panel_OnChange("onchange", listContainer));
		sort.add(new filter3Panel_OnChange("onchange", listContainer));
	}
}
