/*
 * Accepts a pending admin handover of a group for the logged-in user. On confirmation it stamps
 * the membership row with the current time and the 移管完了 admin status and saves it. It then makes
 * the login user the group's admin and saves the group. Unlike the other joined-group buttons, it
 * repaints both listAContainer and listBContainer.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * Button that accepts an admin handover for the group. It shows under the same condition as the
 * decline button in JoinedGroupList管理者辞退Button, so both appear together.
 */
class JoinedGroupList管理者承諾Button extends CommonFrameA.ConfirmAjaxButton {
  final GroupListPage groupListPage;
  private final String groupname;
  private final Grpusr grpusr;
  private final Integer loginUserId;
  private final Grp grp;
  private final AppSession.LoginUser loginUser;
  private final FeedbackPanel feedbackPanel;
  private final WebMarkupContainer listAContainer;
  private final WebMarkupContainer listBContainer;

  /**
   * コンストラクタ
   *
   * @param id wicket:id
   */
  JoinedGroupList管理者承諾Button(GroupListPage groupListPage, String id,
      String groupname, Grpusr grpusr,
      Integer loginUserId, Grp grp, AppSession.LoginUser loginUser,
      FeedbackPanel feedbackPanel, WebMarkupContainer listAContainer,
      WebMarkupContainer listBContainer) {
    groupListPage.super(id);
    this.groupListPage = groupListPage;
    this.groupname = groupname;
    this.grpusr = grpusr;
    this.loginUserId = loginUserId;
    this.grp = grp;
    this.loginUser = loginUser;
    this.feedbackPanel = feedbackPanel;
    this.listAContainer = listAContainer;
    this.listBContainer = listBContainer;
  }

  @Override
  protected String getConfirmMessage() {
    return "グループ「" + groupname + "」の管理者を承諾します。";
  }

  @Override
  void executableWork() {
    // The Grpusr is saved before the Grp, and both DAO calls receive the same loginUserId.
    grpusr.setAdmindate(AppUtils.createNowLong());
    // isVisible reads this same Grpusr instance, so once the status is no longer 移管依頼中 the button
    // hides on the next render.
    grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_移管完了);
    groupListPage.grpusrDao.update(grpusr, loginUserId);

    // The group's new admin id comes from loginUser.getUsrid(), while loginUserId is only handed
    // to the DAO calls.
    grp.setAdminusrid(loginUser.getUsrid());
    groupListPage.grpDao.update(grp, loginUserId);
  }

  @Override
  void executeAfter(AjaxRequestTarget target) {
    feedbackPanel.info("グループ「" + groupname + "」の管理者を承諾しました。");
    target.add(listAContainer);
    target.add(listBContainer);
  }

  @Override
  public boolean isVisible() {
    if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(grpusr.getStatusadmin())) {
      return false;
    }
    return true;
  }
}
