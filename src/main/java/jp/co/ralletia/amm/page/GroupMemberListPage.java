/*
 * Shows one group's membership rows, minus withdrawn ones, in a paged Ajax list and lets the
 * group's admin or a system admin act on them. The constructor checks the login and the grpid
 * parameter and builds the form's content only when both pass. Each row carries an admin mark and
 * four confirm buttons. Their isVisible re-tests on every render the viewer's rights, whether the
 * row is the viewer, and the row's status and statusadmin. Every button writes through grpusrDao
 * in executableWork, then executeAfter posts feedback and repaints listContainer, whose detachable
 * model reloads the rows.
 */
package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Lists the non-withdrawn members of one group (?grpid=) and lets the group admin or a system
 * admin invite a user by login id. The rows, their buttons, the message model and the navigator
 * are the nested classes below.
 */
public class GroupMemberListPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;

	/**
	 * Any logged-in session may open the page; the admin-only parts are gated by the visibility
	 * tests further down, not here.
	 */
	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin())
			return true;
		else
			return false;
	}

	/** 処理結果表示用（ResultMessageModel から参照） */
	private boolean complete = false;

	/** 招待するユーザーのログインID */
	private String inviteLoginidValue = "";

	public GroupMemberListPage(final PageParameters pageParams) {
		super();

		////////////////////////////////////////////////////////////
		// ベース
		////////////////////////////////////////////////////////////
		createCommonBackLinks();

		final FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		feedbackPanel.setOutputMarkupId(true);
		add(feedbackPanel);

		final Form<Void> form = new Form<Void>("form");
		add(form);
		// The form stays hidden until the login and parameter checks below pass.
		form.setVisible(false);

		final AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		// Without a login user there is no id to attribute writes to or to compare with the group
		// admin. Construction stops here with the form hidden, and none of the list or invite
		// components are created.
		if (loginUser == null) {
			error("ログイン情報が取得できません。");
			return;
		}
		final Integer loginUserId = loginUser.getUsrid();

		// パラメータ検査
		// A missing or non-numeric grpid becomes -1, which matches no group.
		String grpidParam = pageParams.get("grpid").toString("");
		// A null group covers an unknown id as well as whatever AppUtils.toInteger made of a bad
		// parameter; either way the page ends with only the error shown.
		final Grp targetGroup = grpDao.getByGrpid(AppUtils.toInteger(grpidParam));
		if (targetGroup == null) {
			error("パラメータgrpidが不正です。");
			return;
		}

		form.setVisible(true);

		// 処理結果表示
		form.add(new Label("resutlMessage", new ResultMessageModel(this)));

		////////////////////////////////////////////////////////////
		// メンバー一覧
		////////////////////////////////////////////////////////////
		final GroupMemberListModel listModel = new GroupMemberListModel(targetGroup.getGrpid());

		// Every row button and the invite button repaint this container.
		final WebMarkupContainer listContainer = new WebMarkupContainer("listContainer");
		// The output markup id lets each AjaxRequestTarget.add(listContainer) in the buttons
		// replace this container in the browser, including the list, the navigator and the invite
		// field.
		listContainer.setOutputMarkupId(true);
		form.add(listContainer);

		// Twenty rows per page. Both the group object and its admin id are handed down: AdminMark
		// reads the admin from the Grp, while the action buttons compare the login user id with
		// targetGroupAdminid.
		final MemberListView list = new MemberListView(this, "list", listModel, 20, targetGroup, loginUserId,
				feedbackPanel, listContainer, targetGroup.getAdminusrid(), loginUser);
		listContainer.add(list);

		listContainer.add(new MemberListNavigator(this, "pagingList", list));

		////////////////////////////////////////////////////////////
		// 招待
		////////////////////////////////////////////////////////////
		// Shown to the group admin or a system admin, the same test as InvitationCancelButton.
		boolean canInvite = loginUserId.equals(targetGroup.getAdminusrid()) || isSystemAdmin();

		// PropertyModel reaches inviteLoginidValue by its name as a string, so renaming that field
		// breaks this binding only at runtime.
		TextField<String> inviteLoginid = new TextField<String>("inviteLoginid",
				new PropertyModel<String>(this, "inviteLoginidValue"));
		// canInvite is worked out once when the page is built, so unlike the row buttons these two
		// components do not re-check rights on later renders.
		inviteLoginid.setVisible(canInvite);
		listContainer.add(inviteLoginid);

		InviteButton buttonInvite = new InviteButton("buttonInvite", targetGroup, loginUserId, feedbackPanel, listContainer);
		buttonInvite.setVisible(canInvite);
		listContainer.add(buttonInvite);
	}

	/**
	 * グループのメンバー一覧（脱退済みを除く）。入会日の新しい順。
	 */
	class GroupMemberListModel extends LoadableDetachableModel<List<Grpusr>> {
		private static final long serialVersionUID = 1L;
		private final Integer grpid;

		GroupMemberListModel(Integer grpid) {
			this.grpid = grpid;
		}

		@Override
		protected List<Grpusr> load() {
			Grpusr cndGrpusr = new Grpusr();
			// With only grpid set, the condition is not narrowed by status, so withdrawn rows are
			// filtered out by hand in the loop.
			cndGrpusr.setGrpid(grpid);
			List<Grpusr> list = new ArrayList<Grpusr>();
			for (Grpusr gu : grpusrDao.get(cndGrpusr)) {
				// 脱退済みは除外する。
				if (!Grpusr.STATUS_脱退.equals(gu.getStatus()))
					list.add(gu);
			}
			// Sorting comes after filtering, so paging counts only the kept rows: with 45 kept
			// rows at 20 per page, the pages hold 20, 20 and 5 rows.
			Collections.sort(list, new Grpusr.JoindateComparator(true));
			return list;
		}
	}

	/**
	 * 招待ボタン　ログインIDで指定したユーザーを招待中としてグループに追加する。
	 */
	class InviteButton extends ConfirmAjaxButton {
		private static final long serialVersionUID = 1L;
		private final Grp targetGroup;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		// executeBefore で見つけたユーザー
		private Integer inviteUsrid;
		/**
		 * inviteUsrid and inviteUsrName carry the user found by executeBefore into executableWork
		 * and both messages. They are null until a check has reached its end, and each later check
		 * overwrites them.
		 */
		private String inviteUsrName;

		InviteButton(String id, Grp targetGroup, Integer loginUserId, FeedbackPanel feedbackPanel,
				WebMarkupContainer listContainer) {
			// As an inner class of this page, which extends CommonFrameA, the plain super call
			// gets its enclosing instance implicitly; the static buttons below must pass one with
			// frame.super.
			super(id);
			this.targetGroup = targetGroup;
			this.loginUserId = loginUserId;
			this.feedbackPanel = feedbackPanel;
			this.listContainer = listContainer;
		}

		@Override
		protected String getConfirmMessage() {
			// Reads inviteUsrName, which only executeBefore sets, so the prompt names the user
			// found by the latest check.
			return (inviteUsrName + "さんをグループ「" + targetGroup.getName() + "」に招待します。");
		}

		@Override
		boolean executeBefore() {
			// The trimmed value is written back to the field the text box is bound to, so the
			// later steps and the next render both use it.
			inviteLoginidValue = AppStringUtils.trim(inviteLoginidValue);
			validItem(inviteLoginidValue, "ログインID", 1, 256);
			if (hasInputError()) {
				return false;
			}

			// ユーザーの存在チェック（退会済みは招待できない）
			Usr usr = usrDao.getByLoginid(inviteLoginidValue);
			// A missing user and one whose status is 退会 get the same message, so the inviter
			// cannot tell the two cases apart.
			if (usr == null || Usr.STATUS_退会 == usr.getStatus()) {
				error("ログインID「" + inviteLoginidValue + "」のユーザーが見つかりません。");
				return false;
			}

			// 招待中・参加中のユーザーは招待できない
			Grpusr cndGrpusr = new Grpusr();
			cndGrpusr.setGrpid(targetGroup.getGrpid());
			cndGrpusr.setUsrid(usr.getUsrid());
			// Each blocking row adds its own error, and the loop does not stop early. A row in any
			// other status, such as 脱退, blocks nothing, so a user who has left can be invited
			// again and then gets a second, new row from executableWork.
			for (Grpusr gu : grpusrDao.get(cndGrpusr)) {
				if (Grpusr.STATUS_招待中.equals(gu.getStatus())) {
					error(usr.getName() + "さんはすでに招待中です。");
				} else if (Grpusr.STATUS_参加中.equals(gu.getStatus())) {
					error(usr.getName() + "さんはすでに参加中です。");
				}
			}

			inviteUsrid = usr.getUsrid();
			inviteUsrName = usr.getName();
			return !hasInputError();
		}

		@Override
		void executableWork() {
			// A fresh row is built and added rather than an old one reused; only the invitation
			// date and status are set on it, and no join date is written.
			Grpusr member = new Grpusr();
			member.setGrpid(targetGroup.getGrpid());
			member.setUsrid(inviteUsrid);
			member.setInvitationdate(AppUtils.createNowLong());
			member.setStatus(Grpusr.STATUS_招待中);
			grpusrDao.add(member, loginUserId);
		}

		@Override
		void executeAfter(AjaxRequestTarget target) {
			feedbackPanel.info(inviteUsrName + "さんをグループ「" + targetGroup.getName() + "」に招待しました。");
			// The field is cleared so the container renders it empty.
			inviteLoginidValue = "";
			// Repainting the container re-renders the emptied text field together with the
			// reloaded list, which now includes the new 招待中 row.
			target.add(listContainer);
		}
	}

	/**
	 * Text model held by the member list page. Each read checks the page's complete flag again, so the
	 * value is worked out on every render and nothing stored in the model is used.
	 */
	static class ResultMessageModel extends Model<String> {
		final GroupMemberListPage page;

		ResultMessageModel(GroupMemberListPage page) {
			super();
			this.page = page;
		}

		@Override
		public String getObject() {
			// Both branches give the empty string, so the label renders empty whether complete is
			// true or false.
			if (this.page.complete) {
				return "";
			}
			return "";
		}
	}

	/**
	 * Static nested list view; the page is passed in to reach its DAOs and isSystemAdmin. Every
	 * per-row component is created anew in populateItem.
	 */
	static class MemberListView extends PageableListView<Grpusr> {
		private static final  long serialVersionUID = 1L;
		final GroupMemberListPage page;
		private final Grp targetGroup;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		private final Integer targetGroupAdminid;
		private final AppSession.LoginUser loginUser;

		MemberListView(GroupMemberListPage page, String id, IModel listModel, int rowsPerPage, Grp targetGroup, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, AppSession.LoginUser loginUser) {
			super(id, listModel, rowsPerPage);
			this.page = page;
			this.targetGroup = targetGroup;
			this.loginUserId = loginUserId;
			this.feedbackPanel = feedbackPanel;
			this.listContainer = listContainer;
			this.targetGroupAdminid = targetGroupAdminid;
			this.loginUser = loginUser;
		}

		@Override
		protected void populateItem(ListItem<Grpusr> item) {
			// Each row makes its own usrDao lookup, so a full page of 20 rows makes 20 lookups. If
			// getByUsrid yields null for a row, member.getName() throws.
			Grpusr grpusr = item.getModelObject();
			Usr member = this.page.usrDao.getByUsrid(grpusr.getUsrid());
			/**
			 * メンバー名
			 */
			String memberName = member.getName();
			/**
			 * メンバー名
			 */
			item.add(new Label("name", memberName));
			/**
			 * 入会日
			 */
			item.add(new Label("joindate", AppUtils.toStrYyyyMMdd(grpusr.getJoindate())));
			/**
			 * ステータス
			 */
			item.add(new Label("status", grpusr.getStatus合算()));
			/**
			 * 管理者マーク
			 */
			// All four buttons are always added to the row. Which ones appear is decided in their own
			// isVisible, so a status change shows after the container repaints.
			item.add(new AdminMark(this, "isAdmin", "このグループの管理者です。", member, this.targetGroup));
			/**
			 * 招待拒否ボタン
			 */
			item.add(new InvitationCancelButton(this, this.page, "buttonReject", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid));
			/**
			 * 脱退設定ボタン
			 */
			item.add(new LeaveButton(this, this.page, "buttonLeave", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser));
			/**
			 * 管理者依頼ボタン
			 */
			item.add(new AdminRequestButton(this, this.page, "buttonAdmin", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser));
			/**
			 * 管理者依頼取消ボタン
			 */
			item.add(new AdminRequestCancelButton(this, this.page, "buttonAdminReject", memberName, grpusr, this.loginUserId, this.feedbackPanel, this.listContainer, this.targetGroupAdminid, member, this.loginUser));
		}
	}

	/**
	 * Visible only on the row whose user id equals the group's admin user id. Integer.equals
	 * compares values, so two ids with the same number match even when they are different objects.
	 */
	static class AdminMark extends Label {
		final MemberListView listView;
		private final Usr member;
		private final Grp targetGroup;

		AdminMark(MemberListView listView, String id, String label, Usr usr, Grp grp) {
			super(id, label);
			this.listView = listView;
			this.member = usr;
			this.targetGroup = grp;
		}

		@Override
		public boolean isVisible() {
			return this.member.getUsrid().equals(this.targetGroup.getAdminusrid());
		}
	}

	/**
	 * Lets the group admin or a system admin withdraw a pending invitation by removing its row
	 * logically rather than setting it to 脱退.
	 */
	static class InvitationCancelButton extends CommonFrameA.ConfirmAjaxButton {
		final MemberListView listView;
		private final String memberName;
		private final Grpusr grpusr;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		private final Integer targetGroupAdminid;

		InvitationCancelButton(MemberListView listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid) {
			// ConfirmAjaxButton is an inner class of CommonFrameA, so this qualified super call
			// makes the passed page the button's enclosing instance.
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
		 * A null memberName shows as "null" in the prompt.
		 */
		@Override
		protected String getConfirmMessage() {
			return this.memberName + "さんへの招待を取消します。";
		}

		@Override
		void executableWork() {
			this.listView.page.grpusrDao.removeLogical(this.grpusr, this.loginUserId);
		}

		@Override
		void executeAfter(AjaxRequestTarget target) {
			this.feedbackPanel.info(this.memberName + "さんへの招待を取消しました。");
			target.add(this.listContainer);
		}

		/**
		 * Two gates in order: the viewer must be the group admin or a system admin, then the row
		 * must be 招待中. For example, a system admin who is not the group admin passes the first
		 * gate through isSystemAdmin, sees the button on an invited row, and does not see it on a
		 * 参加中 one.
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

	/**
	 * Sets a participating member to withdrawn; after the repaint the reloaded list drops the row,
	 * because load filters withdrawn rows out.
	 */
	static class LeaveButton extends CommonFrameA.ConfirmAjaxButton {
		final MemberListView listView;
		private final String memberName;
		private final Grpusr grpusr;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		private final Integer targetGroupAdminid;
		private final Usr member;
		private final AppSession.LoginUser loginUser;

		LeaveButton(MemberListView listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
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
			return this.memberName + "さんを脱退させます。";
		}

		@Override
		void executableWork() {
			this.grpusr.set脱退設定();
			this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
		}

		@Override
		void executeAfter(AjaxRequestTarget target) {
			this.feedbackPanel.info(this.memberName + "さんを脱退させました。");
			target.add(this.listContainer);
		}

		/**
		 * Same rights gate as the invitation button, then two more tests. The viewer's own row
		 * never shows the button, so a group admin cannot remove themself here, and the row must
		 * be 参加中.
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
			return true;
		}
	}

	/**
	 * Sets the row's statusadmin to 移管依頼中 and writes it through the DAO. The row stays in the
	 * list; on the repaint this button hides and AdminRequestCancelButton shows.
	 */
	static class AdminRequestButton extends CommonFrameA.ConfirmAjaxButton {
		final MemberListView listView;
		private final String memberName;
		private final Grpusr grpusr;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		private final Integer targetGroupAdminid;
		private final Usr member;
		private final AppSession.LoginUser loginUser;

		AdminRequestButton(MemberListView listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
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
			return this.memberName + "さんに管理者を依頼します。";
		}

		@Override
		void executableWork() {
			this.grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_移管依頼中);
			this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
		}

		@Override
		void executeAfter(AjaxRequestTarget target) {
			this.feedbackPanel.info(this.memberName + "さんに管理者を依頼しました。");
			target.add(this.listContainer);
		}

		/**
		 * Same gates as LeaveButton, plus hidden when statusadmin is already 移管依頼中. The cancel
		 * button uses the same first three tests and the opposite fourth, so at most one of the
		 * two shows on any row. For example, a 参加中 member with 未設定 shows this button, and after
		 * the request only the cancel shows.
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
			if (Grpusr.STATUS_ADMIN_移管依頼中.equals(this.grpusr.getStatusadmin())) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Resets the row's statusadmin to 未設定, undoing what AdminRequestButton wrote.
	 */
	static class AdminRequestCancelButton extends CommonFrameA.ConfirmAjaxButton {
		final MemberListView listView;
		private final String memberName;
		private final Grpusr grpusr;
		private final Integer loginUserId;
		private final FeedbackPanel feedbackPanel;
		private final WebMarkupContainer listContainer;
		private final Integer targetGroupAdminid;
		private final Usr member;
		private final AppSession.LoginUser loginUser;

		AdminRequestCancelButton(MemberListView listView, CommonFrameA frame, String id, String memberName, Grpusr grpusr, Integer loginUserId, FeedbackPanel feedbackPanel, WebMarkupContainer listContainer, Integer targetGroupAdminid, Usr member, AppSession.LoginUser loginUser) {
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
			return this.memberName + "さんへの管理者依頼を取消します。";
		}

		@Override
		void executableWork() {
			this.grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_未設定);
			this.listView.page.grpusrDao.update(this.grpusr, this.loginUserId);
		}

		@Override
		void executeAfter(AjaxRequestTarget target) {
			this.feedbackPanel.info(this.memberName + "さんへの管理者依頼を取消しました。");
			target.add(this.listContainer);
		}

		/**
		 * Visible only on another user's 参加中 row whose statusadmin is 移管依頼中, and only to the group
		 * admin or a system admin.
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
			if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(this.grpusr.getStatusadmin())) {
				return false;
			}
			return true;
		}
	}

	/**
	 * An Ajax paging navigator, so switching pages re-renders the list in place instead of loading
	 * a new page.
	 */
	static class MemberListNavigator extends AjaxPagingNavigator {
		final GroupMemberListPage page;

		MemberListNavigator(GroupMemberListPage page, String id, IPageable iPageable) {
			super(id, iPageable);
			this.page = page;
		}
	}
}
