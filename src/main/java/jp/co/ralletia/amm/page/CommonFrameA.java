/*
 * Base page with a login-user header and logout button, a shared confirm-then-execute flow,
 * password-reset mail sending, back links and a feedback panel. ConfirmAjaxButton runs its
 * precheck, opens CommonConfirmPage in modalCommonConfirm, and hands it this button's hooks. The
 * modal's callback sets doExecute on this page. The window-closed callback then runs executeAfter
 * only when that flag is true, so closing through the back button skips it. Feedback repaints look
 * up a page-level child named "feedback", which createFeedbackPanel adds.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppSendMail;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.service.PasswordTicketManager;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;

public class CommonFrameA extends AppPage {
    // 確認ダイアログで実行が選ばれた場合に立てるフラグ
    private final Model<Boolean> doExecute = Model.of(false);

    // 共通確認モーダル
    private final ModalWindow modalCommonConfirm = new ModalWindow("modalCommonConfirm");

    // メール送信後、デバッグの場合は、以下を表示させてテストをしやすくする
    private final WebMarkupContainer cntDebugUrlOnMail = new WebMarkupContainer("cntDebugUrlOnMail");
    // デバッグ用URL
    private final ExternalLink linkDebugUrlOnMail = new ExternalLink("debugUrlOnMail", "") {
        @Override
        public boolean isVisible() {
            if (StringUtils.isEmpty(getDefaultModelObjectAsString())) {
                return false;
            }
            return true;
        }
    };

    // デバッグ用URL
    protected void addDebugUrl(String debugUrl) {
        // Only changes the model; the link shows after cntDebugUrlOnMail is added to an Ajax
        // target, as the window-closed callback does in debug mode.
        linkDebugUrlOnMail.setDefaultModelObject(debugUrl);
    }

    /**
     * コンストラクタ
     */
    public CommonFrameA() {

        // ログインユーザー名の表示
        WebMarkupContainer divLoginUser = new WebMarkupContainer("divLoginUser") {
            @Override
            public boolean isVisible() {
                // The container itself is always shown; its label and logout button handle the
                // logged-out case on their own.
                return true;
            }
        };
        add(divLoginUser);

        // Text is computed from the session on every render, so it follows login and logout
        // without rebuilding the page. A 40-character id is cut by abbreviate to 27 characters
        // plus "..." (30 in all); when nobody is logged in the label is empty.
        Model<String> loginUserId = new Model<String>() {
            @Override
            public String getObject() {
                if (AppSession.get().isLogin()) {
                    String loginid = AppSession.get().getLoginUser().getLoginid(); // ログインユーザーが存在する
                    return "ログインユーザー："
                            + StringUtils.abbreviate(loginid, 30);
                }
                return "";
            }
        };

        Label labelLoginId = new Label("labelLoginId", loginUserId);
        divLoginUser.add(labelLoginId);

        // ログアウト
        Form<Void> formLoginUser = new Form<>("formLoginUser");
        divLoginUser.add(formLoginUser);

        Button buttonLogout = new Button("buttonLogout") {
            @Override
            public void onSubmit() {
                // ログアウト処理
                logout.execute(AppSession.get().getLoginUser().getLoginid());
                // セッション無効化
                AppSession.get().invalidateNow();
            }

            @Override
            public boolean isVisible() {
                // Hidden while nobody is logged in.
                return AppSession.get().isLogin();
            }
        };
        formLoginUser.add(buttonLogout);

        // 共通モーダル
        add(modalCommonConfirm);

        // デバッグ用
        cntDebugUrlOnMail.setOutputMarkupId(true);
        add(cntDebugUrlOnMail);
        // The placeholder tag keeps an element in the markup while the link is hidden, so an Ajax
        // repaint can make it appear later.
        linkDebugUrlOnMail.setOutputMarkupId(true);
        linkDebugUrlOnMail.setOutputMarkupPlaceholderTag(true);
        cntDebugUrlOnMail.add(linkDebugUrlOnMail);
    }

    /**
     * 確認ダイアログのあとに実行するボタン
     *
     */
    protected abstract class ConfirmAjaxButton extends AjaxButton {
        // -----------------------------------------------------------------------
        // コンストラクタ
        // -----------------------------------------------------------------------
        /**
        * @param id id for this component
        */
        public ConfirmAjaxButton(String id) {
            // Subclasses must supply getConfirmMessage and executeAfter; by default the other
            // hooks give no emphasis, pass the precheck and do no work.
            super(id);
        }

        /**
        * @param target
        */
        @Override
        protected final void onSubmit(AjaxRequestTarget target, Form<?> form) {
            // 実行前のチェック（チェック内容のエラーはエラーにする場合はinputerrorをかすなど、CommonFrameAの定義に合わせる）
            // executeBefore runs first, so it can still register errors that hasInputError then
            // sees.
            if (!executeBefore() || hasInputError()) {
                // フィードバックパネルを表示して終わり
                FeedbackPanel feedback = (FeedbackPanel) getPage().get("feedback");
                // get returns null when the page has no child named "feedback", and the repaint is
                // then skipped.
                if (feedback != null) {
                    target.add(feedback);
                }
                // Neither the flag nor the modal is touched on this path.
                return;
            }

            // 以降、フラグを管理し、最終的にダイアログが正常に実行された場合、そのあとのロジック（executeAfter）を実行するようにする
            doExecute.setObject(false);

            // 確認モーダルを開く（ここでOKボタンを押したら、上記のフラグを立てる）
            modalCommonConfirm.setCssClassName("w_silver");
            // Initial size in pixels, 400 wide by 150 high; the user can resize the window.
            final int MODAL_PREVIEW_HEIGHT = 150;
            final int MODAL_PREVIEW_WIDTH = 400;
            modalCommonConfirm.setInitialHeight(MODAL_PREVIEW_HEIGHT);
            modalCommonConfirm.setInitialWidth(MODAL_PREVIEW_WIDTH);
            modalCommonConfirm.setResizable(true);
            // A new CommonConfirmPage is built each time the window is shown, so the message hooks
            // are evaluated at show time.
            modalCommonConfirm
                    .setPageCreator(new ModalWindow.PageCreator() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public Page createPage() {
                            // 処理　確認ページに返す
                            CommonConfirmPage modalPage = new CommonConfirmPage();
                            // 確認ダイアログに表示するメッセージ
                            modalPage.confirmMessage = getConfirmMessage();
                            // 強調部分
                            modalPage.confirmMessageStrong = getConfirmMessageStrong();
                            // 確認ページで実行ボタンが押されたときに呼び出す処理
                            modalPage.executable = new CommonConfirmPage.Executable() {
                                // Runs inside the modal's request when its execute button is
                                // pressed, and forwards to this button's executableWork.
                                @Override
                                void execute() {
                                    // 実行可能時の処理は、CommonConfirmPageからExecutableを使って
                                    // コールされるようにしてあるので、子画面側カスタム処理を呼び出す
                                    executableWork();
                                }
                            };
                            // 処理実行後の共通処理部に返す
                            CommonConfirmPage.Callback callback = new CommonConfirmPage.Callback() {
                                @Override
                                public void callback(AjaxRequestTarget target) {
                                    // 実行ボタン押下時に、モーダルを閉じた後の処理（実行後）を実行するためのフラグを立てる
                                    CommonFrameA me = (CommonFrameA) getPage()
                                            .getPageReference().getPage();
                                    me.doExecute.setObject(true);
                                }
                            };
                            modalPage.callback = callback;
                            return modalPage;
                        }
                    });
            // Runs on every close, whether by execute or back; only doExecute tells the two apart.
            modalCommonConfirm.setWindowClosedCallback(new ModalWindow.WindowClosedCallback() {
                private static final long serialVersionUID = 1L;

                @Override
                public void onClose(AjaxRequestTarget target) {
                    // 後の処理を実行するかのフラグが立っていない場合は何もしない
                    if (doExecute.getObject()) {
                        // 実行後処理（例：表示の再表示など）
                        executeAfter(target);
                        // フィードバックパネルを再表示
                        FeedbackPanel feedback = (FeedbackPanel) getPage().get("feedback");
                        // Same tolerance as the precheck path: a page without "feedback" just
                        // skips the repaint.
                        if (feedback != null) {
                            target.add(feedback);
                        }
                        // デバッグの場合はデバッグ用URLの表示を更新
                        if (AppLogger.isDebug()) {
                            // Repaints the debug container so that a URL set during executableWork
                            // or executeAfter, for example by doパスワードリセット, becomes visible.
                            target.add(cntDebugUrlOnMail);
                        }
                    }
                }
            });
            // 確認モーダルを表示する
            modalCommonConfirm.show(target);
        }

        /**
         * Form validation failures end here without the feedback panel being added to the target.
         */
        @Override
        protected void onError(AjaxRequestTarget target, Form<?> form) {
            // エラー時は何もしない
        }

        // 確認モーダルへのメッセージ
        abstract String getConfirmMessage();

        // 確認モーダルへのメッセージ（強調場所）
        String getConfirmMessageStrong() {
            // デフォはなし
            return "";
        }

        // 事前のチェック
        boolean executeBefore() {
            // デフォルトはチェックしない
            return true;
        }

        // ダイアログOK後に実行する処理
        void executableWork() {
            // デフォルトは何もしない
        }

        // ダイアログOK後かつ、executableWorkの処理の後に実行する処理
        abstract void executeAfter(AjaxRequestTarget target);
    }

    /**
     * パスワードリセット処理 画面からはこれを呼び出すだけでメール送信まで！
     */
    protected void doパスワードリセット(
    Integer targetUserid,
    PasswordTicketManager passwordTicketManager,
    String mailValue) {
        // The returned string becomes the value parameter of the registration URL sent by mail.
        String random = passwordTicketManager.executeパスワードリセット(targetUserid);
        // メール送信
        AppSendMail.MailSetting setting = new AppSendMail.MailSetting();
        setting.setTemplate(ResourceReader.getText("message/mail.resetpw"));
        setting.setMailTo(mailValue);
        // The URL is the "urlroot" resource followed by "entrypassword?value=" and the returned
        // string.
        String パスワード登録画面のURL = ResourceReader.getStringQuick("urlroot") + "entrypassword?value=" + random;
        // Replaces the placeholder text in the mail template with the URL built above.
        setting.replace("パスワード登録画面のURL", パスワード登録画面のURL);
        // 送信
        boolean sendmailrsult = AppSendMail.send(setting);
        // 送信失敗時はエラーメッセージを表示
        if (!sendmailrsult) {
            // Queues a feedback message; executeパスワードリセット has already run by this point, even when
            // sending fails.
            error("メールの送信に失敗しました。");
        }
        // デバッグの場合はフィードバックパネルのそばにURLを表示させる
        if (AppLogger.isDebug()) {
            // Only stores the URL; it is shown once cntDebugUrlOnMail is repainted.
            addDebugUrl(パスワード登録画面のURL);
        }
    }

    // 戻るリンクに関する定義
    // そのページへの戻るリンク
    private Page returnPage;

    /**
     * Holds a page instance, not a class, so going back returns to that same instance.
     */
    protected Page getReturnPage() {
        return returnPage;
    }

    /**
     * Must be called for the link from createBackLink to be shown; while this is null the link
     * stays hidden.
     */
    protected void setReturnPage(Page returnPage) {
        this.returnPage = returnPage;
    }

    // 共通のユーザーレベル関連リンク（そのユーザーレベルに応じたトップページへの戻るリンクを表示）
    protected void createCommonBackLinks() {
        // 一般ユーザー
        add(new ExternalLink("lnkMember", ResourceReader.getStringQuick("url.back.member")) {
            // The three URLs are read from resources once, when the links are created; visibility
            // follows the role checks on each render, so at most the matching role's links appear.
            @Override
            public boolean isVisible() {
                return isMember();
            }
        });

        // 顧客管理者
        add(new ExternalLink("lnkOrgAdmin", ResourceReader.getStringQuick("url.back.orgadmin")) {
            @Override
            public boolean isVisible() {
                return isOrgAdmin();
            }
        });

        // システム管理者
        add(new ExternalLink("lnkSysAdmin", ResourceReader.getStringQuick("url.back.sysadmin")) {
            @Override
            public boolean isVisible() {
                return isSystemAdmin();
            }
        });
    }

    /**
    * 戻るリンク 階層関係ですでに他の戻りがあるものなどは除く 明示的に戻るを押させる場合はこれを使う
    *
    * 引数：戻り先のクラス名、名前（特定の画面への戻るリンクを「〇〇へ戻る」と表現したい場合名前を渡す）
    *
    * @param name
    */
    protected void createBackLink(
        final Class<? extends CommonFrameA> clz,
        final String name) {
        // Hidden while no return page is set, so onClick is only reached when there is a page to
        // go back to.
        Link<Void> linkReturn = new Link<Void>("lnkReturn") {
            @Override
            public void onClick() {
                // リクエストされたページへ戻す
                setResponsePage(getReturnPage());
            }

            @Override
            public boolean isVisible() {
                if (getReturnPage() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        Label lnkReturnAnker = new Label("lnkReturnAnker", new Model<String>() {
            @Override
            public String getObject() {
                // Uses the given name only when the return page's class equals clz exactly; a
                // subclass does not match. For example, with clz X, name "一覧" and a return page of
                // class X, the text is "一覧へ戻る"; any other case shows "前へ戻る".
                if ((getReturnPage() != null) &&
                    (getReturnPage().getClass().equals(clz))) {
                    // 戻りページ設定されていて、リクエストと一致する場合
                    return name + "へ戻る";
                } else {
                    return "前へ戻る";
                }
            }
        });
        linkReturn.add(lnkReturnAnker);
        add(linkReturn);
    }

    /**
     * フィードバック用クラス追加
     */
    protected void createFeedbackPanel() {
        // Must be added directly to the page under this id, because ConfirmAjaxButton finds it
        // with getPage().get("feedback"); the markup id lets Ajax responses repaint it.
        FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
        feedbackPanel.setOutputMarkupId(true);
        add(feedbackPanel);
    }
}
