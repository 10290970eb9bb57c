/*
 * Shows and edits one registered organization and its single representative user, and lets the
 * same form logically delete that organization. The constructor works out the target orgid, checks
 * access, and loads the representative. It then copies stored values into the public page fields
 * that the PropertyModels bind to, and only after that makes the form visible. The change button
 * validates every input, saves the Org and then the representative Usr, and may trigger a password
 * reset or update the session's login id. Both buttons report success through the completeMod and
 * completeDel flags, which the result label reads on each render.
 */
package jp.co.ralletia.amm.page;

import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.common.ChoiceDateElement;
import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.springframework.dao.DuplicateKeyException;

/**
 * 登録会員詳細画面
 */
public class OrgDetailPage extends CommonFrameA {

    private static final long serialVersionUID = 1L;

    /**
     * Each field holds the text of the matching form input. The PropertyModels below find these
     * fields by name through reflection, so renaming a field without changing its "...Value"
     * string breaks the binding.
     */
    public String kindValue;
    public String nameValue;
    public String adminnameValue;
    public String adminnamekanaValue;
    public String postnumValue;
    public String addressValue;
    public String telnumValue;
    public String mailValue;
    public String mail2Value;
    public String passwordValue;
    public String password2Value;
    public String fromdateValue;
    public String todateValue;
    public String limitnumValue;
    /**
     * Each button's onSubmit clears both flags first and sets its own flag only after a successful
     * save or delete, so at most one is true after a request.
     */
    boolean completeMod = false;
    boolean completeDel = false;

