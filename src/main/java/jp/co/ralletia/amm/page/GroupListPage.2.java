package jp.co.ralletia.amm.page;

import java.util.Collections;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppStringUtils;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.SystemCodeUtils;
import jp.co.ralletia.amm.common.SystemConstants;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class GroupListPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;
	@Override
	public boolean validateLogin() {
		if (AppSession.get().isLogin()){
			return true;
		}else{
			return false;
		}
	}

	private String groupnameValue = "";
	
	public GroupListPage(final PageParameters parameters) {
		super();
		
		//戻るリンクの作成
		createCommonBackLinks();
		
		final FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
		feedbackPanel.setOutputMarkupId(true);
		add(feedbackPanel);

		Form<Void> form = new Form<Void>("form");
		this.add(form);
		// The form stays hidden until the login user is known and no input error is pending. The
		// early returns below leave it hidden, with no lists added.
		form.setVisible(false);

		final AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
		if (loginUser == null){
			this.error("ログイン情報が取得できません。");
			return;
		}

		final Integer loginUserId = loginUser.getUsrid();
		
		if (this.hasInputError()) return;
		form.setVisible(true);
		
		final Model<String> resultMessageModel = new Model<String>(){
			private static final long serialVersionUID = 1L;
		};
		final Label resutlMessage = new Label("resutlMessage", resultMessageModel);
		resutlMessage.setOutputMarkupId(true);
		form.add(resutlMessage);
		
		//一覧領域A
		final IModel<List<Grp>> listAModel = new LoadableDetachableModel<List<Grp>>() {
			private static final long serialVersionUID = 1L;
			@Override
			protected List<Grp> load() {
				//自分の作成したグループを抽出する。システム管理者の場合は、すべてのグループ
				Grp cndGrp = new Grp();
				// Kind 3 gets no admin filter and sees every group. All other users see only
				// groups whose adminusrid is their own id.
				if (3 != loginUser.getKind())
				    cndGrp.setAdminusrid(loginUserId);
				List<Grp> entityList = grpDao.get(cndGrp);
				Collections.sort(entityList, new Grp.CreatedateComparator(true));
				return entityList;
			}
		};
		//一覧領域B
		final IModel<List<Grpusr>> listBModel = new LoadableDetachableModel<List<Grpusr>>() {
			private static final long serialVersionUID = 1L;
			@Override
			protected List<Grpusr> load() {
				IRequestParameters reqParameters = getRequest().getRequestParameters();
				Integer reqGrpusrid=null;
				//URLにグループユーザIDが指定されている場合
				if (!reqParameters.getParameterValue(SystemConstants.PARAMETERKEY_GRPUSERID).isEmpty()){
					reqGrpusrid = AppUtils.integerValueOf(reqParameters.getParameterValue(SystemConstants.PARAMETERKEY_GRPUSERID).toString());
				}
				// A missing grpid parameter gives toOptionalString a null value, which is passed
				// to integerValueOf.
				Integer reqGrpid = AppUtils.integerValueOf(reqParameters.getParameterValue(SystemConstants.PARAMETERKEY_GRPID).toOptionalString());
				//ログイン者がグループメンバーの場合は、Grpusrのstatusに関わらず、すべてのメンバーを抽出する
				//ログイン者がグループのメンバーでない場合は、Grpusr.statusを指定し抽出する
				//共通の情報
				Grp exmpGrp = new Grp();
				// This shared example narrows both the main query and the membership query by
				// createdate, with today as both bounds.
				exmpGrp.setActive(true);
				exmpGrp.setActiveatfield("createdate");
				exmpGrp.setFromdate(AppUtils.getTodayLong());
				exmpGrp.setTodate(AppUtils.getTodayLong());

				//グループ作成者がグループの作成者、あるいは、システム管理者の場合承認クエリ用のGrpのexampleを作成
				Grp exGrp =grpDao.getByPrimaryKey(reqGrpid);
				// True when the requested group exists and the login user is its admin, or when
				// the login user's kind is 3. It reads as (exGrp != null && admin matches) || kind
				// == 3.
				boolean flgCreater = !(!(null!=exGrp && loginUserId.equals(exGrp.getAdminusrid())) && !(3 == AppSession.get().getLoginUser().getKind()));
				//グループユーザIDが指定されている場合はそのレコードを抽出する。featusr=true
				Grpusr cndGrpusr = new Grpusr();
				cndGrpusr.setExEntity(exmpGrp);
				cndGrpusr.setGrpid(reqGrpid);
				if (null!=reqGrpusrid)cndGrpusr.setGrpusrid(reqGrpusrid);
				cndGrpusr.setFetchusr(true);
				//ログイン者がグループの作成者あるいは、システム管理者の場合
				if (flgCreater){
					cndGrpusr.setOrderBy("lastname");
				}else{
					//ログイン者がグループのメンバーかどうかの判定
					cndGrpusr.setOrderBy("lastname");
					Grpusr joinCndGrpusr = new Grpusr();
					joinCndGrpusr.setExEntity(exmpGrp);
					joinCndGrpusr.setGrpid(reqGrpid);
					joinCndGrpusr.setUsrid(loginUserId);
					joinCndGrpusr.setStatus(Grpusr.STATUS_参加中);
					// The membership test uses the same group and date example as the main query,
					// so only a 参加中 row passing that example counts.
					if(null != grpusrDao.getUnique(joinCndGrpusr)){
						//ログイン者がグループのメンバーの場合は承認済メンバーを抽出
						cndGrpusr.setStatusGrp(Grpusr.STATUS_参加中);
					}else{
						//ログイン者がグループのメンバーでない場合はオーナーを抽出
						cndGrpusr.setStatusUsr(Usr.STATUS_オーナー);
					}
				}
				List<Grpusr> entityList = grpusrDao.get(cndGrpusr);
				return entityList;
			}
		};
		//一覧領域Aの表示内容
		final WebMarkupContainer listAContainer = new WebMarkupContainer("listAContainer");
		listAContainer.setOutputMarkupId(true);
		form.add(listAContainer);
		WebMarkupContainer listAContainerData = new WebMarkupContainer("listAContainerData"){
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isVisible() {
				return !listAModel.getObject().isEmpty();
			}
		};
		// The placeholder tag keeps an element in the page while this part is hidden, so an Ajax
		// re-render can show it again.
		listAContainerData.setOutputMarkupPlaceholderTag(true);
		listAContainer.add(listAContainerData);
		WebMarkupContainer listAContainerNoData = new WebMarkupContainer("listAContainerNoData"){
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isVisible() {
				return listAModel.getObject().isEmpty();
			}
		};
		listAContainerNoData.setOutputMarkupPlaceholderTag(true);
		listAContainer.add(listAContainerNoData);

		//一覧領域Bの表示内容
		final WebMarkupContainer listBContainer = new WebMarkupContainer("listBContainer");
		listBContainer.setOutputMarkupId(true);
		form.add(listBContainer);
		WebMarkupContainer listBContainerData = new WebMarkupContainer("listBContainerData"){
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isVisible() {
				return !listBModel.getObject().isEmpty();
			}
		};
		listBContainerData.setOutputMarkupPlaceholderTag(true);
		listBContainer.add(listBContainerData);
		WebMarkupContainer listBContainerNoData = new WebMarkupContainer("listBContainerNoData"){
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isVisible() {
				return listBModel.getObject().isEmpty();
			}
		};
		listBContainerNoData.setOutputMarkupPlaceholderTag(true);
		listBContainer.add(listBContainerNoData);
		
		
		//領域A
		final PageableListView<Grp> listA =
			new PageableListView<Grp>("listA", listAModel, 5) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void populateItem(final ListItem<Grp> item) {
				final Grp entity = item.getModelObject();
				// Clicking a group reloads this page with its grpid parameter. That parameter
				// selects the rows shown in list B.
				Link<Object> inputBtn = new CommonFrameA.DisplayInputLink("link"){
					@Override
					public void onClick() {
						PageParameters pp = new PageParameters();
						pp.add(SystemConstants.PARAMETERKEY_GRPID, entity.getGrpid());
						this.setResponsePage(GroupListPage.class, pp);
					}
				};
				item.add(inputBtn);
				item.add(new Label("id", entity.getGrpid()));
				item.add(new Label("name", entity.getName()));
				// This expects every group to have an admin user loaded. A null admin fails the
				// row.
				item.add(new Label("createusr", entity.getAdminusr().getTrueName()));
				item.add(new Label("createdate", AppUtils.createDateDispString(entity.getCreatedate())));
			}
		};
		listAContainerData.add(listA);

		AjaxPagingNavigator pagingListA = new AjaxPagingNavigator("pagingListA", listA);
		listAContainerData.add(pagingListA);
		
		final TextField<String> inputgroupname = new TextField<String>("inputgroupname", new PropertyModel<String>(this,"groupnameValue"));
		listAContainer.add(inputgroupname);

		listAContainer.add(new ConfirmAjaxButton("buttonCreateGroup"){

			@Override
			protected String getConfirmMessage() {
				return "グループを作成します。";
			}

			@Override
			boolean executeBefore() {
				//入力チェック
				groupnameValue = AppStringUtils.trim(groupnameValue);
				// The name is trimmed first, so a name of only blanks fails the 1 to 512 length
				// check.
				validItem(groupnameValue, "グループ名", 1, 512);
				if (GroupListPage.this.hasInputError()) return false;
				return true;
			}

			@Override
			void executableWork() {
				//新しいグループをマスタに登録
				Grp group = new Grp();
				group.setName(groupnameValue);
				group.setAdminusrid(loginUser.getUsrid());
				group.setCreatedate(AppUtils.createNowLong());
				// The member row below reads group.getGrpid(), so this add must fill the new id
				// into group.
				grpDao.add(group, loginUserId);
				//このユーザーをグループメンバーに登録
				Grpusr member = new Grpusr();
				member.setGrpid(group.getGrpid());
				member.setUsrid(loginUser.getUsrid());
				member.setJoindate(AppUtils.createNowLong());
				member.setAdmindate(AppUtils.createNowLong());
				member.setStatus(Grpusr.STATUS_参加中);
				grpusrDao.add(member, loginUserId);
			}

			@Override
			void executeAfter(AjaxRequestTarget target) {
				//処理後メッセージの表示
				feedbackPanel.info("グループ「"+groupnameValue+"」を作成しました。");
				//データの初期化
				groupnameValue="";
				//表示のリフレッシュ
				target.add(listAContainer);
			}

		});
		
		//領域B
		final PageableListView<Grpusr> listB =
			new PageableListView<Grpusr>("listB", listBModel, 20) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void populateItem(final ListItem<Grpusr> item) {
				final Grpusr gu = item.getModelObject();
				final Usr entity = gu.getUsr();
				// This checks group ownership once per row, so each row costs one group lookup
				// unless the user's kind is 3.
				final boolean groupAdmin = isGroupAdmin(gu.getGrpid(), loginUser);
			    BookmarkablePageLink usrDetail=new BookmarkablePageLink<String>("detailUser",
			    		QuestionUserDetailPage.class,
			    		QuestionUserDetailPage.pageParametersMember(gu.getGrpid().toString(), entity.getUsrid().toString()));
			    item.add(usrDetail);
			    usrDetail.add(new Label("spuser", entity==null?"":entity.getTrueName()));
				
				item.add(new Label("status", SystemCodeUtils.getUsrstatusName(gu.getStatusUsr())));
				item.add(new Label("joindate", AppUtils.createDateDispString(gu.getJoindate())));

				//参加確認中のユーザは承認・否認を選択することができる。そのボタンの表示制御
			    AjaxButton statusConfirm=(new ConfirmAjaxButton("statuscheckconfirm"){
					@Override
					protected String getConfirmMessage() {
						return entity.getTrueName()+"の参加承認を変更しますか。";
					}
					@Override
					void executeAfter(AjaxRequestTarget target) {
						//処理結果メッセージの表示
						feedbackPanel.info("グループユーザ「"+entity.getTrueName()+"」のメンバーシップを"+SystemCodeUtils.getUsrstatusName(gu.getStatusUsr())+"に変更しました。");
						//他の画面のリフレッシュ
						target.add(listBContainer);
						
					}
					@Override
					void executableWork() {
						// executeBefore has already changed the status on gu, so the cloned copy
						// sent to update carries the new status.
						Grpusr updateGrpusr = (Grpusr)gu.clone();
						grpusrDao.update(updateGrpusr, loginUser.getUsrid());
					}
					@Override
			    	boolean executeBefore(){
			    		// Non-admins are refused here even if the hidden button is posted. If the
			    		// button value matches neither status, the row is saved unchanged.
			    		if (!groupAdmin) return false;
			    		//statusの変更
			    		if (STATUS_承認済メンバー.equals(((Button)this).getModelObject())){
			    			//変更後が承認済みであればグループメンバーにする
			    			gu.setStatus(Grpusr.STATUS_参加中);
			    		} else if (STATUS_否認済みメンバー.equals(((Button)this).getModelObject())){
			    			//変更後が否認済みメンバーであればステータスを参加不可にする
			    			gu.setStatus(Grpusr.STATUS_参加不可能);
			    		}
					    return true;
				
				    }
				});
				statusConfirm.add(new Label("btngeneral1", new Model<String>(){
					private static final long serialVersionUID = 1L;
				    @Override
					public String getObject(){
				    	if (Grpusr.STATUS_承認確認中.equals(gu.getStatusUsr())){
				    		return "承認";
				    	}else if (Grpusr.STATUS_参加中.equals(gu.getStatusUsr()) || Grpusr.STATUS_参加不可能.equals(gu.getStatusUsr())){
				    		return "承認済みメンバー";
				    	}
					    return "";
					}
				}));
				statusConfirm.add(new Label("btngeneral2", new Model<String>(){
					private static final long serialVersionUID = 1L;
				    @Override
				    public String getObject(){
				    	if (Grpusr.STATUS_承認確認中.equals(gu.getStatusUsr())){
				    		return "否認";
				    	}else if (Grpusr.STATUS_参加中.equals(gu.getStatusUsr()) || Grpusr.STATUS_参加不可能.equals(gu.getStatusUsr())){
				    		return "否認済みメンバー";
				    	}
					    return "";
					}
				}));
				item.add(statusConfirm);
				// The approve and deny button is shown only to group admins, and only for rows in
				// 承認確認中, 参加中 or 参加不可能.
				if (!groupAdmin){
					statusConfirm.setVisible(false);
				}else if (Grpusr.STATUS_承認確認中.equals(gu.getStatusUsr())){
				    statusConfirm.setVisible(true);
				}else if (Grpusr.STATUS_参加中.equals(gu.getStatusUsr()) || Grpusr.STATUS_参加不可能.equals(gu.getStatusUsr())){
				    statusConfirm.setVisible(true);
				}else{
					statusConfirm.setVisible(false);
				}
			}
		};
		listBContainerData.add(listB);
		AjaxPagingNavigator pagingListB = new AjaxPagingNavigator("pagingListB", listB);
		listBContainerData.add(pagingListB);
		
	}

	/**
	 * Kind 3 is admin of every group. Otherwise a null or unknown grpid gives false.
	 */
	private boolean isGroupAdmin(Integer grpid, AppSession.LoginUser loginUser) {
		if (3 == loginUser.getKind()) return true;
		Grp grp = (grpid == null) ? null : grpDao.getByPrimaryKey(grpid);
		return grp != null && loginUser.getUsrid().equals(grp.getAdminusrid());
	}
}
