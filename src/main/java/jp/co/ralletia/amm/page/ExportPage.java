/*
 * Builds an administrator-only Wicket page that offers three buttons, each downloading a CSV
 * export of users, organisations or groups. The user, organisation and group lists are loaded once
 * in the constructor and captured by the anonymous Button handlers. Each handler writes a title
 * line, an output timestamp, a blank line, a heading row and one row per record. Coded values are
 * turned into labels by 名称へ変換, and dates are formatted by yyyyMMddへ変換. responseCsv then sends the
 * text as a Shift_JIS download whose file name includes today's date number.
 */
package jp.co.ralletia.amm.page;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.ralletia.amm.AppSession;
import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Grpusr;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.request.handler.resource.ResourceStreamRequestHandler;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.resource.StringResourceStream;

public class ExportPage extends CommonFrameA {
    private static final long serialVersionUID = 1L;

    /**
     * Access is granted only when the session is logged in and the login user's kind equals
     * Usr.KIND_運営管理者; any other case returns false.
     */
    @Override
    public boolean validateLogin() {
        if (AppSession.get().isLogin()) {
            if (AppSession.get().getLoginUser().getKind().equals(Usr.KIND_運営管理者)) {
                return true;
            }
        }
        return false;
    }

    public ExportPage(PageParameters pageParams) {
        add(new ExternalLink("lnkSysAdmin", ResourceReader.getStringQuick("url.back.sysadmin")));

        FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
        feedbackPanel.setOutputMarkupId(true);
        add(feedbackPanel);

        // フォーム作成
        Form<Void> form = new Form<Void>("form");
        add(form);
        // The form starts hidden and is shown only after hasInputError passes, so on an input
        // error the page renders without buttons and no data is loaded.
        form.setVisible(false);

        // 入力エラーチェック
        if (hasInputError()) {
            return;
        }
        form.setVisible(true);

        // データ取得
        final List<Usr> usrs = usrDao.get();
        // These lists are fixed when the page is built, so an export reflects that moment. Group
        // members, member users and deleted organisations are still queried when a button is
        // clicked.
        final List<Org> orgs = orgDao.get();
        final List<Grp> grps = grpDao.get();

        // CSV出力（ユーザ）
        form.add(new Button("btnCsvUsr") {
            @Override
            public void onSubmit() {
                // ヘッダ情報
                StringBuilder cvsBuilder = new StringBuilder();
                // Every export starts with the same preamble: a title line, an "出力日" line with the
                // current date and time to the minute, and a blank line.
                cvsBuilder.append("ユーザ情報\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH時:mm分");
                cvsBuilder.append("出力日:" + sdf.format(new Date()) + "\n");
                cvsBuilder.append("\n");
                // カラム見出し
                List<String> heads = Arrays.asList("ユーザID", "ログインID", "氏名", "種別", "所属組織", "所属組織での役割", "入会日時", "ログイン失敗回数", "最終ログイン日時", "パスワード変更日時", "退会日付", "状態");
                for (String str : heads) {
                    // Each cell, including the last one, is followed by a comma, so every heading
                    // and data row ends with a trailing comma before the newline.
                    cvsBuilder.append(escapeCsv(str) + ",");
                }
                cvsBuilder.append("\n");
                // データ収集
                List<List<Object>> recodes = new ArrayList<List<Object>>();
                for (Usr usr : usrs) {
                    // The column order must match the heads list above; adding or moving a heading
                    // needs the same change here. The definition strings passed to 名称へ変換 map
                    // numeric codes to the labels written in the cell.
                    List<Object> datas = Arrays.asList(usr.getUsrid(), usr.getLoginid(), usr.getName(), 名称へ変換(usr.getKind(), "1.機関会員,2.機関管理者,3.運営管理者,"), 組織名へ変換(usr.getOrgid(), orgs), 名称へ変換(usr.getOrgrole(), "1.管理者, 9.通常会員"), yyyyMMddへ変換(usr.getJoindate()),
                        usr.getLoginerrorcount(), yyyyMMddへ変換(usr.getLastlogindate()), yyyyMMddへ変換(usr.getModpwdate()), yyyyMMddへ変換(usr.getLeavedate()), 名称へ変換(usr.getStatus(), "0.仮登録（登録待ち）,1.登録済み,2.退会,"));
                    recodes.add(datas);
                }
                // データ出力
                for (List<Object> recode : recodes) {
                    for (Object obj : recode) {
                        String str = "";
                        if (obj != null) {
                            // A null field becomes an empty cell rather than the text "null".
                            str = obj.toString();
                        }
                        cvsBuilder.append(escapeCsv(str) + ",");
                    }
                    cvsBuilder.append("\n");
                }

                // レスポンスストリーム設定
                String strCsvName = "USR_" + getTodayNumber() + ".csv";
                // The file name follows the pattern USR_ plus getTodayNumber() plus ".csv"; the
                // other buttons use ORG_ and GRP_ prefixes in the same way.
                responseCsv(cvsBuilder, strCsvName);
            }
        });

        // CSV出力（組織）
        form.add(new Button("btnCsvOrg") {
            @Override
            public void onSubmit() {
                // ヘッダ情報
                StringBuilder cvsBuilder = new StringBuilder();
                cvsBuilder.append("組織情報\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH時:mm分");
                cvsBuilder.append("出力日:" + sdf.format(new Date()) + "\n");
                cvsBuilder.append("\n");
                // カラム見出し
                List<String> heads = Arrays.asList("組織ID", "種別", "名称", "管理者氏名", "申請日時", "本登録日時", "状態");
                for (String str : heads) {
                    cvsBuilder.append(escapeCsv(str) + ",");
                }
                cvsBuilder.append("\n");
                // データ収集
                List<List<Object>> recodes = new ArrayList<List<Object>>();
                for (Org data : orgs) {
                    // The spaces after the commas in these definitions are harmless, because 名称へ変換
                    // trims both the key and the label.
                    List<Object> datas = Arrays.asList(data.getOrgid(), 名称へ変換(data.getKind(), "1.教育機関, 2.施設団体（政令指定）, 3.施設団体（非政令指定）, 9.個人, 999.運営管理"), data.getName(), data.getAdminname(), yyyyMMddへ変換(data.getEntrydate()), yyyyMMddへ変換(data.getJoindate()),
                        名称へ変換(data.getStatus(), "0. 申請中（未処理）,1. 承認済み（本登録待ち）,2. 拒否済み,3. 本登録済み,"));
                    recodes.add(datas);
                }
                // データ出力
                for (List<Object> recode : recodes) {
                    for (Object obj : recode) {
                        String str = "";
                        if (obj != null) {
                            str = obj.toString();
                        }
                        cvsBuilder.append(escapeCsv(str) + ",");
                    }
                    cvsBuilder.append("\n");
                }

                // レスポンスストリーム設定
                String strCsvName = "ORG_" + getTodayNumber() + ".csv";
                responseCsv(cvsBuilder, strCsvName);
            }
        });

        // CSV出力（グループ）
        form.add(new Button("btnCsvGrp") {
            @Override
            public void onSubmit() {
                // ヘッダ情報
                StringBuilder cvsBuilder = new StringBuilder();
                cvsBuilder.append("グループ情報\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH時:mm分");
                cvsBuilder.append("出力日:" + sdf.format(new Date()) + "\n");
                cvsBuilder.append("\n");
                // カラム見出し
                List<String> heads = Arrays.asList("グループID", "名称", "メンバー", "メンバーの状態");
                for (String str : heads) {
                    cvsBuilder.append(escapeCsv(str) + ",");
                }
                cvsBuilder.append("\n");
                // データ収集
                List<List<Object>> recodes = new ArrayList<List<Object>>();
                // Groups fan out to one row per member, and a group with no members produces no
                // rows at all.
                for (Grp grp : grps) {
                    Grpusr cnd = new Grpusr();
                    cnd.setGrpid(grp.getGrpid());
                    boolean first = true;
                    for (Grpusr grpusr : grpusrDao.get(cnd)) {
                        // Each membership row triggers its own user lookup, so the cost grows with
                        // the total number of members.
                        Usr member = usrDao.getByUsrid(grpusr.getUsrid());
                        String admin = "";
                        // The member is marked as group administrator when the group's adminusrid
                        // equals the member's usrid.
                        if (grp.getAdminusrid().equals(member.getUsrid())) {
                            admin = "（グループ管理者）";
                        }
                        // Only the group's first row carries its ID and name; later member rows
                        // leave those two cells empty, so the group appears as a block of rows.
                        // The member cell reads "usrid.name", with the administrator marker
                        // appended when it applies.
                        List<Object> datas = Arrays.asList(first ? grp.getGrpid() : "", first ? grp.getName() : "", member.getUsrid() + "." + member.getName() + admin, 名称へ変換(grpusr.getStatus(), "0.招待中,1.参加中,2.脱退,"));
                        recodes.add(datas);
                        first = false;
                    }
                }
                // データ出力
                for (List<Object> recode : recodes) {
                    for (Object obj : recode) {
                        String str = "";
                        if (obj != null) {
                            str = obj.toString();
                        }
                        cvsBuilder.append(escapeCsv(str) + ",");
                    }
                    cvsBuilder.append("\n");
                }

                // レスポンスストリーム設定
                String strCsvName = "GRP_" + getTodayNumber() + ".csv";
                responseCsv(cvsBuilder, strCsvName);
            }
        });
    }

