/*
 * Builds a Wicket page that shows one user's record in a form and lets the viewer edit it, send a
 * password reset, or withdraw that user. The constructor picks the target from the usrid page
 * parameter or from the logged-in user. It then checks organization and self access, and reports
 * any failure through error() while the form stays hidden. Form values live in public fields bound
 * by PropertyModel. Three confirm buttons write those values back through usrDao and set one of
 * three completion flags. The flags drive the result message and hide the reset and delete buttons
 * after an action has run.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * メンバーの詳細・編集<br>
 * システム管理者・組織管理者・本人が閲覧・編集出来る。
 */
public class MemberDetailPage extends CommonFrameA {

    /**
     * ログイン状態と権限を確認する。
     */
    @Override
    public boolean validateLogin() {
        // Only the three listed kinds pass, and a missing login also returns false; getLoginUser()
        // is reached only after isLogin() is true because && short-circuits.
        if (AppSession.get().isLogin() &&
                (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者) ||
                        AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関管理者) ||
                        AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関会員))) {
            return true;
        }
        return false;
    }

    private static final long serialVersionUID = 1L;

    /**
     * PropertyModel reads and writes these fields by their names as strings, so renaming a field
     * breaks the binding at runtime rather than at compile time.
     */
    public String nameValue; // 名前
    public String mailValue; // メールアドレス
    public String mail2Value; // メールアドレス（再入力用）
    public String passwordValue; // パスワード
    public String password2Value; // パスワード（再入力用）
    public boolean stoploginValue; // ログイン禁止

    // 完了状態のフラグ。
    boolean completeMod = false; // 会員情報を変更した場合はTrueとする。
    /**
     * These flags live on the page instance and carry over between its Ajax requests; nothing in
     * this class sets them back to false.
     */
    boolean completePwreset = false; // パスワードリセット通知メールを送信した場合はTrueとする。
    boolean completeDel = false; // 会員情報を削除した場合はTrueとする。

    /**
     * Each early return after error() leaves the form invisible, so only the back links and the
     * feedback panel render; each later check relies on the earlier ones having passed.
     */
    public MemberDetailPage(final PageParameters pageParams) {
        // 共通の戻るリンク
        createCommonBackLinks();

        // 1ページ上に戻るリンク
        createBackLink(MemberListPage.class, "会員管理");

        // 入力チェックエラーの表示用FeedbackPanel
        createFeedbackPanel();

        // フォームの作成
        Form<Void> form = new Form<Void>("form");
        form.setOutputMarkupId(true); // Ajaxで更新できるようにする。
        add(form);
        // The form is made visible only after every check succeeds, so the error returns below
        // need no cleanup.
        form.setVisible(false); // エラー時はフォームを表示しない。

        // 画面表示対象の会員を決定
        // URLパラメータにユーザID指定があればそれを使用する。なければログインユーザを編集対象にする。
        Integer targetUserid;
        // toString("") turns a missing parameter into an empty string, so an absent or blank usrid
        // both take the logged-in-user branch.
        String paramUsrid = pageParams.get("usrid").toString("");
        if (StringUtils.isEmpty(paramUsrid)) {
            // ユーザID指定は無い。
            if (!isMember() && !isOrgAdmin() && !isSystemAdmin()) {
                error("パラメータ usrid がありません。");
                return;
            }
            targetUserid = AppSession.get().getLoginUser().getUsrid();
            // 実際に編集する名前やメールアドレスなどの属性はあとからDBを参照して取得する
        } else {
            // Whatever id AppUtils.toInteger yields, the null check after the lookup rejects a
            // user that cannot be found.
            targetUserid = AppUtils.toInteger(paramUsrid);
        }

        // 編集対象ユーザ情報を取得。
        Usr targetUsr = usrDao.getByUsrid(targetUserid);
        if (targetUsr == null) {
            error("該当する利用者情報がありません。");
            return;
        }
        // An org admin may open any user with the same orgid, and a member may open only their own
        // record; for example, a member of org 5 opening another user in org 5 passes the first
        // check and fails the second.
        if (!isSystemAdmin()) {
            // 管理者以外は同一組織のみ。
            AppSession.LoginUser loginUser = AppSession.get().getLoginUser();

            if (!AppUtils.equals(loginUser.getOrgid(), targetUsr.getOrgid())
                    && !isSystemAdmin()) {
                error("該当する情報を扱う権限がありません。");
                return;
            }
            // 組織管理者以外は本人のみ。
            if (!isOrgAdmin() && !isLoginUser(targetUsr)) {
                error("該当する情報を扱う権限がありません。");
                return;
            }
        }

        // 処理ユーザを決定。
        AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
        if (loginUser == null) {
            error("ログイン情報が取得できません。");
            return;
        }
        Integer loginUserId = loginUser.getUsrid();
        // A target with orgrole ROLE_管理者 is never edited here: RestartResponseException aborts
        // this constructor and sends the request to OrgDetailPage instead.
        if (Usr.ROLE_管理者 == targetUsr.getOrgrole()) {
            // 組織管理者の編集する画面にリダイレクト
            throw new RestartResponseException(OrgDetailPage.class);
        }

        if (hasInputError()) {
            // 入力エラーがある場合は表示しない。
            return;
        }
        form.setVisible(true);

        // 処理結果メッセージ
        final Model<String> resultMessageModel = new Model<String>() {
            @Override
            public String getObject() {
                if (completeMod) {
                    return "会員情報を変更しました。";
                } else if (completePwreset) {
                    return "パスワード登録用のメールを送りました。";
                } else if (completeDel) {
                    return "会員情報を削除しました。";
                }
                return "";
            }
        };
        final Label resutlMessage = new Label("resutlMessage", resultMessageModel);
        form.add(resutlMessage);

        //-----------------------------------------------------------------------------------------------------------------------
        // 編集対象の属性を設定
        this.nameValue = targetUsr.getName();
        this.mailValue = targetUsr.getLoginid();
        // getStoplogin is converted to a boolean here, and the modify button writes it back as
        // AppDef.TRUE or AppDef.FALSE.
        this.stoploginValue = AppUtils.toBoolean(targetUsr.getStoplogin());

        // 名前
        final TextField<String> name = new TextField<String>("name", new PropertyModel<String>(this, "nameValue"));
        form.add(name);

        // メールアドレス
        final TextField<String> mail = new TextField<String>("mail", new PropertyModel<>(this, "mailValue"));
        form.add(mail);

        // メールアドレス（再入力）
        final TextField<String> mail2 = new TextField<String>("mail2", new PropertyModel<>(this, "mail2Value"));
        form.add(mail2);

        // パスワード
        final PasswordTextField password = new PasswordTextField("password", new PropertyModel<>(this, "passwordValue")) {
            @Override
            public boolean isVisible() {
                // ログインユーザか？
                return isLoginUser(targetUsr);
            }
        };
        password.setRequired(false); // 空欄なら変更無しとする。
        form.add(password);

        // パスワード（再入力）
        final PasswordTextField password2 = new PasswordTextField("password2", new PropertyModel<>(this, "password2Value")) {
            @Override
            public boolean isVisible() {
                // ログインユーザか？
                return isLoginUser(targetUsr);
            }
        };
        password2.setRequired(false); // 空欄なら変更無しとする。
        form.add(password2);

        // 所属する組織
        Org 所属する組織 = orgDao.getByOrgid(targetUsr.getOrgid());
        String fromtodateStr = 所属する組織.getFromTodate_Disp();
        // 組織の期間
        final Label fromtodate = new Label("fromtodate", Model.of(fromtodateStr)) {
            public boolean isVisible() {
                if (StringUtils.isEmpty(getDefaultModelObjectAsString())) {
                    return false;
                }
                return true;
            }
        };
        form.add(fromtodate);

        // ログイン禁止
        final Model<Boolean> stoploginModel = Model.of(this.stoploginValue);
        final CheckBox stoplogin = new CheckBox("stoplogin", stoploginModel) {
            public boolean isVisible() {
                // システム管理者・組織管理者のみ
                if (!isSystemAdmin() && !isOrgAdmin()) {
                    return false;
                }
                return true;
            }
        };
        form.add(stoplogin);

        // 組織名。個人用の組織の場合は表示しない。
        final Org org = orgDao.getByOrgid(targetUsr.getOrgid());

        // The name is captured when the page is built, while isPersonalOrg is checked again at
        // each render.
        form.add(new Label("orgname", org.getName()) {
            public boolean isVisible() {
                if (org.isPersonalOrg()) {
                    return false;
                }
                return true;
            }
        });

        // 最終ログイン日時
        form.add(new Label("lastlogin", targetUsr.getLastlogindate_Disp()));

        // 状態
        form.add(new Label("status", targetUsr.getStatus_Disp()));

        // パスワードに関する文言
        form.add(new Label("msgpwreset", "※ メールアドレスを変更するとパスワードがリセットされます。") {
            // For another user's record the password fields are hidden, so any change of address
            // in the modify button always leads to the reset branch; this notice warns about
            // exactly that case.
            public boolean isVisible() {
                // ログインユーザには表示しない。
                if (password.isVisible()) {
                    return false;
                }
                return true;
            }
        });

        // パスワード発行に関する状態を表示させる
        form.add(new PasswordInfoPanel("PasswordInfoPanel", targetUsr, isSystemAdmin()));

        //-----------------------------------------------------------------------------------------------------------------------
        // 変更ボタンの動作
        final Button btnSubmitMod = new ConfirmAjaxButton("btnSubmitMod") {
            //------------------------------------------------------------------------------------------
            @Override
            String getConfirmMessage() {
                return "変更します。";
            }

            //------------------------------------------------------------------------------------------
            @Override
            void executeAfter(AjaxRequestTarget target) {
                // 名前・メールアドレス必須
                if (StringUtils.isEmpty(nameValue) || StringUtils.isEmpty(mailValue)) {
                    error("入力が不足しています。");
                    return;
                }
                // 変更するメールアドレス・新しいパスワードは（確認用）と一致すること
                if (!StringUtils.equals(targetUsr.getLoginid(), mailValue) && !mailValue.equals(mail2Value)) {
                    error("メールアドレスが一致しません。");
                    return;
                }
                // A blank password skips this match test and, further down, leaves the hash
                // untouched.
                if (!StringUtils.isEmpty(passwordValue) && !passwordValue.equals(password2Value)) {
                    error("パスワードが一致しません。");
                    return;
                }

                // For members, stoplogin keeps its stored value even if a value were posted; the
                // checkbox is also hidden for them.
                if (!isSystemAdmin() && !isOrgAdmin()) {
                    // システム管理者・組織管理者以外はステータス変更不可。
                } else {
                    // ログイン禁止
                    targetUsr.setStoplogin(stoploginModel.getObject() ? AppDef.TRUE : AppDef.FALSE);
                }

                targetUsr.setName(nameValue);
                // The old id is saved before it is overwritten, so the reset decision after the
                // update can compare against it.
                String oldLoginid = targetUsr.getLoginid();
                targetUsr.setLoginid(mailValue);

                // 新しいパスワードが入力された場合（確認用との一致は上で確認済み）はハッシュを更新する。空欄なら変更無し。
                boolean pwChanged = false;
                if (!StringUtils.isEmpty(passwordValue)) {
                    // The hash takes mailValue, the new login id, as its second argument, so it
                    // matches the id saved in the same update.
                    targetUsr.setPwhash(CalcHash.passwordHash(passwordValue, mailValue));
                    targetUsr.setModpwdate(AppUtils.createNowLong());
                    pwChanged = true;
                }

                // 更新。loginUserId は処理ユーザ。
                usrDao.update(targetUsr, loginUserId);

                // ログインIDを変更して新しいパスワードが無い場合は、旧ハッシュが合わなくなるのでパスワードリセットする。
                if (!StringUtils.equals(oldLoginid, mailValue) && !pwChanged) {
                    doパスワードリセット(targetUserid, passwordTicketManager, mailValue);
                }

                // 完了フラグを立てる
                completeMod = true;

                // 画面を更新
                target.add(form);
            }
        };
        form.add(btnSubmitMod);

        //-----------------------------------------------------------------------------------------------------------------------
        // パスワードリセットボタンの動作
        final Button btnSubmitPwreset = new ConfirmAjaxButton("btnSubmitPwreset") {

            //------------------------------------------------------------------------------------------
            @Override
            String getConfirmMessage() {
                return "パスワードリセットします。";
            }

            //------------------------------------------------------------------------------------------
            @Override
            void executeAfter(AjaxRequestTarget target) {

                // パスワードリセットする。
                doパスワードリセット(targetUserid, passwordTicketManager, mailValue);

                // 完了フラグを立てる
                completePwreset = true;

                // 画面を更新
                target.add(form);
            }

            //------------------------------------------------------------------------------------------
            @Override
            public boolean isVisible() {
                // ログインユーザ以外に表示
                if (password.isVisible()) {
                    // ログインユーザ
                    return false;
                }
                // 実行後はフラグが立つので、この時点でfalseとして隠す。
                if (completeMod || completePwreset || completeDel) {
                    return false;
                }
                return true;
            }
        };
        form.add(btnSubmitPwreset);

        //-----------------------------------------------------------------------------------------------------------------------
        // 会員削除ボタン
        Button btnSubmitDel = new ConfirmAjaxButton("btnSubmitDel") {
            //------------------------------------------------------------------------------------------
            @Override
            String getConfirmMessage() {
                return "削除します。";
            }

            @Override
            String getConfirmMessageStrong() {
                return "本当によろしいですか？";
            }

            //------------------------------------------------------------------------------------------
            @Override
            void executeAfter(AjaxRequestTarget target) {
                // 退会処理。
                targetUsr.退会処理();
                usrDao.update(targetUsr, loginUserId);

                // 退会の案内メール
                AppUtils.callDeleteNotice(targetUsr);

                // 完了フラグを立てる
                completeDel = true;

                // 画面を更新
                target.add(form);
            }

            //------------------------------------------------------------------------------------------
            @Override
            public boolean isVisible() {
                // システム管理者・組織管理者のみ
                if (!isSystemAdmin() && !isOrgAdmin()) {
                    return false;
                }
                // ログインユーザは削除不可
                if (isLoginUser(targetUsr)) {
                    return false;
                }
                // 実行後はフラグが立つので、この時点でfalseとして隠す。
                if (completeMod || completePwreset || completeDel) {
                    return false;
                }
                return true;
            }
        };
        form.add(btnSubmitDel);
    }

}
