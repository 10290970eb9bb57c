/*
 * A Wicket page that lists info records with status Inf.STATUS_掲載中, twenty per page, and lets a
 * user of kind Usr.KIND_運営管理者 open or delete each one. The page links to InfoEntryPage in two
 * ways: with no parameters, or from a row with that row's infid. Both routes set this page as the
 * return page. A row's delete button marks the record Inf.STATUS_掲載終了 through infDao, stamped with
 * the session user's id. The form stays hidden when the session has no login user or hasInputError
 * reports true.
 */
package jp.co.ralletia.amm.page;

import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Inf;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class InfoListPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean validateLogin() {
		// The && short-circuits, so getLoginUser is only dereferenced when isLogin is true. Any
		// other kind of user fails the check.
		return AppSession.get().isLogin() && AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者);
	}

	private boolean complete = false;

	public InfoListPage() {
		super();

		add(new ExternalLink("lnkSysAdmin", ResourceReader.getStringQuick("url.back.sysadmin")));

		Link<Void> goInfoEntry = new Link<Void>("goInfoEntry") {
			@Override
			public void onClick() {
				PageParameters params = new PageParameters();
				InfoEntryPage infoEntryPage = new InfoEntryPage(params);
				infoEntryPage.setReturnPage(getPage());
				setResponsePage(infoEntryPage);
			}
		};
		add(goInfoEntry);

		add(new FeedbackPanel("feedback"));

		Form<Void> form = new Form<Void>("form");
		add(form);

		// The form is hidden first so that either early return below leaves only the links and the
		// feedback panel visible.
		form.setVisible(false);

		// ログイン者情報をSessionから取得 --------------------------------------------
		AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		if (loginUser == null) {
			error("ログイン情報が取得できません。");
			return;
		}
		// This is final so the delete buttons' anonymous classes can capture it as the updater id.
		final Integer loginUserId = loginUser.getUsrid();

		if (hasInputError()) {
			return;
		}
		form.setVisible(true);

		// --------------------------------------------------------------------
		// 処理結果表示
		// --------------------------------------------------------------------
		Model<String> resultMessageModel = new Model<String>() {
			@Override
			public String getObject() {
				if (complete) {
					return "削除しました。";
				}
				return "";
			}
		};
		Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		form.add(resutlMessage);

		/*
		 * InfoList 一覧
		 */
		IModel<List<Inf>> infModel = new LoadableDetachableModel<List<Inf>>() {
			@Override
			protected List<Inf> load() {
				Inf cnd = new Inf();
				cnd.setStatus(Inf.STATUS_掲載中);
				return infDao.get(cnd);
			}
		};

		// Twenty is the number of rows shown per page.
		PageableListView<Inf> listView = new PageableListView<Inf>("listInfo", infModel, 20) {
			protected void populateItem(ListItem<Inf> item) {
				// This is final so the row's link and delete button act on this same record.
				final Inf inf = item.getModelObject();

				// リンク
				WebMarkupContainer infoCont = new WebMarkupContainer("infoCont");
				item.add(infoCont);

				// リンク

				Link<Void> link = new Link<Void>("link") {
					public void onClick() {

						PageParameters params = new PageParameters();
						// InfoEntryPage receives the record through its infid parameter.
						params.set("infid", inf.getInfid());
						InfoEntryPage infoEntryPage = new InfoEntryPage(params);
						infoEntryPage.setReturnPage(getPage());
						setResponsePage(infoEntryPage);
					}
				};
				link.add(new Label("label", inf.getTitleFormat()));
				infoCont.add(link);

				// Date
				item.add(new Label("date", inf.getPubdate_Disp()));

				Button deleteButton = new Button("delete") {
					public void onSubmit() {
						// Deletion is a status change saved with update, not a removal of the
						// record.
						inf.setStatus(Inf.STATUS_掲載終了);
						infDao.update(inf, loginUserId);

						info("削除しました。");

					}
				};
				item.add(deleteButton);

			}
		};
		form.add(listView);

	}
}
