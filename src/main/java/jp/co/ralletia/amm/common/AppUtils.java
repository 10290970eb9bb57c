/*
 * Static helpers shared by pages. They build and format numeric timestamps, turn form strings into
 * integers, run small input checks and send the withdrawal notice mail.
 */
package jp.co.ralletia.amm.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.ralletia.amm.dao.Usr;

import org.apache.commons.lang.StringUtils;

/**
 * 共通処理。
 * 日付は Integer yyyyMMdd (Org.fromdate/todate) または Long yyyyMMddHHmmss で保持し、-1 は未指定。
 */
public class AppUtils {

	/** 現在日時 yyyyMMddHHmmss */
	public static Long createNowLong() {
		return createNowLong(0);
	}

	/** 現在日時 + seconds 秒 yyyyMMddHHmmss */
	public static Long createNowLong(int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, seconds);
		// The 14-digit result is too large for an int, hence Long. Passing -60 gives the time one
		// minute ago.
		return Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime()));
	}

	/** 本日 yyyyMMdd */
	public static Integer createNowShort() {
		// Eight digits fit in an Integer.
		return Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/** yyyyMMddHHmmss を Date に変換する。null または 0 以下は null */
	public static Date toDate(Long l) {
		// Zero and negatives, -1 (unset) included, give null and are never parsed.
		if (l == null || l <= 0) {
			return null;
		}
		try {
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// It parses leniently by default, so out-of-range digits roll over and do not throw.
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(l));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/** yyyyMMdd を yyyy/MM/dd に変換する。null または -1 は空文字 */
	public static String toStrYyyyMMdd(Integer i) {
		if (i == null || i == -1) {
			return "";
		}
		String s = String.valueOf(i);
		// The digit string must be exactly 8 long. A value such as 0 becomes "0", and substring
		// then throws StringIndexOutOfBoundsException.
		return s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6, 8);
	}

	public static String toStrYyyyMMdd(Long l) {
		return toStrYyyyMMdd(toDate(l));
	}

	public static String toStrYyyyMMdd(Date d) {
		if (d == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy/MM/dd").format(d);
	}

	public static String toStrYyyyMMdd_HHmmss(Long l) {
		Date d = toDate(l);
		if (d == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
	}

	/** 数値に変換する。null、空、数値でない場合は -1 */
	public static Integer toInteger(String s) {
		try {
			// " 12 " is trimmed to 12. A null string stays null after trim, and Integer.valueOf
			// then throws NumberFormatException, which is caught. The input "-1" also returns -1,
			// so it cannot be told apart from bad input.
			return Integer.valueOf(StringUtils.trim(s));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean equals(Integer a, Integer b) {
		// Null-safe: two nulls count as equal.
		return a == null ? b == null : a.equals(b);
	}

	/** 1 のみ true */
	public static boolean toBoolean(Integer i) {
		// Values such as 0 or 2 give false.
		return i != null && i == 1;
	}

	public static String toStr(Integer i) {
		return i == null ? "" : String.valueOf(i);
	}

	/** 全角カタカナ(とスペース)以外を含む場合 true (エラー) */
	public static boolean zenkakuKanaChk(String s) {
		// U+30A0 to U+30FF is the katakana block, prolonged sound mark included, and U+3000 is the
		// full-width space. An empty string passes, and a null string throws.
		return !s.matches("[\\u30A0-\\u30FF\\u3000 ]*");
	}

	/** 印字可能なASCII以外を含むか、@ を含まない場合 true (エラー) */
	public static boolean mailFormatChk(String s) {
		// A null string makes isAsciiPrintable false, so this returns true before indexOf is
		// reached.
		return !StringUtils.isAsciiPrintable(s) || s.indexOf('@') < 0;
	}

	/** 退会の案内メールを送る。失敗はログに残すのみ */
	public static void callDeleteNotice(Usr usr) {
		try {
			AppSendMail.MailSetting setting = new AppSendMail.MailSetting();
			// The template comes from the message resource, and its 氏名 placeholder is replaced
			// with the user's name.
			setting.setTemplate(ResourceReader.getText("message/mail.deletenotice"));
			// The login id is used as the mail address.
			setting.setMailTo(usr.getLoginid());
			setting.replace("氏名", usr.getName());
			AppSendMail.send(setting);
		} catch (Exception e) {
			// The exception is only logged, so the caller's withdrawal carries on even if the mail
			// fails.
			AppLogger.error(e);
		}
	}
}
