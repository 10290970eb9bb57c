package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import net.sourceforge.cobertura.coveragedata.HasBeenInstrumented;
import net.sourceforge.cobertura.coveragedata.TouchCollector;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that withdraws a pending admin request by putting statusadmin back to STATUS_ADMIN_未設定.
 */
class GroupMemberListPage$4$5 extends CommonFrameA.ConfirmAjaxButton implements HasBeenInstrumented {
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
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 1);
        this.listView = listView;
        this.memberName = memberName;
        this.grpusr = grpusr;
        this.loginUserId = loginUserId;
        this.feedbackPanel = feedbackPanel;
        this.listContainer = listContainer;
        this.targetGroupAdminid = targetGroupAdminid;
        this.member = member;
        this.loginUser = loginUser;
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 382);
    }

    @Override
    protected String getConfirmMessage() {
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 385);
        return String.valueOf(this.memberName) + "さんへの管理者依頼を取消します。";
    }

    /**
     * Always writes STATUS_ADMIN_未設定, not whatever statusadmin held before the request. update
     * then stores the whole row object held by this button.
     */
    @Override
    void executableWork() {
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 390);
        this.grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_未設定);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 391);
        this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 392);
    }

    @Override
    void executeAfter(AjaxRequestTarget target) {
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 396);
        this.feedbackPanel.info(String.valueOf(this.memberName) + "さんへの管理者依頼を取消しました。");
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 398);
        target.add(new Component[]{this.listContainer});
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 399);
    }

    /**
     * Gates: group admin or system admin, not the viewer's own row, status STATUS_参加中, and
     * statusadmin equal to STATUS_ADMIN_移管依頼中. The last gate mirrors the admin request button, so
     * exactly one of the two shows when the first three pass.
     */
    @Override
    public boolean isVisible() {
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 403);
        if (!this.loginUserId.equals(this.targetGroupAdminid)) {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 403, 0, true);
            if (!this.listView.page.isSystemAdmin()) {
                TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 403, 1, true);
                return false;
            }
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 403, 1, false);
        } else {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 403, 0, false);
        }
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 405);
        if (this.member.getUsrid().equals(this.loginUser.getUsrid())) {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 405, 0, true);
            return false;
        }
        TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 405, 0, false);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 407);
        if (!Grpusr.STATUS_参加中.equals(this.grpusr.getStatus())) {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 407, 0, true);
            return false;
        }
        TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 407, 0, false);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 409);
        // A null statusadmin fails this test and hides the button.
        if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(this.grpusr.getStatusadmin())) {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 409, 0, true);
            return false;
        }
        TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 409, 0, false);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$4$5", 410);
        return true;
    }
}