    // 「コード.名称」をカンマ区切りで並べた定義から、コードに対応する名称を取得
    private String 名称へ変換(Integer code, String defs) {
        // String.split drops trailing empty strings, so a definition ending in a comma yields no
        // empty last entry. Empty entries in the middle are skipped by the check below.
        List<String> listDefs = Arrays.asList(defs.split(","));
        for (String def : listDefs) {
            if (def.trim().isEmpty()) continue;
            // The key is the text before the first dot and the label is the text between the first
            // and second dots. For "1.参加中" with code 1, the key is "1", which matches, so the
            // method returns "参加中".
            String key = def.split("\\.")[0].trim();
            String value = def.split("\\.")[1].trim();
            if (key.equals(code.toString())) {
                return value;
            }
        }
        // An unknown code does not abort the export; the error text is logged and also written
        // into the cell.
        AppLogger.error("!!! 値が不正です !!!(" + code + ")");
        return "!!! 値が不正です !!!(" + code + ")";
    }

    // 日時値をyyyy/MM/dd形式の文字列に変換
    private String yyyyMMddへ変換(Long l) {
        if (l == null) return "";
        // Only the date part is kept, so columns headed 日時 show no time.
        return new SimpleDateFormat("yyyy/MM/dd").format(AppUtils.toDate(l));
    }

