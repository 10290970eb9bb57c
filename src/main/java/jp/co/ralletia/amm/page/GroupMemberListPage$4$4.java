package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that asks a participating member to take over as group admin. It does this by setting
 * statusadmin on that member's row to STATUS_ADMIN_移管依頼中.
 */
class GroupMemberListPage$4$4 extends CommonFrameA.ConfirmAjaxButton {
    final GroupMemberListPage$4 listView;
    private final String memberName;
    private final Grpusr grpusr;
    private final Integer loginUserId;
    private final FeedbackPanel feedbackPanel;
    private final WebMarkupContainer listContainer;
    private final Integer targetGroupAdminid;
    private final Usr member;
    private final AppSession.LoginUser loginUser;

    GroupMemberListPage$4$4(GroupMemberListPage$4 listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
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
        return String.valueOf(this.memberName) + "さんに管理者を依頼します。";
    }

    /**
     * Only statusadmin on this member row changes. The group's adminusrid is not touched here, so
     * the current admin keeps the admin mark.
     */
    @Override
    void executableWork() {
        this.grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_移管依頼中);
        this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
    }

    @Override
    void executeAfter(AjaxRequestTarget target) {
        this.feedbackPanel.info(String.valueOf(this.memberName) + "さんに管理者を依頼しました。");
        target.add(new Component[]{this.listContainer});
    }

    /**
     * Same gates as the leave button: rights, not the viewer's own row, and status STATUS_参加中. It
     * is also hidden while a request is already pending.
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
        // This test is the exact opposite of the one in the request cancel button. When the
        // earlier gates pass, exactly one of the two buttons shows on a row.
        if (Grpusr.STATUS_ADMIN_移管依頼中.equals(this.grpusr.getStatusadmin())) {
            return false;
        }
        return true;
    }
}
