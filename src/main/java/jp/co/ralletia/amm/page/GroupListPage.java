/*
 * Builds a Wicket page with two Ajax-paged lists for the logged-in user: list A holds the groups
 * they may administer, and list B holds their other memberships and invitations. Each list reads
 * from a LoadableDetachableModel that queries the DAOs. The same model decides whether the data
 * area or the no-data area of that list is visible. Each action is a ConfirmAjaxButton that
 * overrides a confirmation message, a work step that writes through the DAOs, and an after step
 * that posts feedback and re-renders the affected container. The group-name text field and the
 * create button share the page field groupnameValue, and the models and buttons all capture
 * loginUser and loginUserId.
 */
package jp.co.ralletia.amm.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class GroupListPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin())
			return true;
		else
			return false;
	}

	/**
	 * Bound to the text field by the property name "groupnameValue", so renaming the field breaks
	 * that binding at runtime; the create button trims it, validates it, and resets it to "" after
	 * a save.
	 */
	private String groupnameValue = "";

	public GroupListPage(final PageParameters pageParams) {
		super();

		////////////////////////////////////////////////////////////
		// ベース
		////////////////////////////////////////////////////////////
		createCommonBackLinks();

		final FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		// A markup id lets this panel be included in Ajax responses.
		feedbackPanel.setOutputMarkupId(true);
		add(feedbackPanel);

		final Form<Void> form = new Form<Void>("form");
		add(form);
		// When the enable.grouplist setting reads false, an error message is queued for the
		// feedback panel.
		if (!ResourceReader.getBooleanQuick("enable.grouplist")) {
			form.setVisible(false);
			error("現在この機能はご利用いただけません。");
		}
		// The form stays hidden until the login and input checks below pass, after which it is shown.
		form.setVisible(false);

		final AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		// Without a login user the constructor returns before any list components exist, so the
		// page shows only the feedback panel.
		if (loginUser == null) {
			error("ログイン情報が取得できません。");
			return;
		}
		// Used both as the filter key in the list models and as the acting user id passed to every
		// DAO write below.
		final Integer loginUserId = loginUser.getUsrid();

		// 入力チェック
		if (hasInputError()) {
			return;
		}

		form.setVisible(true);

		final Model<String> resultMessageModel = new Model<String>() {
		};
		// The component id must match the markup id exactly as spelled.
		final Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		resutlMessage.setOutputMarkupId(true);
		form.add(resutlMessage);

		////////////////////////////////////////////////////////////
		// listA
		////////////////////////////////////////////////////////////
		final IModel<List<Grp>> listAModel = new LoadableDetachableModel<List<Grp>>() {
			@Override
			protected List<Grp> load() {
				// Users whose kind is 運営管理者 get no admin filter on the condition object; every
				// other user is limited to groups whose adminusrid is their own id.
				Grp cndGrp = new Grp();
				// 種別3以外のユーザは自分が管理者のグループのみ
				if (Usr.KIND_運営管理者 != loginUser.getKind())
					cndGrp.setAdminusrid(loginUserId);
				List<Grp> list = grpDao.get(cndGrp);
				// A detachable model loads once per request and caches the result until detach, so
				// the list view and both visibility checks share this one query.
				Collections.sort(list, new Grp.CreatedateComparator(true));
				return list;
			}
		};

		////////////////////////////////////////////////////////////
		// listB
		////////////////////////////////////////////////////////////
		final IModel<List<Grpusr>> listBModel = new LoadableDetachableModel<List<Grpusr>>() {
			@Override
			protected List<Grpusr> load() {
				Grpusr cndGrpusr = new Grpusr();
				cndGrpusr.setUsrid(loginUserId);
				// One group lookup runs for each membership row; a row is kept only if its group
				// exists, the user is not that group's admin, and its status is not 脱退. For
				// example, rows for an administered group, a 脱退 group and a 招待中 invitation leave
				// only the invitation.
				List<Grpusr> list = grpusrDao.get(cndGrpusr);

				// 自分が管理者のグループと、脱退済のグループは除外する。
				List<Grpusr> tmp = new ArrayList<Grpusr>();
				for (Grpusr gu : list) {
					Grp g = grpDao.getByGrpid(gu.getGrpid());
					if (g != null && !g.getAdminusrid().equals(loginUserId)
							&& !Grpusr.STATUS_脱退.equals(gu.getStatus()))
						tmp.add(gu);
				}
				list = tmp;

				Collections.sort(list, new Grpusr.JoindateComparator(true));
				return list;
			}
		};

		////////////////////////////////////////////////////////////
		// listA
		////////////////////////////////////////////////////////////
		final WebMarkupContainer listAContainer = new WebMarkupContainer("listAContainer");
		listAContainer.setOutputMarkupId(true);
		form.add(listAContainer);

		WebMarkupContainer listAContainerData = new WebMarkupContainer("listAContainerData") {
			@Override
			public boolean isVisible() {
				if (listAModel.getObject().isEmpty()) {
					// リストデータを表示するこのエリアは非表示。
					return false;
				}
				return true;
			}
		};
		// A placeholder tag is rendered while the area is hidden, so an Ajax refresh can show it
		// again later.
		listAContainerData.setOutputMarkupPlaceholderTag(true);
		listAContainer.add(listAContainerData);

		WebMarkupContainer listAContainerNoData = new WebMarkupContainer("listAContainerNoData") {
			@Override
			public boolean isVisible() {
				// This is the exact complement of the data area's check, so exactly one of the two
				// is visible.
				return listAModel.getObject().isEmpty();
			}
		};
		listAContainerNoData.setOutputMarkupPlaceholderTag(true);
		listAContainer.add(listAContainerNoData);

		////////////////////////////////////////////////////////////
		// listB
		////////////////////////////////////////////////////////////
		final WebMarkupContainer listBContainer = new WebMarkupContainer("listBContainer");
		listBContainer.setOutputMarkupId(true);
		form.add(listBContainer);

		WebMarkupContainer listBContainerData = new WebMarkupContainer("listBContainerData") {
			@Override
			public boolean isVisible() {
				if (listBModel.getObject().isEmpty()) {
					// リストデータを表示するこのエリアは非表示。
					return false;
				}
				return true;
			}
		};
		listBContainerData.setOutputMarkupPlaceholderTag(true);
		listBContainer.add(listBContainerData);

		WebMarkupContainer listBContainerNoData = new WebMarkupContainer("listBContainerNoData") {
			@Override
			public boolean isVisible() {
				return listBModel.getObject().isEmpty();
			}
		};
		listBContainerNoData.setOutputMarkupPlaceholderTag(true);
		listBContainer.add(listBContainerNoData);


		// Shows 5 groups per page; pagingListA moves between pages without a full page reload.
		final PageableListView<Grp> listA = new PageableListView<Grp>("listA", listAModel, 5) {
			private static final long serialVersionUID = 1L;

			protected void populateItem(final ListItem<Grp> item) {
				final Grp grp = item.getModelObject();
				item.add(new Label("groupname", grp.getName()));
				item.add(new Label("createdate", AppUtils.toStrYyyyMMdd(grp.getCreatedate())));
				// Counts only members with status 参加中 and returns the count as a string.
				item.add(new Label("membercount", grpusrDao.getMembercount参加中AsString(grp.getGrpid())));

				String adminname = usrDao.getByUsrid(grp.getAdminusrid()).getName();
				item.add(new Label("leadername", adminname));

				// リンク設定 一覧
				final PageParameters param = new PageParameters();
				// The member list page receives the group id as its grpid parameter.
				param.add("grpid", grp.getGrpid());
				item.add(new BookmarkablePageLink<GroupMemberListPage>("goMemberlist",
						GroupMemberListPage.class, param));

				// Deletes the group logically, then sets every member row of that group to
				// withdrawn. The Grp used is the one captured when the row was populated.
				item.add(new ConfirmAjaxButton("buttonDelete") {
					@Override
					protected String getConfirmMessage() {
						return ("すべてのメンバーを脱退させ、グループを削除します。");
					}

					@Override
					void executableWork() {
						// グループ削除
						grpDao.removeLogical(grp, loginUserId);
						// メンバーも全員脱退に
						Grpusr members = new Grpusr();
						members.setGrpid(grp.getGrpid());
						// The condition object has only the group id set, so the lookup returns
						// that group's member rows, including the admin's own row.
						for (Grpusr member : grpusrDao.get(members)) {
							member.set脱退設定();
							grpusrDao.update(member, loginUserId);
						}
					}

					@Override
					void executeAfter(AjaxRequestTarget target) {
						feedbackPanel.info(grp.getName() + " のすべてのメンバーを脱退させ、グループを削除しました。");
						// Only list A is re-rendered, and the detachable model reloads on that
						// render.
						target.add(listAContainer);
					}
				});
			}
		};
		listAContainerData.add(listA);

		final AjaxPagingNavigator pagingListA = new AjaxPagingNavigator("pagingListA", listA) {
			private static final long serialVersionUID = 1L;
		};
		listAContainerData.add(pagingListA);


		// 入力フォーム
		TextField<String> inputgroupname = new TextField<String>("inputgroupname",
				new PropertyModel<String>(this, "groupnameValue"));
		// Placing the field inside listAContainer means the create refresh also re-renders it and
		// shows the cleared value.
		listAContainer.add(inputgroupname);

		// グループ作成ボタン
		listAContainer.add(new ConfirmAjaxButton("buttonCreateGroup") {
			@Override
			protected String getConfirmMessage() {
				return ("グループを作成します。");
			}

			@Override
			boolean executeBefore() {
				// The name is trimmed before validation, so surrounding spaces do not count toward
				// the length bounds of 1 and 512.
				groupnameValue = AppStringUtils.trim(groupnameValue);
				validItem(groupnameValue, "グループ名", 1, 512);

				// 入力チェック
				if (hasInputError()) {
					// Returning false here leaves executableWork unrun when hasInputError reports
					// an error.
					return false;
				}

				return true;
			}

			@Override
			void executableWork() {
				// グループ保存
				Grp group = new Grp();
				group.setName(groupnameValue);
				group.setAdminusrid(loginUser.getUsrid());
				group.setCreatedate(AppUtils.createNowLong());
				// The membership row is built after this save and takes its group id from the same
				// Grp object.
				grpDao.add(group, loginUserId);

				// グループの生成と合わせて、グループ生成者を「参加中」する。
				Grpusr member = new Grpusr();
				member.setGrpid(group.getGrpid());
				member.setUsrid(loginUser.getUsrid());
				member.setJoindate(AppUtils.createNowLong());
				member.setAdmindate(AppUtils.createNowLong());
				member.setStatus(Grpusr.STATUS_参加中);
				// The creator becomes a 参加中 member with join and admin dates set; because they are
				// the group's admin, list B's filter leaves this row out.
				grpusrDao.add(member, loginUserId);
			}

			@Override
			void executeAfter(final AjaxRequestTarget target) {
				// The message reads the name before it is cleared for the next entry.
				feedbackPanel.info("グループ「" + groupnameValue + "」を作成しました。");
				groupnameValue = "";
				target.add(listAContainer);
			}
		});


		////////////////////////////////////////////////////////////
		// listB
		////////////////////////////////////////////////////////////
		final PageableListView<Grpusr> listB = new PageableListView<Grpusr>("listB", listBModel, 20) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(final ListItem<Grpusr> item) {
				final Grpusr grpusr = item.getModelObject();

				// Each row looks up its group again at render time, separately from the lookup
				// done in the model.
				final Grp grp = grpDao.getByGrpid(grpusr.getGrpid());
				final String groupname = grp.getName();

				item.add(new Label("groupname", groupname));
				item.add(new Label("membercount", grpusrDao.getMembercount参加中AsString(grp.getGrpid())));

				String adminname = usrDao.getByUsrid(grp.getAdminusrid()).getName();
				item.add(new Label("leadername", adminname));

				Date joindate = AppUtils.toDate(grpusr.getJoindate());
				// A join date that converts to null is shown as an empty label.
				String joindateStr = "";
				if (joindate != null)
					joindateStr = AppUtils.toStrYyyyMMdd(joindate);
				item.add(new Label("joindate", joindateStr));
				item.add(new Label("status", grpusr.getStatus合算()));

				// Shown only for 招待中 rows; joining stamps the join date and sets status 参加中. After
				// the refresh this row shows the leave button instead.
				item.add(new ConfirmAjaxButton("buttonJoin") {
					@Override
					protected String getConfirmMessage() {
						return ("グループ「" + groupname + "」に参加します。");
					}

					@Override
					void executableWork() {
						// 日時保存
						grpusr.setJoindate(AppUtils.createNowLong());
						//参加中
						grpusr.setStatus(Grpusr.STATUS_参加中);
						grpusrDao.update(grpusr, loginUserId);
					}

					@Override
					void executeAfter(final AjaxRequestTarget target) {
						feedbackPanel.info("グループ「" + groupname + "」に参加しました。");
						target.add(listBContainer);
					}

					@Override
					public boolean isVisible() {
						// 招待中以外は見えない。
						if (!Grpusr.STATUS_招待中.equals(grpusr.getStatus()))
							return false;
						return true;
					}
				});
				
				item.add(new ConfirmAjaxButton("buttonReject") {
					@Override
					protected String getConfirmMessage() {
						return ("グループ「" + groupname + "」への参加を辞退します。");
					}

					@Override
					void executableWork() {
						// Declining removes the membership row logically rather than changing its
						// status.
						grpusrDao.removeLogical(grpusr, loginUserId);
					}

					@Override
					void executeAfter(final AjaxRequestTarget target) {
						feedbackPanel.info("グループ「" + groupname + "」への参加を辞退しました。");
						target.add(listBContainer);
					}

					@Override
					public boolean isVisible() {
						// 招待中以外は見えない。
						if (!Grpusr.STATUS_招待中.equals(grpusr.getStatus()))
							return false;
						return true;
					}
				});
				
				
				item.add(new ConfirmAjaxButton("buttonLeave") {
					@Override
					protected String getConfirmMessage() {
						return ("グループ「" + groupname + "」から脱退します。");
					}

					@Override
					void executableWork() {
						// After the update, list B is re-rendered and its model reloads, so the
						// filter in load runs again on this row.
						grpusr.set脱退設定();
						grpusrDao.update(grpusr, loginUserId);
					}

					@Override
					void executeAfter(final AjaxRequestTarget target) {
						feedbackPanel.info("グループ「" + groupname + "」から脱退しました。");
						target.add(listBContainer);
					}

					@Override
					public boolean isVisible() {
						// 参加中以外は見えない。
						if (!Grpusr.STATUS_参加中.equals(grpusr.getStatus()))
							return false;
						return true;
					}
				});

				// Visibility depends on statusadmin alone, so this button can appear beside the
				// join or leave button of the same row.
				item.add(new ConfirmAjaxButton("buttonAdminAccept") {
					@Override
					protected String getConfirmMessage() {
						return ("グループ「" + groupname + "」の管理者を承諾します。");
					}

					@Override
					void executableWork() {
						grpusr.setAdmindate(AppUtils.createNowLong());
						// The row is marked 移管完了 with the acceptance time in admindate.
						grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_移管完了);
						grpusrDao.update(grpusr, loginUserId);

						// After this update the group matches listA's condition and fails listB's
						// filter, so it moves from listB to listA. That is why both containers are
						// refreshed in executeAfter.
						grp.setAdminusrid(loginUser.getUsrid());
						grpDao.update(grp, loginUserId);
					}

					@Override
					void executeAfter(final AjaxRequestTarget target) {
						feedbackPanel.info("グループ「" + groupname + "」の管理者を承諾しました。");
						target.add(listAContainer);
						target.add(listBContainer);
					}

					@Override
					public boolean isVisible() {
						// 管理者移管依頼中以外は見えない。
						if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(grpusr.getStatusadmin()))
							return false;
						return true;
					}
				});

				item.add(new ConfirmAjaxButton("buttonAdminReject") {
					@Override
					protected String getConfirmMessage() {
						return ("グループ「" + groupname + "」の管理者を辞退します。");
					}

					@Override
					void executableWork() {
						// Resetting to 未設定 hides both admin buttons on refresh. The group's admin
						// is unchanged, so only list B needs re-rendering.
						grpusr.setStatusadmin(Grpusr.STATUS_ADMIN_未設定);
						grpusrDao.update(grpusr, loginUserId);
					}

					@Override
					void executeAfter(final AjaxRequestTarget target) {
						feedbackPanel.info("グループ「" + groupname + "」の管理者を辞退しました。");
						target.add(listBContainer);
					}

					@Override
					public boolean isVisible() {
						// 管理者移管依頼中以外は見えない。
						if (!Grpusr.STATUS_ADMIN_移管依頼中.equals(grpusr.getStatusadmin()))
							return false;
						return true;
					}
				});
			}
		};
		// The data area holds both the list view and its navigator, so both are hidden together
		// when list B is empty.
		listBContainerData.add(listB);

		final AjaxPagingNavigator pagingListB = new AjaxPagingNavigator("pagingListB", listB) {
			private static final long serialVersionUID = 1L;
		};
		listBContainerData.add(pagingListB);

	}

}
