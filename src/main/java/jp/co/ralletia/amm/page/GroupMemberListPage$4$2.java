package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Invitation cancel button for one member row. It keeps the Grpusr and the ids captured when the
 * row was built, and acts on that snapshot until the list is rebuilt.
 */
class GroupMemberListPage$4$2 extends CommonFrameA.ConfirmAjaxButton {
    final GroupMemberListPage$4 listView;
    private final String memberName;
    private final Grpusr grpusr;
    private final Integer loginUserId;
    private final FeedbackPanel feedbackPanel;
    private final WebMarkupContainer listContainer;
    private final Integer targetGroupAdminid;

    GroupMemberListPage$4$2(GroupMemberListPage$4 listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid) {
        frame.super(id);
        this.listView = listView;
        this.memberName = memberName;
        this.grpusr = grpusr;
        this.loginUserId = loginUserId;
        this.feedbackPanel = feedbackPanel;
        this.listContainer = listContainer;
        this.targetGroupAdminid = targetGroupAdminid;
    }

    /**
     * memberName goes through String.valueOf, so a null name shows as "null" in the prompt.
     */
    @Override
    protected String getConfirmMessage() {
        return String.valueOf(this.memberName) + "さんへの招待を取消します。";
    }

    @Override
    void executableWork() {
        this.listView.page.grpusrDao.removeLogical(this.grpusr, this.loginUserId);
    }

    /**
     * Repaints the whole list container rather than this row alone, so every row is redrawn
     * against the current button states.
     */
    @Override
    void executeAfter(AjaxRequestTarget target) {
        this.feedbackPanel.info(String.valueOf(this.memberName) + "さんへの招待を取消しました。");
        target.add(new Component[]{this.listContainer});
    }

    /**
     * Visible only to the group admin (loginUserId equals targetGroupAdminid) or a system admin,
     * and only while the row status is STATUS_招待中. A null status fails the constant-first equals
     * and hides the button. A null loginUserId throws instead.
     */
    @Override
    public boolean isVisible() {
        if (!this.loginUserId.equals(this.targetGroupAdminid)) {
            if (!this.listView.page.isSystemAdmin()) {
                return false;
            }
        }
        if (!Grpusr.STATUS_招待中.equals(this.grpusr.getStatus())) {
            return false;
        }
        return true;
    }
}