    /**
     * Grants access only to a logged-in user whose kind is the 運営管理者 or the 機関管理者 constant. Any
     * other kind, or no login, yields false.
     */
    @Override
    public boolean validateLogin() {
        if (!AppSession.get().isLogin()) {
            return false;
        }
        if (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)) {
            // システム管理者
            return true;
        } else if (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_機関管理者)) {
            // 組織管理者
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every failed check below calls error() and returns before the form is made visible, so the
     * page then shows only the feedback message.
     */
    public OrgDetailPage(final PageParameters pageParams) {
        super();

        // パンくずリンク
        createCommonBackLinks();
        this.createBackLink(OrgMemberListPage.class, "登録会員情報管理");

        // フィードバックメッセージ表示
        createFeedbackPanel();

        // The form starts hidden and is switched on only after the orgid, the access rights, the
        // representative and hasInputError() have all passed.
        Form<Void> form = new Form<>("form");
        add(form);
        form.setVisible(false);

        // ログイン情報
        AppSession.LoginUser loginUser = AppSession.get().getLoginUser();
        // A null login user is still checked here and ends the constructor with an error instead
        // of an exception further down.
        if (loginUser == null) {
            error("ログイン情報が取得できません。");
            return;
        }
        Integer loginUserId = loginUser.getUsrid();

        // パラメータ処理
        Integer targetOrgid;
        // toString("") turns a missing orgid parameter into an empty string, so an absent
        // parameter and an empty one take the same branch.
        String paramOrgid = pageParams.get("orgid").toString("");
        // Without an orgid, an org administrator or a system administrator falls back to their own
        // orgid, and any other user stops with an error.
        if (StringUtils.isEmpty(paramOrgid)) {
            // 組織管理者・システム管理者の場合は自分の orgid。それ以外はエラー
            if (!isOrgAdmin()) {
                if (!isSystemAdmin()) {
                    error("パラメータ orgid がありません。");
                    return;
                }
            }
            targetOrgid = loginUser.getOrgid();
        } else {
            targetOrgid = AppUtils.toInteger(paramOrgid);
        }
        // 組織情報を取得
        Org targetOrg = orgDao.getByOrgid(targetOrgid);
        // When no Org matches the resolved orgid, the page stops here, so every later step can use
        // targetOrg without a null check.
        if (targetOrg == null) {
            error("該当する登録会員情報がありません。");
            return;
        }

        // 権限チェック
        if (isSystemAdmin()) {
            // システム管理者
        } else {
            // A user who is not a system administrator may open only the organization whose orgid
            // equals their own. AppUtils.equals compares the two Integer ids.
            if (AppUtils.equals(loginUser.getOrgid(), targetOrg.getOrgid())) {
                // ログイン会員と同じ組織
            } else if (isSystemAdmin()) {
                // システム管理者
            } else {
                error("該当する情報を扱う権限がありません。");
                return;
            }
        }

        // 組織情報から代表者情報を取得
        Usr cnd = new Usr();
        // The representative is the user of this org whose orgrole is ROLE_管理者. Exactly one must
        // exist, so zero matches or several matches stop the page.
        cnd.setOrgid(targetOrgid);
        cnd.setOrgrole(Usr.ROLE_管理者);
        List<Usr> users = usrDao.get(cnd);
        if (users.size() != 1) {
            error("代表者のデータが取得できません。");
            return;
        }
        // The password visibility checks, the PasswordInfoPanel and both buttons all use this one
        // object. The change button changes and saves it in place.
        final Usr target代表者 = users.get(0);

        // 入力チェック
        if (hasInputError()) {
            return;
        }

        // パラメータエラー無ければ表示
        form.setVisible(true);

        // 処理結果(完了)
        final Model<String> resultMessageModel = new Model<String>() {
            // getObject runs on every render, so the label shows the result of whichever button
            // ran in the same request, and an empty string otherwise.
            @Override
            public String getObject() {
                if (completeMod) {
                    return "登録会員情報を変更しました。";
                } else if (completeDel) {
                    return "登録会員情報を削除しました。";
                } else {
                    return "";
                }
            }
        };
        Label resutlMessage = new Label("resutlMessage",resultMessageModel);
        form.add(resutlMessage);

        // orgid
        form.add(new Label("orgid", Model.of(targetOrg.getOrgid())));

        // 組織情報
        nameValue = targetOrg.getName();
        adminnameValue = target代表者.getName();
        adminnamekanaValue = targetOrg.getAdminnamekana();
        postnumValue = targetOrg.getPostnum_Disp();
        addressValue = targetOrg.getAddress();
        telnumValue = targetOrg.getTelnum();
        // 代表者の loginid
        mailValue = target代表者.getLoginid();
        // The confirmation field starts empty, so every change has to retype the mail address. The
        // check in onSubmit rejects an empty confirmation even when the address itself is unchanged.
        mail2Value = "";
        // The stored dates and limit become strings through AppUtils.toStr, and these strings seed
        // the dropdown models below.
        fromdateValue = AppUtils.toStr(targetOrg.getFromdate());
        todateValue= AppUtils.toStr(targetOrg.getTodate());
        limitnumValue= AppUtils.toStr(targetOrg.getLimitnum());
        // An empty stored limit becomes "-1", so createLimitChoices and setDropDownList always
        // receive a non-empty key to select.
        if (StringUtils.isEmpty(limitnumValue)) {
            limitnumValue = "-1";
        }

        // 種別
        form.add(new Label("kind", Model.of(targetOrg.getKind_Disp())));

        // 法人名
        TextField<String> name = new TextField<String>("name", new PropertyModel<>(this, "nameValue")) {
            // This is evaluated at render time. A personal org has no separate corporate name, and
            // onSubmit copies adminnameValue into nameValue for it instead.
            public boolean isVisible() {
                if (targetOrg.isPersonalOrg()) {
                    //　個人の場合は入力フォーム不要
                    return false;
                } else {
                    return true;
                }
            }
        };
        form.add(name);

        // 代表者氏名
        Label thAdminname = new Label("thAdminname", new Model<String>() {
            @Override
            public String getObject() {
                // The same input is labelled as the person's own name for a personal org and as
                // the representative's name otherwise.
                if (targetOrg.isPersonalOrg()) {
                    // 個人
                    return "氏名";
                } else {
                    return "代表者氏名";
                }
            }
        });
        form.add(thAdminname);
        TextField<String> adminname = new TextField<>("adminname", new PropertyModel<>(this, "adminnameValue"));
        form.add(adminname);

        // 代表者氏名カナ
        TextField<String> adminnamekana = new TextField<>("adminnamekana", new PropertyModel<>(this, "adminnamekanaValue"));
        form.add(adminnamekana);

        // 郵便番号
        TextField<String> postnum = new TextField<>("postnum", new PropertyModel<>(this, "postnumValue"));
        form.add(postnum);

        // 住所
        TextField<String> address = new TextField<>("address", new PropertyModel<>(this, "addressValue"));
        form.add(address);

        // 電話番号
        TextField<String> telnum = new TextField<>("telnum", new PropertyModel<>(this, "telnumValue"));
        form.add(telnum);

        // メールアドレス
        TextField<String> mail = new TextField<>("mail", new PropertyModel<>(this, "mailValue"));
        form.add(mail);

        // メールアドレス(確認用)
        TextField<String> mail2 = new TextField<>("mail2", new PropertyModel<>(this, "mail2Value"));
        form.add(mail2);

        // パスワード
        PasswordTextField password = new PasswordTextField("password", new PropertyModel<>(this, "passwordValue")) {
            // The password inputs appear only when isLoginUser(target代表者) is true. onSubmit runs
            // the same test to decide whether to read them.
            @Override
            public boolean isVisible() {
                return isLoginUser(target代表者);
            }
        };
        // Not required, because leaving both password inputs blank means keeping the current
        // password.
        password.setRequired(false);
        form.add(password);

        // パスワード(確認用)
        PasswordTextField password2 = new PasswordTextField("password2", new PropertyModel<>(this, "password2Value")) {
            @Override
            public boolean isVisible() {
                return isLoginUser(target代表者);
            }
        };
        password2.setRequired(false);
        form.add(password2);

        // ドロップダウン(年月日) / 予約のお申込み有効期限
        List<ChoiceDateElement> choiceY = ChoiceDateElement.createChoiceY(fromdateValue, todateValue);
        List<ChoiceDateElement> choiceM = ChoiceDateElement.createChoiceM();
        List<ChoiceDateElement> choiceD = ChoiceDateElement.createChoiceD();
        // 開始日
        final Model<ChoiceDateElement> fromdateYModel = ChoiceDateElement.createModelY(choiceY, fromdateValue);
        final Model<ChoiceDateElement> fromdateMModel = ChoiceDateElement.createModelM(choiceM, fromdateValue);
        final Model<ChoiceDateElement> fromdateDModel = ChoiceDateElement.createModelD(choiceD, fromdateValue);
        // 終了日
        final Model<ChoiceDateElement> todateYModel = ChoiceDateElement.createModelY(choiceY, todateValue);
        final Model<ChoiceDateElement> todateMModel = ChoiceDateElement.createModelM(choiceM, todateValue);
        final Model<ChoiceDateElement> todateDModel = ChoiceDateElement.createModelD(choiceD, todateValue);
        // コンポーネント
        final ChoiceDateElement.DropDownChoiceDate fromdateY = new ChoiceDateElement.DropDownChoiceDate("fromdateY", fromdateYModel, choiceY);
        form.add(fromdateY);
        final ChoiceDateElement.DropDownChoiceDate fromdateM = new ChoiceDateElement.DropDownChoiceDate("fromdateM", fromdateMModel, choiceM);
        form.add(fromdateM);
        final ChoiceDateElement.DropDownChoiceDate fromdateD = new ChoiceDateElement.DropDownChoiceDate("fromdateD", fromdateDModel, choiceD);
        form.add(fromdateD);
        final ChoiceDateElement.DropDownChoiceDate todateY = new ChoiceDateElement.DropDownChoiceDate("todateY", todateYModel, choiceY);
        form.add(todateY);
        final ChoiceDateElement.DropDownChoiceDate todateM = new ChoiceDateElement.DropDownChoiceDate("todateM", todateMModel, choiceM);
        form.add(todateM);
        final ChoiceDateElement.DropDownChoiceDate todateD = new ChoiceDateElement.DropDownChoiceDate("todateD", todateDModel, choiceD);
        form.add(todateD);
        // These dropdowns are only hidden, not removed. Their models are still built from the
        // stored dates, and onSubmit reads the dates back from those models.
        if (!isSystemAdmin()) {
            // システム管理者以外の管理者は編集不可
            fromdateY.setVisible(false);
            fromdateM.setVisible(false);
            fromdateD.setVisible(false);
            todateY.setVisible(false);
            todateM.setVisible(false);
            todateD.setVisible(false);
        }
        // This message is rebuilt on every render from the current dropdown models. It stays empty
        // while both dates pass validFromToDate and shows the error text as soon as either date
        // fails.
        Label quickMsgFromto = new Label("quickMsgFromto", new Model<String>() {
            @Override
            public String getObject() {
                String tmpFromdate = ChoiceDateElement.日付取得(fromdateYModel, fromdateMModel, fromdateDModel);
                String tmpTodate = ChoiceDateElement.日付取得(todateYModel, todateMModel, todateDModel);
                // チェック
                if (!validFromToDate(tmpFromdate) || !validFromToDate(tmpTodate)) {
                    return "日付が正しくありません。";
                }
                return "";
            }
        });
        // The label needs a markup id so that an Ajax response can replace it in place. Without
        // it, target.add in the behavior could not re-render it.
        quickMsgFromto.setOutputMarkupId(true);
        form.add(quickMsgFromto);
        // 各プルダウンのonchangeイベント
        fromdateY.add(new DateDropDownOnchangeBehavior(quickMsgFromto));
        fromdateM.add(new DateDropDownOnchangeBehavior(quickMsgFromto));
        fromdateD.add(new DateDropDownOnchangeBehavior(quickMsgFromto));
        todateY.add(new DateDropDownOnchangeBehavior(quickMsgFromto));
        todateM.add(new DateDropDownOnchangeBehavior(quickMsgFromto));
        todateD.add(new DateDropDownOnchangeBehavior(quickMsgFromto));

        // ドロップダウン / 予約可能数上限
        List<ChoiceElement> choiceLimitnum = Org.createLimitChoices(limitnumValue);
        Model<ChoiceElement> limitnumModel = new Model<>();
        ChoiceElement.setDropDownList(limitnumModel, choiceLimitnum, limitnumValue);
        DropDownChoice<ChoiceElement> limitnum = new DropDownChoice<>("limitnum", limitnumModel, choiceLimitnum, new ChoiceElement.Renderer());
        form.add(limitnum);
        // When the dropdown is hidden, onSubmit keeps limitnumValue instead of reading this model.
        if (!isSystemAdmin()) {
            // システム管理者以外の管理者は編集不可
            limitnum.setVisible(false);
        }

        //------------------------------------------
        // 管理者によっての表示制御
        //------------------------------------------
        // 保険者
        if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
            // For an org of kind KIND_運営管理, the contact inputs, the limit and the date dropdowns
            // are hidden whatever the login user's role is. onSubmit accepts the matching empty
            // values for this kind.
            adminnamekana.setVisible(false);
            postnum.setVisible(false);
            address.setVisible(false);
            telnum.setVisible(false);
            limitnum.setVisible(false);
            // 利用有効期限
            fromdateY.setVisible(false);
            fromdateM.setVisible(false);
            fromdateD.setVisible(false);
            todateY.setVisible(false);
            todateM.setVisible(false);
            todateD.setVisible(false);
        }

        //------------------------------------------
        // 表示調整
        //------------------------------------------
        // 「連絡先メールアドレス、確認用」の表示調整用 Label ID
        Label thLoginid = new Label("thLoginid", new Model<String>() {
            @Override
            public String getObject() {
                // Only the header text changes with the kind. The value underneath is always the
                // representative's loginid and is saved to both Org.mail and Usr.loginid.
                if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                    return "ログインID";
                } else {
                    return "連絡先メールアドレス";
                }
            }
        });
        form.add(thLoginid);
        Label thLoginid2 = new Label("thLoginid2", new Model<String>() {
            @Override
            public String getObject() {
                if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                    return "ログインID確認用";
                } else {
                    return "連絡先メールアドレス確認用";
                }
            }
        });
        form.add(thLoginid2);

        // 「※ メールアドレスを変更するとパスワードがリセットされます。」の表示調整用 Label ID
        form.add(new Label("msgpwreset", "※ メールアドレスを変更するとパスワードがリセットされます。"){
            public boolean isVisible() {
                // The reset notice shows exactly when the password inputs are hidden, that is,
                // when the editor cannot type a new password. For such an editor, changing the
                // address leads to doパスワードリセット on save.
                if (password.isVisible()) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        //----------------------------------
        // パスワード初期化
        //----------------------------------
        // システム管理者の場合だけ使える
        PasswordInfoPanel passwordInfoPanel = new PasswordInfoPanel("PasswordInfoPanel", target代表者, isSystemAdmin());
        form.add(passwordInfoPanel);

        //------------------------------------------
        // 変更ボタン押下
        //------------------------------------------
        Button btnSubmitMod = new Button("btnSubmitMod") {
            @Override
            public void onSubmit() {
                // 前回の処理結果は消す
                completeMod = false;
                completeDel = false;

                // 入力チェック
                if (hasInputError()) {
                    return;
                }

                //------------------------------------
                // 入力チェック
                //------------------------------------
                boolean hasError = false;

                // メールアドレス変更の場合の名称
                String adminmailNm;
                // The wording in the mail messages depends on isPersonalOrg, while the header
                // labels above depend on the org kind.
                if (targetOrg.isPersonalOrg()) {
                    // 法人以外の場合
                    adminmailNm = "ログインID";
                } else {
                    // 法人の場合
                    adminmailNm = "連絡先メールアドレス";
                }

                // 法人名
                if (targetOrg.isPersonalOrg()) {
                    //　個人の場合は「代表者氏名」と同じ値をセット
                    nameValue = adminnameValue;
                } else {
                    // A corporate org needs a name of at least two characters, so "A" fails and
                    // "AB" passes. Each check sets hasError instead of returning, so all failures
                    // are reported at once.
                    if (StringUtils.isEmpty(nameValue)) {
                        error("法人名が入力されていません。");
                        hasError = true;
                    } else if (nameValue.length() < 2) {
                        // 2文字以上
                        error("法人名は２文字以上で入力してください。");
                        hasError = true;
                    }
                }

                // 代表者氏名
                if (StringUtils.isEmpty(adminnameValue)) {
                    // Messages use the personal wording or the representative wording depending on
                    // isPersonalOrg. The length rule is the same two-character minimum.
                    error(targetOrg.isPersonalOrg() ? "氏名が入力されていません。" : "代表者氏名が入力されていません。");
                    hasError = true;
                } else if (adminnameValue.length() < 2) {
                    // 2文字以上
                    error(targetOrg.isPersonalOrg() ? "氏名は２文字以上で入力してください。" : "代表者氏名は２文字以上で入力してください。");
                    hasError = true;
                }

                // 代表者氏名カナ
                if (StringUtils.isEmpty(adminnamekanaValue)) {
                    // An empty kana is accepted only for KIND_運営管理. A non-empty kana is still
                    // checked, and a true result from AppUtils.zenkakuKanaChk is reported as an
                    // error.
                    if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                        // 保険者の場合は空入力OK
                    } else {
                        error(targetOrg.isPersonalOrg() ? "氏名カナが入力されていません。" : "代表者氏名カナが入力されていません。");
                        hasError = true;
                    }
                } else if (AppUtils.zenkakuKanaChk(adminnamekanaValue)) {
                    error(targetOrg.isPersonalOrg() ? "氏名カナは全角カナで入力してください。" : "代表者氏名カナは全角カナで入力してください。");
                    hasError = true;
                } else if (adminnamekanaValue.length() < 2) {
                    // 2文字以上
                    error(targetOrg.isPersonalOrg() ? "氏名カナは２文字以上で入力してください。" : "代表者氏名カナは２文字以上で入力してください。");
                    hasError = true;
                }

                // 郵便番号
                if (StringUtils.isEmpty(postnumValue)) {
                    if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                        // 保険者の場合は空入力OK
                    } else {
                        error("郵便番号が入力されていません。");
                        hasError = true;
                    }
                } else if (postnumValue.length() != 8) {
                    // Only the length is checked, and exactly 8 characters are accepted, as in
                    // "123-4567". The save step removes hyphens, so that value is stored as
                    // "1234567".
                    error("郵便番号の形式が正しくありません。");
                    hasError = true;
                }

                // 住所
                if (StringUtils.isEmpty(addressValue)) {
                    if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                        // 保険者の場合は空入力OK
                    } else {
                        error("住所が入力されていません。");
                        hasError = true;
                    }
                } else if (addressValue.length() < 2) {
                    // 2文字以上
                    error("住所は２文字以上で入力してください。");
                    hasError = true;
                }

                // 電話番号
                if (StringUtils.isEmpty(telnumValue)) {
                    if (targetOrg.getKind().equals(Org.KIND_運営管理)) {
                        // 保険者の場合は空入力OK
                    } else {
                        error("電話番号が入力されていません。");
                        hasError = true;
                    }
                } else if (!isNumeric(telnumValue.replaceAll("-", ""))) {
                    // Hyphens are the only non-digits that pass the isNumeric test. At least ten
                    // digits are then needed: "03-1234-5678" reduces to "0312345678" and passes,
                    // while "03-123-456" has eight digits and fails.
                    error("電話番号は半角数字で入力してください。");
                    hasError = true;
                } else if (telnumValue.replaceAll("[^0-9]", "").length() < 10) {
                    // 10文字以上
                    error("電話番号は数字のみ10文字以上で入力してください。");
                    hasError = true;
                }

                // メールアドレス
                final String mailValueTrim = StringUtils.trim(mailValue);
                // チェック
                if (StringUtils.isEmpty(mailValueTrim)) {
                    // The trimmed address must be 2 to 50 characters long. For KIND_運営管理 the value
                    // is a login id and skips the format check, and for other kinds a true result
                    // from AppUtils.mailFormatChk is reported as a bad format.
                    error(adminmailNm + "が入力されていません。");
                    hasError = true;
                } else if (mailValueTrim.length() < 2 || mailValueTrim.length() > 50) {
                    // 長さチェック
                    error(adminmailNm + "は２文字以上で入力してください。");
                    hasError = true;
                } else if (!targetOrg.getKind().equals(Org.KIND_運営管理) && AppUtils.mailFormatChk(mailValueTrim)) {
                    error(adminmailNm + "の形式が正しくありません。");
                    hasError = true;
                }

                // メールアドレス(確認用)
                final String mail2ValueTrim = StringUtils.trim(mail2Value);
                // チェック
                if (StringUtils.isEmpty(mail2ValueTrim)) {
                    error(adminmailNm + "が入力されていません。");
                    hasError = true;
                } else if (!StringUtils.equals(mailValueTrim, mail2ValueTrim)) {
                    error(adminmailNm + "と同じ値を入力してください。");
                    hasError = true;
                } else if (mail2ValueTrim.length() < 2 || mail2ValueTrim.length() > 50) {
                    // 長さチェック
                    error(adminmailNm + "は２文字以上で入力してください。");
                    hasError = true;
                } else if (!targetOrg.getKind().equals(Org.KIND_運営管理) && AppUtils.mailFormatChk(mail2ValueTrim)) {
                    error(adminmailNm + "の形式が正しくありません。");
                    hasError = true;
                }

                // メールアドレス重複ユーザー
                Usr mailCheckCnd = new Usr();
                // The duplicate lookup runs only when no earlier check failed. Any user holding
                // this login id other than the representative blocks the change, and the
                // representative's unchanged address matches only itself, so it passes.
                mailCheckCnd.setLoginid(mailValueTrim);
                if (!hasError) {
                    List<Usr> mailChecklist = usrDao.get(mailCheckCnd);
                    for (Usr check : mailChecklist) {
                        if (!check.getUsrid().equals(target代表者.getUsrid())) {
                            error(adminmailNm + "が既に登録されています。");
                            hasError = true;
                            break;
                        }
                    }
                }

                // パスワードチェックはメールアドレスが使用されている人だけ
                if (isLoginUser(target代表者)) {

                    // パスワード
                    final String pw1Trim = StringUtils.trim(passwordValue);
                    final String pw2Trim = StringUtils.trim(password2Value);
                    // When both password inputs are empty, the password is not being changed. Both
                    // values are cleared, so the stored password hash is left as it is.
                    if (StringUtils.isEmpty(pw1Trim) && StringUtils.isEmpty(pw2Trim)) {
                        passwordValue = "";
                        password2Value = "";
                    } else 
                    if (StringUtils.isEmpty(pw1Trim)) { 
                        // Filling in only one of the two password inputs is rejected with the same
                        // message for either side.
                        error("パスワードを変更する場合は（確認用）も入力してください。");
                        hasError = true;
                    } else if (StringUtils.isEmpty(pw2Trim)) { 
                        error("パスワードを変更する場合は（確認用）も入力してください。");
                        hasError = true;
                    } else {
                        // パスワード(確認用)
                        if (!StringUtils.equals(pw1Trim, pw2Trim)) {
                            // A new password must match its confirmation, be at least six
                            // characters after trimming and contain only printable ASCII. For
                            // example, "abc12" fails on length and "abc123" passes.
                            error("パスワードが一致しません。");
                            hasError = true;
                        } else if (pw1Trim.length() < 6) {
                            // 長さチェック
                            error("パスワードは6文字以上で設定してください。");
                            hasError = true;
                        } else {
                            // 文字チェック
                            if (!StringUtils.isAsciiPrintable(pw1Trim)) {
                                error("パスワードは半角英字、半角数字、記号 . - _ @ による6文字以上で入力してください。");
                                hasError = true;
                            }
                        }
                    }

                } else {
                    // 代表者本人でない場合はパスワード更新を行わない
                    passwordValue = "";
                    password2Value = "";
                }

                // エラーの場合は終了
                if (hasError) {
                    // Nothing is written when any check has failed, and every collected message
                    // stays in the feedback panel.
                    return;
                }

                // 開始日
                String tmpFromdate = ChoiceDateElement.日付取得(fromdateYModel, fromdateMModel, fromdateDModel);
                // 終了日
                String tmpTodate = ChoiceDateElement.日付取得(todateYModel, todateMModel, todateDModel);
                // 予約可能数上限
                String limitnum = limitnumValue;
                // For anyone other than a system administrator, limitnum keeps the stored limit, which
                // is then passed through AppUtils.toInteger below.
                if (isSystemAdmin()) {
                    // システム管理者のみ
                    limitnum = limitnumModel.getObject().getId();
                }

                //------------------------------------
                // 更新
                //------------------------------------
                try {
                    // Org
                    Org info = targetOrg;
                    // info is the same object as targetOrg, so these setters change the Org held
                    // by the page directly, and the orgid is set to its own value.
                    info.setOrgid(targetOrg.getOrgid());
                    info.setName(StringUtils.trim(nameValue)); // 法人名
                    if (targetOrg.isPersonalOrg()) {
                        //　個人の場合は法人名に「代表者氏名」と同じ値をセット
                        info.setName(info.getName());
                    }
                    info.setAdminname(StringUtils.trim(adminnameValue)); // 代表者氏名
                    // Org.mail and the representative's Usr.loginid are written from the same
                    // trimmed mailValue, so the two stay equal.
                    info.setMail(StringUtils.trim(mailValue)); // ログインID
                    // A date string of "00000000" from 日付取得 is stored as -1, and any other string
                    // goes through AppUtils.toInteger.
                    info.setFromdate("00000000".equals(tmpFromdate) ? -1 : AppUtils.toInteger(tmpFromdate)); // 利用有効期限(開始)
                    info.setTodate("00000000".equals(tmpTodate) ? -1 : AppUtils.toInteger(tmpTodate)); // 利用有効期限(終了)
                    // limitnum is either the id chosen in the dropdown or the stored limit string,
                    // which may be the "-1" default set in the constructor.
                    info.setLimitnum(AppUtils.toInteger(limitnum)); // 予約可能数上限
                    // 代表者氏名カナ
                    info.setAdminnamekana(StringUtils.trim(adminnamekanaValue));
                    // 郵便番号(ハイフンがないものに変更)
                    info.setPostnum(StringUtils.remove(postnumValue, '-'));
                    // 住所
                    info.setAddress(StringUtils.trim(addressValue));
                    // 電話番号
                    info.setTelnum(StringUtils.trim(telnumValue));
                    // The Org is saved before the representative Usr, and both saves sit in the
                    // same try block that sets completeMod only after both have run.
                    orgDao.update(info, loginUserId);

                    // Usr(代表者氏名)
                    Usr usrInfo = target代表者; String oldLoginid = usrInfo.getLoginid();
                    usrInfo.setUsrid(target代表者.getUsrid());
                    // 代表者氏名／氏名
                    usrInfo.setName(StringUtils.trim(adminnameValue));
                    // 代表者メール／ログインID
                    usrInfo.setLoginid(StringUtils.trim(mailValue));
                    // 新しいパスワードが入力された場合はハッシュを更新(ログインIDで salt する)
                    if (!StringUtils.isEmpty(passwordValue)) {
                        // The salt is the new login id, which is why the hash is computed after
                        // setLoginid. Because the hash depends on the login id, a changed login id
                        // without a new password cannot keep the old hash.
                        usrInfo.setPwhash(CalcHash.passwordHash(StringUtils.trim(passwordValue), usrInfo.getLoginid()));
                        usrInfo.setModpwdate(AppUtils.createNowLong());
                    }
                    usrDao.update(usrInfo, loginUserId);
                    // ログインIDを変更してパスワードを入力していない場合は旧ハッシュが使えないのでパスワードリセット
                    if (!usrInfo.getLoginid().equals(oldLoginid) && StringUtils.isEmpty(passwordValue)) {
                        // The reset gets the representative's usrid, passwordTicketManager and the
                        // new login id, and it runs only after usrDao.update has saved that id.
                        doパスワードリセット(usrInfo.getUsrid(), passwordTicketManager, usrInfo.getLoginid());
                    }

                    // ログイン情報に反映(自分の情報だったら)
                    if (isLoginUser(target代表者)) {
                        // ログイン情報にログインIDを反映
                        AppSession.LoginUser login = AppSession.get().getLoginUser();
                        // This keeps the session's login id equal to the stored one when the
                        // editor has just changed their own representative record.
                        login.setLoginid(mailValue);
                    }


                } catch (DuplicateKeyException ex) {
                    // A DuplicateKeyException from either save is logged and reported as an
                    // already registered address, and completeMod stays false.
                    AppLogger.error("", ex);
                    error("メールアドレスが既に登録されています。");
                    return;

                } catch (Exception ex) {
                    AppLogger.error("", ex);
                    // Any other failure is logged, and its exception class name is added to the
                    // message shown to the user.
                    error("登録会員情報の変更に失敗しました。["+ex.getClass().getName()+"]");
                    return;
                }

                // 処理完了
                completeMod = true;
            }
        };
        form.add(btnSubmitMod);


        //------------------------------------------
        // 削除ボタン押下
        //------------------------------------------
        Button btnSubmitDel = new Button("btnSubmitDel") {
            // Deletion marks the org and its users instead of removing rows, and it reuses the
            // completeMod and completeDel flags for the result label.
            @Override
            public void onSubmit() {
                // 前回の処理結果は消す
                completeMod = false;
                completeDel = false;

                // 常に１件以上が登録されていなければならない
                List<?> list = orgDao.get(new Org());
                // The lookup with an empty Org criterion counts registered orgs. A null result, or
                // a list of one entry or fewer, blocks the deletion so that at least one org
                // always remains.
                if (list == null || list.size() <= 1) {
                    error("登録会員情報の数が少なすぎるため削除できません。");
                    return;
                }

                //------------------------------------
                // 削除
                //------------------------------------
                

                // 削除(フラグを立てる)
                try {
                    // Org
                    Org info = targetOrg;
                    info.setOrgid(targetOrg.getOrgid());
                    // removeLogical flags the org as deleted, and the loop below then withdraws
                    // the org's users.
                    orgDao.removeLogical(info, loginUserId);
                    // 組織に所属するユーザー
                    Usr cnd2 = new Usr();
                    // Users are looked up by this orgid. Each one not already marked 退会 is passed
                    // through 退会処理 and saved, and users already withdrawn are skipped.
                    cnd2.setOrgid(targetOrg.getOrgid());
                    for (Usr user : usrDao.get(cnd2)) {
                        // 退会済みの場合は処理しない
                        if (user.getStatus().equals(Usr.STATUS_退会)) {
                            continue;
                        }
                        Usr updateInfo2 = user;
                        updateInfo2.setUsrid(user.getUsrid());
                        updateInfo2.退会処理();
                        usrDao.update(updateInfo2, loginUserId);
                    }


                } catch (Exception ex) {
                    // An exception ends the loop at that user. It is logged, the message shows the
                    // exception class name, and completeDel stays false.
                    AppLogger.error("", ex);
                    error("登録会員情報の削除に失敗しました。["+ex.getClass().getName()+"]");
                    return;
                }

                // 処理完了
                completeDel = true;
            }
        };
        form.add(btnSubmitDel);

    }

    //------------------------------------------------------------------------------------------------------------------
    // インナークラス
    //------------------------------------------------------------------------------------------------------------------

    // -------------------------------------------------------------------------
    // 日付ドロップボックス用Behavior
    // -------------------------------------------------------------------------
    private class DateDropDownOnchangeBehavior extends AjaxFormComponentUpdatingBehavior {
        /**
         * This holds the date message label that is re-rendered after each dropdown change.
         */
        private final Label quickMsgFromto;

        private DateDropDownOnchangeBehavior(Label quickMsgFromto) {
            // The behavior listens for the "onchange" DOM event of the dropdown it is added to.
            super("onchange");
            this.quickMsgFromto = quickMsgFromto;
        }

        /**
         * AjaxFormComponentUpdatingBehavior writes the new selection into the dropdown's model
         * before onUpdate runs. Re-rendering the label therefore makes its getObject check the
         * newly chosen date.
         */
        @Override
        protected void onUpdate(AjaxRequestTarget target) {
            // 日付チェックのメッセージを再描画
            target.add(quickMsgFromto);
        }
    }

}
