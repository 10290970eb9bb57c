/*
 * Deletes one group from the list page after the user confirms. executableWork removes the group
 * logically, then marks each membership row of that group as withdrawn, passing the logged-in user
 * id to every write. executeAfter then posts a feedback message and repaints the list container so
 * the change shows.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that deletes a group. Every membership row of the group is marked withdrawn first
 * (the group itself is removed logically).
 */
class GroupListDeleteButton extends CommonFrameA.ConfirmAjaxButton {
	final GroupListPage groupListPage;
	private final Grp grp;
	private final Integer loginUserId;
	private final FeedbackPanel feedbackPanel;
	private final WebMarkupContainer listAContainer;

	/**
	 * コンストラクタ
	 *
	 * @param id wicket:id
	 */
	GroupListDeleteButton(GroupListPage groupListPage, String id, Grp grp,
			Integer loginUserId, FeedbackPanel feedbackPanel,
			WebMarkupContainer listAContainer) {
		// ConfirmAjaxButton is an inner class of CommonFrameA, so this qualified super call binds
		// the button to the given page as its enclosing instance.
		groupListPage.super(id);
		this.groupListPage = groupListPage;
		this.grp = grp;
		this.loginUserId = loginUserId;
		this.feedbackPanel = feedbackPanel;
		this.listAContainer = listAContainer;
	}

	@Override
	protected String getConfirmMessage() {
		return ("すべてのメンバーを脱退させ、グループを削除します。");
	}

	@Override
	void executableWork() {
		// グループ削除
		groupListPage.grpDao.removeLogical(grp, loginUserId);
		// メンバーも全員脱退に
		Grpusr members = new Grpusr();
		// Only grpid is set on this condition object, so the lookup is not narrowed by status;
		// rows that are already withdrawn are set and updated again.
		members.setGrpid(grp.getGrpid());
		for (Grpusr member : groupListPage.grpusrDao.get(members)) {
			member.set脱退設定();
			groupListPage.grpusrDao.update(member, loginUserId);
		}
	}

	@Override
	void executeAfter(AjaxRequestTarget target) {
		feedbackPanel.info(grp.getName() + " のすべてのメンバーを脱退させ、グループを削除しました。");
		target.add(listAContainer);
	}
}