    // 組織IDから組織名を取得
    private String 組織名へ変換(Integer orgid, List<Org> orgs) {
        for (Org org : orgs) {
            // Organisations loaded in the constructor are matched first; for example, orgid 5
            // gives "(5)" followed by the organisation's name.
            if (org.getOrgid().equals(orgid)) {
                return "(" + orgid + ")" + org.getName();
            }
        }
        // If the ID is not in the loaded list, it is looked up again with the flag set to true. A
        // hit is labelled with getNameOrAdminname and the 削除済み suffix; a miss logs an error and
        // writes the message into the cell.
        Org deletedOrg = orgDao.getByOrgid(orgid, true);
        if (deletedOrg != null) {
            return "(" + orgid + ")" + deletedOrg.getNameOrAdminname() + "(削除済み)";
        }
        AppLogger.error("!!! 組織情報が引き当てられませんでした !!!" + orgid);
        return "!!! 組織情報が引き当てられませんでした !!!" + orgid;
    }

    /**
     * Builds an eight-digit date number as year*10000 + month*100 + day. Calendar months are
     * zero-based, so January (0) becomes 1*100.
     */
    private static int getTodayNumber() {
        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR) * 10000;
        int m = (cal.get(Calendar.MONTH) + 1) * 100;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        return y + m + d;
    }

    private String escapeCsv(String value) {
        // Commons Lang wraps a value in double quotes, doubling any inner quotes, when it contains
        // a comma, quote, CR or LF; other values pass through unchanged.
        return StringEscapeUtils.escapeCsv(value);
    }

    private void responseCsv(StringBuilder cvsBuilder, String strCsvName) {
        StringResourceStream stream = new StringResourceStream(cvsBuilder.toString(), "application/octet-stream");
        // The CSV text is encoded as Shift_JIS when streamed, so characters outside that charset
        // cannot be represented in the file.
        stream.setCharset(Charset.forName("Shift_JIS"));
        // After the current request finishes, the page response is replaced by a download of the
        // stream under strCsvName.
        getRequestCycle().scheduleRequestHandlerAfterCurrent(new ResourceStreamRequestHandler(stream, strCsvName));
    }
}
