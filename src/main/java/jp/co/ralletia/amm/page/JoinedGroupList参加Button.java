/*
 * Accepts a pending group invitation for one membership row, as the confirm-button counterpart of
 * the decline button. The confirm text names the group, executableWork stamps the join time and
 * sets the status to 参加中 before writing the row as loginUserId, and executeAfter posts a notice
 * and re-renders listBContainer. isVisible reads the same grpusr object that executableWork
 * changes.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that accepts a pending group invitation. It is offered only while the membership is
 * still in the invited state.
 */
class JoinedGroupList参加Button extends CommonFrameA.ConfirmAjaxButton {
	final GroupListPage groupListPage;
	private final String groupname;
	private final Grpusr grpusr;
	private final Integer loginUserId;
	private final FeedbackPanel feedbackPanel;
	private final WebMarkupContainer listBContainer;

	/**
	 * コンストラクタ
	 *
	 * @param id wicket:id
	 */
	JoinedGroupList参加Button(GroupListPage groupListPage, String id,
			String groupname, Grpusr grpusr,
			Integer loginUserId, FeedbackPanel feedbackPanel,
			WebMarkupContainer listBContainer) {
		// ConfirmAjaxButton is an inner class of CommonFrameA, so its constructor needs an
		// enclosing instance, here the page.
		groupListPage.super(id);
		this.groupListPage = groupListPage;
		this.groupname = groupname;
		this.grpusr = grpusr;
		this.loginUserId = loginUserId;
		this.feedbackPanel = feedbackPanel;
		this.listBContainer = listBContainer;
	}

	@Override
	protected String getConfirmMessage() {
		return "グループ「" + groupname + "」に参加します。";
	}

	@Override
	void executableWork() {
		// 日時保存
		grpusr.setJoindate(AppUtils.createNowLong());
		//参加中
		grpusr.setStatus(Grpusr.STATUS_参加中);
		// The join date and the status are both set on grpusr first, so this one update writes
		// both. Because the object now holds 参加中, the next render hides this button.
		groupListPage.grpusrDao.update(grpusr, loginUserId);
	}

	@Override
	void executeAfter(AjaxRequestTarget target) {
		feedbackPanel.info("グループ「" + groupname + "」に参加しました。");
		target.add(listBContainer);
	}

	@Override
	public boolean isVisible() {
		// 招待中以外は見えない。
		if (!Grpusr.STATUS_招待中.equals(grpusr.getStatus())) {
			// equals is called on the constant, so a null status also hides the button.
			return false;
		}
		return true;
	}
}
