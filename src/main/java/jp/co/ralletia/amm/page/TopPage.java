/*
 * Builds a page with a login form and, for system administrators only, a paged list of
 * downloadable log files. On submit, the login id, the response and the challenge are passed to
 * logincheck.executeFromApi. Error code 0 puts the matching user in the session, replaces the
 * session and redirects; any other code is reported through the feedback panel. The log list reads
 * the log directory again on each request through a detachable model. It keeps only names matched
 * by LogFileFilter, sorts them with NewestFirstComparator and shows them five per page.
 */
package jp.co.ralletia.amm.page;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.Config;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.Logincheck;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.DownloadLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.PagingNavigator;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * WebPage(webpages package)...HTMLとjavaを関連づけるコード
 * 
 *
 */
public class TopPage extends CommonFrameA {
	private static final long serialVersionUID = 1L;

	public TopPage() {
		
		//FeedbackPanel...個々のフォーム処理の中で、個別にエラーをとる
		//FeedbackPanelは何もエラーがないときは表示されない
		FeedbackPanel feedback = new FeedbackPanel("feedback");
		add(feedback);

		class LoginDiv extends WebMarkupContainer{
			LoginDiv(String WicketId){
				super(WicketId);
			}
			public boolean isVisible(){
				return true;
			}
		}
		WebMarkupContainer divLogin = new LoginDiv("divLogin");
		add(divLogin);
		
		// textChallenge is bound to this model, so on submit the model holds the challenge value
		// posted back with the form rather than only the one computed here.
		Model<String> modelChallengestringA = Model.of(challengestring.execute());
		
		TextField<String> textChallenge = new TextField<String>("textChallenge", modelChallengestringA);

		TextField<String> textLoginId = new TextField<String>("textLoginId", Model.of(""));

		TextField<String> textChallengeResponse = new TextField<String>("textChallengeResponse", Model.of(""));

		Button btnLogin = new Button("btnLogin");

		class LoginForm extends Form<Void> {
			LoginForm(String WicketId){
				super(WicketId);
			}
			public boolean isVisible(){
				return true;
			}

			@Override
			public void onSubmit() {
				String challengestringA = modelChallengestringA.getObject();
				// getValue reads each field's submitted raw input; these two fields' own models
				// are never read.
				String loginidB = textLoginId.getValue();
				String cresE = textChallengeResponse.getValue();

				Logincheck.LogincheckResult checkresult = logincheck.executeFromApi(
						loginidB,
						cresE,
						challengestringA );
				// Only error code 0 counts as success; any other code is looked up in errorMemo
				// and errorMessage and shown joined by a slash.
				if ( checkresult.errorCode == 0 ) {
					Usr usr = usrDao.getByLoginid(loginidB);

					AppSession.get().setLoginUser(usr);
					
					AppSession.get().replaceSession();

					// A return page recorded in the session wins, together with its parameters;
					// without one the application home page is shown.
					if ( AppSession.get().returnPageClass != null ) {
						setResponsePage(AppSession.get().returnPageClass, AppSession.get().returnPageParameters);
					}else{
						setResponsePage(getApplication().getHomePage());
					}
		               	

				} else {
					error(Logincheck.errorMemo.get(checkresult.errorCode) + "/" + Logincheck.errorMessage.get(checkresult.errorCode));
				}
			}
		};

		Form<Void> formLogin = new LoginForm("form");
		divLogin.add(formLogin);
		formLogin.add(textChallenge);
		formLogin.add(textLoginId);
		formLogin.add(textChallengeResponse);

		formLogin.add(btnLogin);

		
		//Logアイテムたちのリスト
	
		IModel<List<File>> logs = new LoadableDetachableModel<List<File>>() {
			 @Override
		     protected List<File> load(){
				    // load runs again after each detach, so logs written since the page was built
				    // appear on the next render.
				    File f = new File(Config.getRealLogPath(AppSession.get().getServletContext()));
				    File[] files =
						f.listFiles(new LogFileFilter());
				Comparator<File> comparator = new NewestFirstComparator();
				// listFiles gives null when the path cannot be listed, and the empty array then
				// yields an empty list; Arrays.asList is fixed-size but still lets sort reorder it
				// in place.
				List<File> fileList = Arrays.asList(files == null ? new File[0] : files);
				Collections.sort(fileList, comparator); 
				return fileList;
		     }

		};
		

         // Five files per page; the navigator added below pages through this same view.
         PageableListView<File> listview = new PageableListView<File>("lvLog", logs, 5) {
 	        private static final long serialVersionUID = 1L;

			// ログは運営管理者だけに見せる
			@Override
			public boolean isVisible() {
				// Checked on each render, and the navigator repeats the check, so other users see
				// neither the list nor its paging.
				return isSystemAdmin();
			}

 			@Override
 	        protected void populateItem(final ListItem<File> item) {   
	    		File log = item.getModelObject();

	    		// Each row downloads the file itself, labelled with its absolute path.
	    		DownloadLink lnkLog = new DownloadLink("lnkLog", log);

	    		lnkLog.add(new Label("log",log.getAbsolutePath()));
	    		item.add(lnkLog);
 			}
         };

         add(listview);

         PagingNavigator navigator = new PagingNavigator("paging", listview) {
			@Override
			public boolean isVisible() {
				return isSystemAdmin();
			}
         };
         add(navigator);     

         	
        
	}

}
