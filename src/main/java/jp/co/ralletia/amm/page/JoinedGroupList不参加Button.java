/*
 * Button in the joined-group list that declines a group invitation; it is shown only while the
 * row's status equals Grpusr.STATUS_招待中. After confirmation naming the group, it passes the stored
 * Grpusr to grpusrDao.removeLogical, then posts an info message and repaints only listBContainer.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grpusr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

class JoinedGroupList不参加Button extends CommonFrameA.ConfirmAjaxButton {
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
  JoinedGroupList不参加Button(GroupListPage groupListPage, String id,
      String groupname, Grpusr grpusr,
      Integer loginUserId, FeedbackPanel feedbackPanel,
      WebMarkupContainer listBContainer) {
    // ConfirmAjaxButton is an inner class of CommonFrameA, so this qualified super call binds the
    // button's enclosing instance to the given page.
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
    return "グループ「" + groupname + "」への参加を辞退します。";
  }

  @Override
  void executableWork() {
    groupListPage.grpusrDao.removeLogical(grpusr, loginUserId);
  }

  @Override
  void executeAfter(AjaxRequestTarget target) {
    feedbackPanel.info("グループ「" + groupname + "」への参加を辞退しました。");
    target.add(listBContainer);
  }

  @Override
  public boolean isVisible() {
    // Comparing from the constant side means a null status hides the button instead of throwing.
    if (!Grpusr.STATUS_招待中.equals(grpusr.getStatus())) {
      return false;
    }
    return true;
  }
}
