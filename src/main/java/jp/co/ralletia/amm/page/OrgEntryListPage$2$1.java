package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.request.mapper.parameter.PageParameters;

class listItemViewName_Class extends Link<Void> {
	private final Org org;
	listItemViewName_Class(String id, Org org) {
		super(id);
		this.org = org;
	}

	/**
	 * This page is passed as the return page so the detail page can navigate back to the list.
	 */
	@Override
	public void onClick() {
		PageParameters param = new PageParameters();
		param.add("orgid", org.getOrgid());
		OrgEntryDetailPage nextPage = new OrgEntryDetailPage(param);
		nextPage.setReturnPage(getPage());

		setResponsePage(nextPage);
	}
}
