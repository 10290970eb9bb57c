package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;

/**
 * Paged list of the group's Grpusr rows, rowsPerPage per page. Every button in a row gets the same
 * targetGroupAdminid, loginUserId and loginUser captured when the list was built.
 */
class GroupMemberListPage$4 extends PageableListView<Grpusr> {
    private static final  long serialVersionUID = 1L;
    final GroupMemberListPage page;
    private final Grp targetGroup;
    private final Integer loginUserId;
    private final FeedbackPanel feedbackPanel;
    private final WebMarkupContainer listContainer;
    private final Integer targetGroupAdminid;
    private final AppSession.LoginUser loginUser;

    GroupMemberListPage$4(GroupMemberListPage page, String id, IModel listModel, int rowsPerPage, Grp targetGroup, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, AppSession.LoginUser loginUser) {
        super(id, listModel, rowsPerPage);
        this.page = page;
        this.targetGroup = targetGroup;
        this.loginUserId = loginUserId;
        this.feedbackPanel = feedbackPanel;
        this.listContainer = listContainer;
        this.targetGroupAdminid = targetGroupAdminid;
        this.loginUser = loginUser;
    }

    /**
     * Builds one row. Wicket needs these component ids to match the markup: name, joindate,
     * status, isAdmin, buttonReject, buttonLeave, buttonAdmin and buttonAdminReject.
     */
    @Override
    protected void populateItem(ListItem<Grpusr> item) {
        Grpusr grpusr = item.getModelObject();
        // One user lookup per row. If getByUsrid yields null, the getName call below throws.
        Usr member = this.page.usrDao.getByUsrid(grpusr.getUsrid());
        /**
         * メンバー名
         */
        String memberName = member.getName();
        /**
         * メンバー名
         */
        item.add(new Component[]{new Label("name", memberName)});
        /**
         * 入会日
         */
        item.add(new Component[]{new Label("joindate", AppUtils.toStrYyyyMMdd(grpusr.getJoindate()))});
        /**
         * ステータス
         */
        item.add(new Component[]{new Label("status", grpusr.getStatus合算())});
        /**
         * 管理者マーク
         */
        // All four buttons are always added to the row. Which ones appear is decided in their own
        // isVisible, so a status change shows after the container repaints.
        item.add(new Component[]{new GroupMemberListPage$4$1(this, "isAdmin", "このグループの管理者です。", member, this.targetGroup)});
        /**
         * 招待拒否ボタン
         */
        item.add(new Component[]{new GroupMemberListPage$4$2(this, this.page, "buttonReject", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid)});
        /**
         * 脱退設定ボタン
         */
        item.add(new Component[]{new GroupMemberListPage$4$3(this, this.page, "buttonLeave", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser)});
        /**
         * 管理者依頼ボタン
         */
        item.add(new Component[]{new GroupMemberListPage$4$4(this, this.page, "buttonAdmin", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser)});
        /**
         * 管理者依頼取消ボタン
         */
        item.add(new Component[]{new GroupMemberListPage$4$5(this, this.page, "buttonAdminReject", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser)});
    }
}
