/*
 * Renders one pageable row per Grpusr membership record, showing the group's name, member count,
 * admin name, join date and status, with five action buttons. The row model carries only the group
 * id, so each row loads its Grp and admin user through the DAOs on the owning GroupListPage. The
 * join, reject, leave and admin-reject buttons receive listBContainer, while the admin-accept
 * button also receives the Grp, the session login user and listAContainer.
 */
package jp.co.ralletia.amm.page;

import java.util.Date;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;

class JoinedGroupListView extends PageableListView<Grpusr> {
	private static final long serialVersionUID = 1L;
	final GroupListPage groupListPage;
	private final Integer loginUserId;
	private final FeedbackPanel feedbackPanel;
	private final WebMarkupContainer listBContainer;
	private final AppSession.LoginUser loginUser;
	private final WebMarkupContainer listAContainer;

	JoinedGroupListView(final GroupListPage groupListPage, final String id, final IModel<? extends List<? extends Grpusr>> model,
			final int rowsPerPage, final Integer loginUserId, final FeedbackPanel feedbackPanel,
			final WebMarkupContainer listBContainer, final AppSession.LoginUser loginUser, final WebMarkupContainer listAContainer) {
		super(id, model, rowsPerPage);
		this.groupListPage = groupListPage;
		this.loginUserId = loginUserId;
		this.feedbackPanel = feedbackPanel;
		this.listBContainer = listBContainer;
		this.loginUser = loginUser;
		this.listAContainer = listAContainer;
	}

	@Override
	protected void populateItem(final ListItem<Grpusr> item) {
		final Grpusr grpusr = item.getModelObject();
		// The group is looked up by the membership's grpid, and its name is reused for the label
		// and all five buttons.
		final Grp grp = groupListPage.grpDao.getByGrpid(grpusr.getGrpid());
		final String groupname = grp.getName();
		item.add(new Label("groupname", groupname));
		item.add(new Label("membercount", groupListPage.grpusrDao.getMembercount参加中AsString(grp.getGrpid())));
		final String adminname = groupListPage.usrDao.getByUsrid(grp.getAdminusrid()).getName();
		item.add(new Label("leadername", adminname));

		final Date joindate = AppUtils.toDate(grpusr.getJoindate());
		// When the stored join date converts to null, the label shows an empty string instead of a
		// formatted date.
		String joindateStr = "";
		if (joindate != null) {
			joindateStr = AppUtils.toStrYyyyMMdd(joindate);
		}
		item.add(new Label("joindate", joindateStr));

		// The status column shows the value of getStatus合算 for the membership row as given.
		item.add(new Label("status", grpusr.getStatus合算()));

		item.add(new JoinedGroupList参加Button(groupListPage, "buttonJoin", groupname, grpusr, loginUserId, feedbackPanel, listBContainer));
		item.add(new JoinedGroupList不参加Button(groupListPage, "buttonReject", groupname, grpusr, loginUserId, feedbackPanel,
				listBContainer));
		item.add(new JoinedGroupList脱会Button(groupListPage, "buttonLeave", groupname, grpusr, loginUserId, feedbackPanel, listBContainer));

		// Only this button gets both containers, the Grp and the login user, while the other four
		// get listBContainer alone.
		item.add(new JoinedGroupList管理者承諾Button(groupListPage, "buttonAdminAccept", groupname, grpusr, loginUserId, grp, loginUser,
				feedbackPanel, listAContainer, listBContainer));
		item.add(new JoinedGroupList管理者辞退Button(groupListPage, "buttonAdminReject", groupname, grpusr, loginUserId, feedbackPanel,
				listBContainer));
	}
}
