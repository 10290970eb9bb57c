/*
 * Renders one pageable table row per Grp, showing its name, creation date, member count and the
 * admin's name, plus a bookmarkable link to GroupMemberListPage and a delete button. Counts and
 * names come through the DAOs held by the owning GroupListPage, so each rendered row makes its own
 * lookups.
 */
package jp.co.ralletia.amm.page;

import java.util.List;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grp;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

class GroupListView extends PageableListView<Grp> {
	private static final long serialVersionUID = 1L;
	final GroupListPage groupListPage;
	private final Integer loginUserId;
	private final FeedbackPanel feedbackPanel;
	private final WebMarkupContainer listAContainer;

	GroupListView(final GroupListPage groupListPage, final String id, final IModel<? extends List<? extends Grp>> model, final int rowsPerPage,
			final Integer loginUserId, final FeedbackPanel feedbackPanel, final WebMarkupContainer listAContainer) {
		// rowsPerPage fixes how many Grp rows each page of the view shows.
		super(id, model, rowsPerPage);
		this.groupListPage = groupListPage;
		this.loginUserId = loginUserId;
		this.feedbackPanel = feedbackPanel;
		this.listAContainer = listAContainer;
	}

	@Override
	protected void populateItem(final ListItem<Grp> item) {
		final Grp grp = item.getModelObject();
		item.add(new Label("groupname", grp.getName()));
		item.add(new Label("createdate", AppUtils.toStrYyyyMMdd(grp.getCreatedate())));
		item.add(new Label("membercount", groupListPage.grpusrDao.getMembercount参加中AsString(grp.getGrpid())));
		// The leader shown is the user whose id matches the group's admin user id.
		final String adminname = groupListPage.usrDao.getByUsrid(grp.getAdminusrid()).getName();
		item.add(new Label("leadername", adminname));

		final PageParameters param = new PageParameters();
		// Only grpid goes into the link, so the member list page is reached by a URL built from
		// that value alone.
		param.add("grpid", grp.getGrpid());
		item.add(new BookmarkablePageLink<Object>("goMemberlist", GroupMemberListPage.class, param));

		// The delete button gets the same feedback panel and container instances the page passed
		// into this view.
		item.add(new GroupListDeleteButton(groupListPage, "buttonDelete", grp, loginUserId, feedbackPanel, listAContainer));
	}
}
