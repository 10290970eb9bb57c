/*
 * Admin dashboard page that sends visitors who are neither system administrators nor in debug mode
 * to the login page, remembering this page as the return target. Once allowed in, it shows a
 * challenge-response login form, a test-mail form, a paged list of AMMLog*.log files under the
 * server's logs directory, and a snapshot of tracked sessions with their start times.
 */
package jp.co.ralletia.amm.page;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppSendMail;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.common.SessionUsageListener;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.service.Logincheck;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.DownloadLink;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.PageableListView;
import org.apache.wicket.markup.html.navigation.paging.PagingNavigator;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * MENU:ダッシュボード
 */
public class DashboardPage extends CommonFrameA {
  private static final long serialVersionUID = 1L;
  
  /**
   * An instance field, so each page builds its own formatter; "S" prints milliseconds unpadded, so
   * 5 ms becomes ".5" and 123 ms becomes ".123".
   */
  private final DateFormat DF_YYYYMMDDHHMMSSSS = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
  
  // ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
  // ■ コンストラクタ
  // ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
  
  public DashboardPage() {
    // システム管理者で無いなら画面にこない
    if (isSystemAdmin() || ResourceReader.getBooleanQuick("debug.mode")) {
        // 画面を使える
    }
    else {
        // 返り先ページを覚えてログインさせる
        AppSession.get().returnPageClass = DashboardPage.class;
        // Aborts construction and redirects, so nothing below is built for unauthorised visitors;
        // the stored returnPageClass lets the login form send the user back here.
        throw new RestartResponseException(LoginPage.class);
    }
    
    // エラーメッセージ
    final FeedbackPanel panel = new FeedbackPanel("feedback");
    add(panel);
    
    // ■ ログイン欄 ■■■■■■■■■■■■■■■■■■■■■■■■
    final WebMarkupContainer divLogin = new WebMarkupContainer("divLogin") {
        @Override
        public boolean isVisible() {
            return true;
        }
    };
    add(divLogin);
    
    // The challenge is generated once per page instance; because textChallenge is bound to this
    // model, the submitted field value is what onSubmit reads back as the challenge.
    final Model<String> challengeModel = Model.<String> of(challengestring.execute());
    final TextField<String> textChallenge = new TextField<String>("textChallenge", challengeModel);
    final TextField<String> textLoginId = new TextField<String>("textLoginId", Model.<String> of(""));
    final TextField<String> textChallengeResponse = new TextField<String>("textChallengeResponse", Model.<String> of(""));
    
    @SuppressWarnings("serial")
    Button btnLogin = new Button("btnLogin");
    
    @SuppressWarnings("serial")
    Form<Void> form = new Form<Void>("form") {
        @Override
        public boolean isVisible() {
            return true;
        }
        
        @Override
        public void onSubmit() {
            String challengeString = challengeModel.getObject();
            String loginId = textLoginId.getValue();
            String challengeResponse = textChallengeResponse.getValue();
            
            // ログイン処理実行
            Logincheck.LogincheckResult checkresult = logincheck.executeFromApi(loginId, challengeResponse, challengeString);
            // Zero means success; any other code is used as a key into Logincheck's errorMemo and
            // errorMessage maps for the feedback text.
            if (checkresult.errorCode == 0) {
                // ログイン成功
                // 職員情報をセッションに登録する
                Usr usr = usrDao.getByLoginid(loginId);
                AppSession.get().setLoginUser(usr);
                // Runs after setLoginUser, so the login user is already stored when the session is
                // replaced.
                AppSession.get().replaceSession();
                
                // 返り先画面へ復帰する
                if (AppSession.get().returnPageClass != null) {
                    setResponsePage(AppSession.get().returnPageClass, AppSession.get().returnPageParameters);
                }
                else {
                    // Without a stored return page, the current page instance is rendered again.
                    setResponsePage(this.getPage());
                }
            }
            else {
                // ログイン失敗
                error(Logincheck.errorMemo.get(checkresult.errorCode) + "/" + Logincheck.errorMessage.get(checkresult.errorCode));
            }
        }
    };
    divLogin.add(form);
    form.add(textChallenge);
    form.add(textLoginId);
    form.add(textChallengeResponse);
    form.add(btnLogin);
    
    // ■ メール送信テスト ■■■■■■■■■■■■■■■■■■■■■■■■
    final WebMarkupContainer divSendMail = new WebMarkupContainer("divSendMail");
    add(divSendMail);
    
    @SuppressWarnings("serial")
    final Form<Void> formMail = new Form<Void>("form");
    divSendMail.add(formMail);
    final TextField<String> mail = new TextField<String>("mail", Model.<String> of(""));
    formMail.add(mail);
    @SuppressWarnings("serial")
    Button btnSubmit = new Button("btnSubmit") {
        @Override
        public void onSubmit() {
            AppSendMail.MailSetting setting = new AppSendMail.MailSetting();
            setting.setTemplate(ResourceReader.getText("message/" + "mail.test"));
            setting.setMailTo(mail.getValue());
            // A false result is reported through the page's FeedbackPanel; success shows nothing.
            boolean success = AppSendMail.send(setting); // 送信
            if (success==false) {
                error("メールの送信に失敗しました。");
            }
        }
    };
    formMail.add(btnSubmit);
    
    // ■ ログファイル一覧 ■■■■■■■■■■■■■■■■■■■■■■■■
    final WebMarkupContainer cntLogs = new WebMarkupContainer("cntLogs") {
        @Override
        public boolean isVisible() {
            return true;
        }
    };
    add(cntLogs);
    // The loadable model rebuilds the file list on each request and drops it when the page
    // detaches, so new or rotated logs appear after a reload.
    final IModel<List<File>> logs = new LoadableDetachableModel<List<File>>() {
        @Override
        protected List<File> load() {
            // If catalina.base is unset, the File constructor treats the null parent as absent and
            // resolves "logs" against the working directory.
            File dir = new File(System.getProperty("catalina.base"), "logs");
            if (dir.exists() == false) {
                return new ArrayList<>();
            }
            File[] aryLogs = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.startsWith("AMMLog") && name.endsWith(".log")) {
                        return true;
                    }
                    return false;
                }
            });
            List<File> logs = new ArrayList<>();
            for (File l : aryLogs) {
                logs.add(l);
            }
            // 更新日時の降順でソート
            Collections.sort(logs, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Negating the ascending comparison gives newest first: o1 at 2000 and o2 at
                    // 1000 compare to 1, which becomes -1, so o1 sorts ahead.
                    return (Long.valueOf(o1.lastModified()).compareTo(o2.lastModified()))*-1;
                }
            });
            return logs;
        }
    };
    
    // Shows five files per page; the PagingNavigator below drives which slice of the model list is
    // rendered.
    PageableListView<File> listview = new PageableListView<File>("lvLog", logs, 5) {
        private static final long serialVersionUID = 1L;

        @Override
        protected void populateItem(ListItem<File> item) {
            // ログファイル
            File log = item.getModelObject();

            // ログファイルリンク
            DownloadLink lnkLog = new DownloadLink("lnkLog", log);
            // The link streams the file itself, and the visible label is its absolute server path.
            lnkLog.add(new Label("log", log.getAbsolutePath()));
            item.add(lnkLog);
        }
    };
    cntLogs.add(listview);
    
    // ページング
    PagingNavigator navigator = new PagingNavigator("paging", listview);
    cntLogs.add(navigator);

    // ■ ページ見てる人たち ■■■■■■■■■■■■■■■■■■■■■■■■
    
    StringBuilder sb = new StringBuilder();
    int i = 0;
    // The text is built once when the page is constructed, so it is a snapshot; the reload link
    // creates a fresh page to refresh it.
    for (Map.Entry<String, Date> e : SessionUsageListener.map.entrySet()) {
        String startTime = DF_YYYYMMDDHHMMSSSS.format(e.getValue());
        String sessinId = e.getKey();
        // Each entry gets a zero-padded running index, e.g. the fourth entry (i = 3) starts with
        // "#0003", followed by the start time and session id.
        sb.append(String.format("#%1$04d", (i++)) + ":" + startTime + "：" + sessinId + "\n");
    }
    // i counts the appended entries, so an empty map leaves the label reading "0件".
    if (i == 0) sb.append("0件");
    add(new Label("sessionusage", sb.toString()));
    
    // リロードリンク
    BookmarkablePageLink<Void> lnkReload = new BookmarkablePageLink<>("lnkReload", DashboardPage.class);
    // A bookmarkable link to this class builds a new page instance, which re-runs the admin check
    // and rebuilds every section.
    add(lnkReload);

  }

}
