/*
 * Lets the logged-in user leave a group they belong to; the button is visible only while the row's
 * status equals Grpusr.STATUS_参加中. After confirmation it calls set脱退設定 on the stored Grpusr and
 * saves it with grpusrDao.update. It then reports success and repaints listBContainer.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

class JoinedGroupList脱会Button extends CommonFrameA.ConfirmAjaxButton {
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
  JoinedGroupList脱会Button(GroupListPage groupListPage, String id,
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
    return "グループ「" + groupname + "」から脱退します。";
  }

  @Override
  void executableWork() {
    // The status change itself is left to set脱退設定 on the entity; this button only persists the
    // result.
    grpusr.set脱退設定();
    groupListPage.grpusrDao.update(grpusr, loginUserId);
  }

  @Override
  void executeAfter(AjaxRequestTarget target) {
    feedbackPanel.info("グループ「" + groupname + "」から脱退しました。");
    target.add(listBContainer);
  }

  @Override
  public boolean isVisible() {
    // A null status or any other value, such as 招待中, falls through to false, so invited rows get
    // the decline button instead.
    if (Grpusr.STATUS_参加中.equals(grpusr.getStatus())) {
      return true;
    }
    return false;
  }
}
