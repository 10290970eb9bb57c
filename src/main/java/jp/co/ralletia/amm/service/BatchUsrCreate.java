/*
 * Creates a numbered series of personal organizations, each with one administrator user, from a
 * login-ID prefix, a password prefix and an inclusive range of numbers. execute validates the
 * inputs with validInputs, checks every generated ID with mailAddressCheck before writing
 * anything, then calls create once per number. combine builds each ID or password by appending the
 * number padded to two digits, so "temp" and 8 give "temp08". create adds the organization,
 * reloads and approves it, adds a user whose login ID is the organization's mail, sets that user's
 * password hash, and finally updates the organization to STATUS_本登録済み. main loads a Spring context
 * from two XML files and runs the range 0 to 8.
 */
package jp.co.ralletia.amm.service;

import java.util.List;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.CalcHash;
import jp.co.ralletia.amm.dao.AppDef;
import jp.co.ralletia.amm.dao.Org;
import jp.co.ralletia.amm.dao.OrgDao;
import jp.co.ralletia.amm.dao.Usr;
import jp.co.ralletia.amm.dao.UsrDao;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Component;

/**
 * ユーザー一括作成バッチ。
 */
@Component("batchUsrCreate")
public class BatchUsrCreate {

	/** ユーザーDAO. */
	@Autowired(required = true)
	@Qualifier("usrDao")
	protected UsrDao usrDao;

	/** 組織DAO. */
	@Autowired(required = true)
	@Qualifier("orgDao")
	protected OrgDao orgDao;

	/** メールアドレス重複チェック. */
	@Autowired(required = true)
	@SpringBean(name = "mailAddressCheck")
	protected MailAddressCheck mailAddressCheck;

	/**
	 * メインメソッド。
	 */
	public static void main(String[] args) {

		// コンテキスト生成
		@SuppressWarnings("resource")
		ClassPathXmlApplicationContext context =
		new ClassPathXmlApplicationContext(new String[]{"applicationContextBase.xml", "hibernateContextBase.xml"});

		// Bean取得
		BatchUsrCreate batch = (BatchUsrCreate)context.getBean("batchUsrCreate");

		// 実行
		batch.execute("temp", "pass", "0", "8");
	}

	/**
	 * 入力チェック。エラーがあればメッセージ、なければnullを返す。
	 */
	public String validInputs(String idBase, String pwBase, String from, String to) {

		// ログインIDの接頭文字
		if (StringUtils.isEmpty(idBase) || idBase.length() > 5) {
			// Because the suffix is two digits, a prefix of at most five characters gives IDs of
			// at most seven characters.
			return "ログインIDの接頭文字を5文字以内で入力してください。";
		}
		// パスワードの接頭文字
		if (StringUtils.isEmpty(pwBase) || pwBase.length() > 5) {
			return "パスワードの接頭文字を5文字以内で入力してください。";
		}

		// 連番チェック
		int iFrom = toInt(from);
		// toInt returns -1 for empty, non-numeric and negative text, so the single -1 test below
		// rejects all three cases.
		int iTo = toInt(to);
		if (iFrom == -1 || iTo == -1) {
			return "連番を0～99で入力してください。";
		}
		// The upper bound keeps the suffix at two digits, because combine pads short numbers but
		// never shortens them; 100 would give "temp100".
		if (iFrom > 99 || iTo > 99) {
			return "連番を0～99で入力してください。";
		}
		// An equal pair such as 5 and 5 passes and creates a single user.
		if (iFrom > iTo) {
			return "連番の大小関係が不正です。";
		}

		return null;
	}

	/**
	 * 実行
	 */
	public String execute(String baseId, String basePw, String from, String to) {

		// These are parsed before validation but only used after validation succeeds, so a -1
		// never reaches the loops.
		int iFrom = BatchUsrCreate.toInt(from);
		int iTo = BatchUsrCreate.toInt(to);

		// 入力チェック
		String errorMessage = validInputs(baseId, basePw, String.valueOf(from), String.valueOf(to));
		// validInputs returns null on success, and isEmpty treats null as no error.
		if (!StringUtils.isEmpty(errorMessage)) {
			// エラーがあれば、そのまま返す
			return errorMessage;
		}

		// 登録済みチェック
		for (int i = iFrom; i <= iTo; ++i) {
			// The whole range is checked before any record is added, so one existing ID creates
			// nothing: with range 0 to 8 and "temp05" already present, no user is made.
			if (mailAddressCheck.exist(this.combine(baseId, i))) {
				return "既に登録済みのデータがあります。";
			}
		}

		// 登録
		for (int i = iFrom; i <= iTo; ++i) {
			// The password gets the same suffix as the ID, so number 3 gives "temp03" with
			// password "pass03".
			this.create(this.combine(baseId, i), this.combine(basePw, i));
		}

		return null;
	}

