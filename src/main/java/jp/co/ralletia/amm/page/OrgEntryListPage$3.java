package jp.co.ralletia.amm.page;

import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.navigation.paging.PagingNavigator;

class OrgEntryListPagePagingNavigator extends PagingNavigator {
	private final PageableListView listView;
	OrgEntryListPagePagingNavigator(String id, IPageable pageable, PageableListView listView) {
		super(id, pageable);
		this.listView = listView;
	}

	/**
	 * Hides the paging links when the list view has no rows, e.g. when the filter matches nothing.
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
