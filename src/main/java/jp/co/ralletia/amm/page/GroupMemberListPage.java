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
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Lists the non-withdrawn members of one group (?grpid=) and lets the group admin or a system
 * admin invite a user by login id. The rows, their buttons, the message model and the navigator
 * are the package classes GroupMemberListPage$1, $4, $4$1..5 and $5.
 *
 * The page's own helpers are named member classes, not anonymous ones: an anonymous class here
 * would be numbered by javac and could take the name GroupMemberListPage$1 of the package class.
 */
public class GroupMemberListPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin())
			return true;
		else
			return false;
	}

	private boolean complete = false;

	/** 処理結果表示用（GroupMemberListPage$1 から参照） */
	static boolean access$0(GroupMemberListPage p) {
		return p.complete;
	}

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
		if (loginUser == null) {
			error("ログイン情報が取得できません。");
			return;
		}
		final Integer loginUserId = loginUser.getUsrid();

		// パラメータ検査
		// A missing or non-numeric grpid becomes -1, which matches no group.
		String grpidParam = pageParams.get("grpid").toString("");
		final Grp targetGroup = grpDao.getByGrpid(AppUtils.toInteger(grpidParam));
		if (targetGroup == null) {
			error("パラメータgrpidが不正です。");
			return;
		}

		form.setVisible(true);

		// 処理結果表示
		form.add(new Label("resutlMessage", new GroupMemberListPage$1(this)));

		////////////////////////////////////////////////////////////
		// メンバー一覧
		////////////////////////////////////////////////////////////
		final GroupMemberListModel listModel = new GroupMemberListModel(targetGroup.getGrpid());

		// Every row button and the invite button repaint this container.
		final WebMarkupContainer listContainer = new WebMarkupContainer("listContainer");
		listContainer.setOutputMarkupId(true);
		form.add(listContainer);

		final GroupMemberListPage$4 list = new GroupMemberListPage$4(this, "list", listModel, 20, targetGroup, loginUserId,
				feedbackPanel, listContainer, targetGroup.getAdminusrid(), loginUser);
		listContainer.add(list);

		listContainer.add(new GroupMemberListPage$5(this, "pagingList", list));

		////////////////////////////////////////////////////////////
		// 招待
		////////////////////////////////////////////////////////////
		// Shown to the group admin or a system admin, the same test as the invitation cancel
		// button (GroupMemberListPage$4$2).
		boolean canInvite = loginUserId.equals(targetGroup.getAdminusrid()) || isSystemAdmin();

		TextField<String> inviteLoginid = new TextField<String>("inviteLoginid",
				new PropertyModel<String>(this, "inviteLoginidValue"));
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
			cndGrpusr.setGrpid(grpid);
			List<Grpusr> list = new ArrayList<Grpusr>();
			for (Grpusr gu : grpusrDao.get(cndGrpusr)) {
				// 脱退済みは除外する。
				if (!Grpusr.STATUS_脱退.equals(gu.getStatus()))
					list.add(gu);
			}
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
		private String inviteUsrName;

		InviteButton(String id, Grp targetGroup, Integer loginUserId, FeedbackPanel feedbackPanel,
				WebMarkupContainer listContainer) {
			super(id);
			this.targetGroup = targetGroup;
			this.loginUserId = loginUserId;
			this.feedbackPanel = feedbackPanel;
			this.listContainer = listContainer;
		}

		@Override
		protected String getConfirmMessage() {
			return (inviteUsrName + "さんをグループ「" + targetGroup.getName() + "」に招待します。");
		}

		@Override
		boolean executeBefore() {
			inviteLoginidValue = AppStringUtils.trim(inviteLoginidValue);
			validItem(inviteLoginidValue, "ログインID", 1, 256);
			if (hasInputError()) {
				return false;
			}

			// ユーザーの存在チェック（退会済みは招待できない）
			Usr usr = usrDao.getByLoginid(inviteLoginidValue);
			if (usr == null || Usr.STATUS_退会 == usr.getStatus()) {
				error("ログインID「" + inviteLoginidValue + "」のユーザーが見つかりません。");
				return false;
			}

			// 招待中・参加中のユーザーは招待できない
			Grpusr cndGrpusr = new Grpusr();
			cndGrpusr.setGrpid(targetGroup.getGrpid());
			cndGrpusr.setUsrid(usr.getUsrid());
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
			target.add(listContainer);
		}
	}
}