	/**
	 * ユーザー作成.
	 */
	private void create(String id, String pw) {
		// This -1 is passed to the approval update and to the first user add, while the other
		// writes pass AppDef.USERID_NONE.
		int updateUserId = -1;

		// 組織の作成
		Org org = new Org();

		// 区分
		org.setKind(Org.KIND_PERSONAL);

		// 名称
		org.setName("ユーザー" + id);

		// 管理者名
		org.setAdminname("ユーザー" + id);
		// 管理者名カナ
		org.setAdminnamekana("ユーザー" + id);

		// 郵便番号
		org.setPostnum("0000000");

		// 電話番号
		org.setTelnum("000-000-0000");

		// 住所
		org.setAddress("0000000000");

		// メール
		org.setMail(id);

		// エントリ日付
		org.setEntrydate(AppUtils.createNowLong());

		// 登録直後のステータス
		org.setStatus(Org.STATUS_未処理);

		// 登録
		this.orgDao.add(org, AppDef.USERID_NONE);

		// 登録した組織を再取得
		int iOrgid = org.getOrgid();

		Org cond = new Org();
		cond.setOrgid(iOrgid);
		// The organization is reloaded by the ID assigned during add; if the list came back empty,
		// get(0) would throw IndexOutOfBoundsException.
		List<Org> organizations = this.orgDao.get(cond);
		Org organization = organizations.get(0);

		// 既に利用されている場合はエラー
		if (this.mailAddressCheck.existWithoutOrg(organization.getMail())) {
			// The organization added above, and any users made for earlier numbers in execute's
			// loop, are not undone by this method.
			throw new RuntimeException("このメールアドレスは既に使用されています。");
		}

		// --------------
		// 組織情報　承認処理
		{
			{
				// 組織の承認処理
				organization.setStatus(Org.STATUS_承認済み);
				organization.setApprovaldate(AppUtils.createNowLong());

				// 承認
				this.orgDao.update(organization, updateUserId);
			}
			{
				// 管理者ユーザー作成
				{
					Usr usr = new Usr();
					// The login ID is the organization's mail, which create set to the generated
					// ID.
					usr.setLoginid(organization.getMail());
					usr.setName(organization.getAdminname());
					usr.setKind(Usr.KIND_機関管理者);
					usr.setOrgid(organization.getOrgid());
					usr.setOrgrole(Usr.ROLE_管理者);
					usr.setStoplogin(AppDef.FALSE);	// ログイン停止なし。

					// ステータスの設定。
					usr.setStatus(Usr.STATUS_仮登録);
					usr.setLoginerrorcount(0);

					// 登録
					this.usrDao.add(usr, updateUserId);

					// 登録したユーザーを再取得
					int iUsrid = usr.getUsrid();
					// The user is reloaded so that the password hash uses the login ID as stored.
					Usr reloadedUsr = this.usrDao.getByUsrid(iUsrid);

					// パスワードの設定
					{
						// パスワード変換.
						String pwhash = CalcHash.passwordHash(pw, reloadedUsr.getLoginid());

						// パスワード設定.
						reloadedUsr.setPwhash(pwhash);
						reloadedUsr.setModpwdate(AppUtils.createNowLong());
					}

					// The join date, like the password-change date above, is stamped only after
					// the user has been added and reloaded.
					reloadedUsr.setJoindate(AppUtils.createNowLong());

					// ステータスの設定
					reloadedUsr.setStatus(Usr.STATUS_登録済み);

					// 保存
					this.usrDao.update(reloadedUsr, AppDef.USERID_NONE);
				}

				// 組織のステータス更新
				{
					// The organization is read again by ID after the user is saved, and a missing
					// record stops the run with an exception.
					Org joinedOrg = this.orgDao.getByOrgid(organization.getOrgid());
					if (joinedOrg == null) {
						throw new RuntimeException("組織情報が登録されていません。");
					}
					joinedOrg.setStatus(Org.STATUS_本登録済み);
					joinedOrg.setJoindate(AppUtils.createNowLong());

					// 更新
					this.orgDao.update(joinedOrg, AppDef.USERID_NONE);
				}
			}
		}
	}

	/**
	 * Parses text to a non-negative int and uses -1 as the invalid marker: "07" gives 7, while
	 * "-3", "abc" and "" give -1.
	 */
	public static int toInt(String value) {
		if (StringUtils.isEmpty(value)) {
			return -1;
		}

		int i = -1;
		try {
			i = Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return -1;
		}

		// 負の値は不正値として扱う
		if (i < 0) {
			return -1;
		}

		return i;
	}

	public String combine(String baseValue, int num) {

		return combine(baseValue, String.valueOf(num));
	}
	public String combine(String baseValue, String num) {

		// leftPad pads to a width of two but never truncates: 5 becomes "05" and 123 stays "123".
		return baseValue + StringUtils.leftPad(num, 2, "0");
	}

}
