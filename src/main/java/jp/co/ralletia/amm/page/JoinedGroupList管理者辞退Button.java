/*
 * Declines a pending admin handover; the button is shown only while the row's admin status equals
 * Grpusr.STATUS_ADMIN_移管依頼中. On confirmation it resets that status to 未設定 and saves the row
 * through grpusrDao. It then posts an info message and repaints listBContainer only. The Grp
 * itself is not touched, so the group's admin stays as it was.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

class JoinedGroupList管理者辞退Button extends CommonFrameA.ConfirmAjaxButton {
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
  JoinedGroupList管理者辞退Button(GroupListPage groupListPage, String id,
      String groupname, Grpusr grpusr,
      Integer loginUserId, FeedbackPanel feedbackPanel,
      WebMarkupContainer listBContainer) {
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
    return "グループ「" + groupname + "」の管理者を辞退します。";
  }

  @Override
  void executableWork() {
    // isVisible reads this same Grpusr instance, so the changed status hides the button when list
    // B is re-rendered.
    grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_未設定);
    groupListPage.grpusrDao.update(grpusr, loginUserId);
  }

  @Override
  void executeAfter(AjaxRequestTarget target) {
    feedbackPanel.info("グループ「" + groupname + "」の管理者を辞退しました。");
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
