package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that sets a member row to the left state. It uses the same rights check as the invitation
 * cancel button and also never shows on the logged-in user's own row.
 */
class GroupMemberListPage$4$3 extends CommonFrameA.ConfirmAjaxButton {
    final GroupMemberListPage$4 listView;
    private final String memberName;
    private final Grpusr grpusr;
    private final Integer loginUserId;
    private final FeedbackPanel feedbackPanel;
    private final WebMarkupContainer listContainer;
    private final Integer targetGroupAdminid;
    private final Usr member;
    private final AppSession.LoginUser loginUser;

    GroupMemberListPage$4$3(GroupMemberListPage$4 listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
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
        return String.valueOf(this.memberName) + "さんを脱退させます。";
    }

    /**
     * The row's Grpusr is changed in memory first, then passed to update. update writes the object
     * as it stands, so the order of these two calls matters.
     */
    @Override
    void executableWork() {
        this.grpusr.set脱退設定();
        this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
    }

    @Override
    void executeAfter(AjaxRequestTarget target) {
        this.feedbackPanel.info(String.valueOf(this.memberName) + "さんを脱退させました。");
        target.add(new Component[]{this.listContainer});
    }

    /**
     * Three gates in order: group admin or system admin, then not the viewer's own row, then
     * status STATUS_参加中. Any gate that fails hides the button.
     */
    @Override
    public boolean isVisible() {
        if (!this.loginUserId.equals(this.targetGroupAdminid)) {
            if (!this.listView.page.isSystemAdmin()) {
                return false;
            }
        }
        // The own-row test uses the session LoginUser's usrid. This is a separate value from the
        // loginUserId used in the rights check above.
        if (this.member.getUsrid().equals(this.loginUser.getUsrid())) {
            return false;
        }
        if (!Grpusr.STATUS_参加中.equals(this.grpusr.getStatus())) {
            return false;
        }
        return true;
    }
}
