package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Org;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.model.IModel;

class listItemView_Class extends PageableListView<Org> {
	private static final long serialVersionUID = 1L;

	listItemView_Class(String id, IModel model, int rowsPerPage) {
		super(id, model, rowsPerPage);
	}

	/**
	 * Builds one row per org with its kind, linked name, status and entry date.
	 */
	protected void populateItem(ListItem<Org> item) {
		Org org = item.getModelObject();

		item.add(new Label("kind", org.getKind_Disp()));


		Link<Void> lnkName = new listItemViewName_Class("lnkName", org);
		String name = org.getNameOrAdminname();
		// An empty name gets a placeholder mark so the link still has visible text to click.
		if (StringUtils.isEmpty(name)) name = "※";

		Label lnklblName = new Label("lnklblName", name);
		lnkName.add(lnklblName);
		item.add(lnkName);


		item.add(new Label("status", org.getStatus_Disp()));

		item.add(new Label("entrydate", org.getEntrydate_Disp()));

	}
}
