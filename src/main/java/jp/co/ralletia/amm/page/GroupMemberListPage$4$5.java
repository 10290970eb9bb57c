package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that withdraws a pending admin request by putting statusadmin back to STATUS_ADMIN_未設定.
 */
class GroupMemberListPage$4$5 extends CommonFrameA.ConfirmAjaxButton {
    final GroupMemberListPage$4 listView;
    private final String memberName;
    private final Grpusr grpusr;
    private final Integer loginUserId;
    private final FeedbackPanel feedbackPanel;
    private final WebMarkupContainer listContainer;
    private final Integer targetGroupAdminid;
    private final Usr member;
    private final AppSession.LoginUser loginUser;

    GroupMemberListPage$4$5(GroupMemberListPage$4 listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
        frame.super(id);
        this.listView = listView;
        this.memberName = memberName;
        this.grpusr = grpusr;
        this.loginUserId = loginUserId;
        this.feedbackPanel = feedbackPanel;
        this.listContainer = listContainer;
        this.targetGroupAdminid = targetGroupAdminid;
        this.member = member;
        this.loginUser = loginUser;
    }

    @Override
    protected String getConfirmMessage() {
        return String.valueOf(this.memberName) + "さんへの管理者依頼を取消します。";
    }

    /**
     * Always writes STATUS_ADMIN_未設定, not whatever statusadmin held before the request. update
     * then stores the whole row object held by this button.
     */
    @Override
    void executableWork() {
        this.grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_未設定);
        this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
    }

    @Override
    void executeAfter(AjaxRequestTarget target) {
        this.feedbackPanel.info(String.valueOf(this.memberName) + "さんへの管理者依頼を取消しました。");
        target.add(new Component[]{this.listContainer});
    }

    /**
     * Gates: group admin or system admin, not the viewer's own row, status STATUS_参加中, and
     * statusadmin equal to STATUS_ADMIN_移管依頼中. The last gate mirrors the admin request button, so
     * exactly one of the two shows when the first three pass.
     */
    @Override
    public boolean isVisible() {
        if (!this.loginUserId.equals(this.targetGroupAdminid)) {
            if (!this.listView.page.isSystemAdmin()) {
                return false;
            }
        }
        if (this.member.getUsrid().equals(this.loginUser.getUsrid())) {
            return false;
        }
        if (!Grpusr.STATUS_参加中.equals(this.grpusr.getStatus())) {
            return false;
        }
        // A null statusadmin fails this test and hides the button.
        if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(this.grpusr.getStatusadmin())) {
            return false;
        }
        return true;
    }
}
