/*
 * Static helpers that normalise user text: null-safe trimming, conversion of full-width
 * ASCII-range characters and katakana to half-width, and a round trip of a string through the SJIS
 * charset. utf8ToSjis drives the encoding path: it swaps single characters through unicodeToSjis,
 * turns each supplementary character into one U+FFFD, applies the fixed code point swaps from
 * convert, records where '?' already stands, encodes and decodes as SJIS, and then turns only the
 * newly produced '?' into 〓. trimHalf chains trim with convZenkakuToHankaku, which runs the Latin
 * pass and then the katakana pass that reads kanaHanZenTbl. The only shared state is that static
 * table, which no method writes.
 */
package jp.co.ralletia.amm.common;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.wicket.model.Model;

public class AppStringUtils {

	/**
	 * 入力値のnull安全なTrim.戻り値は絶対にnullにはならない。
	 * 
	 * @param src
	 * @return
	 */
	public static String trim(String src) {
		// A null input becomes the empty string, so callers can chain further string calls on the
		// result without a null check.
		if (src == null)
			return "";
		return src.trim();
	}

	/**
	 * ChoiceElementモデルから安全にgetIdする
	 * 
	 * @param ceModel
	 * @return
	 */
	public static String trim(Model<ChoiceElement> ceModel) {
		// Both a missing model and a model holding no object give "", so the result is never null,
		// matching trim(String).
		if (ceModel == null)
			return "";
		if (ceModel.getObject() == null)
			return "";
		// The id itself may be null; the String overload turns that into "" as well.
		return trim(ceModel.getObject().getId());
	}

	/**
	 * trim(str)して、全半変換
	 * 
	 * @param str
	 * @return
	 */
	public static String trimHalf(String str) {
		// trim runs first because the conversion methods call str.length() and would throw on
		// null; here null yields "".
		return convZenkakuToHankaku(trim(str));
	}

	/**
	 * 半角カナ->全角カナのデータテーブル。
	 * 濁点付き半角カナについては2バイトとみなし先に処理すること。
	 */
	private static final String kanaHanZenTbl[][] = {
		// 濁点付き半角カナ
		{ "ｶﾞ", "ガ" }, { "ｷﾞ", "ギ" }, { "ｸﾞ", "グ" }, { "ｹﾞ", "ゲ" }, { "ｺﾞ", "ゴ" },
		{ "ｻﾞ", "ザ" }, { "ｼﾞ", "ジ" }, { "ｽﾞ", "ズ" }, { "ｾﾞ", "ゼ" }, { "ｿﾞ", "ゾ" },
		{ "ﾀﾞ", "ダ" }, { "ﾁﾞ", "ヂ" }, { "ﾂﾞ", "ヅ" }, { "ﾃﾞ", "デ" }, { "ﾄﾞ", "ド" },
		{ "ﾊﾞ", "バ" }, { "ﾋﾞ", "ビ" }, { "ﾌﾞ", "ブ" }, { "ﾍﾞ", "ベ" }, { "ﾎﾞ", "ボ" },
		// 半濁点付き半角カナ
		{ "ﾊﾟ", "パ" }, { "ﾋﾟ", "ピ" }, { "ﾌﾟ", "プ" }, { "ﾍﾟ", "ペ" }, { "ﾎﾟ", "ポ" },
		// 濁点付き片仮名
		{ "ｳﾞ", "ヴ" },
		// 半角カナ
		{ "ｱ", "ア" }, { "ｲ", "イ" }, { "ｳ", "ウ" }, { "ｴ", "エ" }, { "ｵ", "オ" },
		{ "ｶ", "カ" }, { "ｷ", "キ" }, { "ｸ", "ク" }, { "ｹ", "ケ" }, { "ｺ", "コ" },
		{ "ｻ", "サ" }, { "ｼ", "シ" }, { "ｽ", "ス" }, { "ｾ", "セ" }, { "ｿ", "ソ" },
		{ "ﾀ", "タ" }, { "ﾁ", "チ" }, { "ﾂ", "ツ" }, { "ﾃ", "テ" }, { "ﾄ", "ト" },
		{ "ﾅ", "ナ" }, { "ﾆ", "ニ" }, { "ﾇ", "ヌ" }, { "ﾈ", "ネ" }, { "ﾉ", "ノ" },
		{ "ﾊ", "ハ" }, { "ﾋ", "ヒ" }, { "ﾌ", "フ" }, { "ﾍ", "ヘ" }, { "ﾎ", "ホ" },
		{ "ﾏ", "マ" }, { "ﾐ", "ミ" }, { "ﾑ", "ム" }, { "ﾒ", "メ" }, { "ﾓ", "モ" },
		{ "ﾔ", "ヤ" }, { "ﾕ", "ユ" }, { "ﾖ", "ヨ" }, { "ﾗ", "ラ" }, { "ﾘ", "リ" },
		{ "ﾙ", "ル" }, { "ﾚ", "レ" }, { "ﾛ", "ロ" }, { "ﾜ", "ワ" }, { "ｦ", "ヲ" }, { "ﾝ", "ン" },
		{ "ｧ", "ァ" }, { "ｨ", "ィ" }, { "ｩ", "ゥ" }, { "ｪ", "ェ" }, { "ｫ", "ォ" },
		{ "ｬ", "ャ" }, { "ｭ", "ュ" }, { "ｮ", "ョ" }, { "ｯ", "ッ" },
		// 記号
		{ "｡", "。" }, { "｢", "「" }, { "｣", "」" }, { "､", "、" }, { "･", "・" },{ "ｰ", "ー" }
	};

	/**
	 * UTF-8文字列をSJISに変換.<br>
	 * 
	 * @param value
	 * @return
	 */
	public static String utf8ToSjis(String value) {
		// Null passes straight through, unlike trim, which maps null to "".
		if (value == null) {
			return null;
		}
		try {
			// SJISで「？」となってしまう文字を先に個別変換する
			if (value != null) {
				// Each UTF-16 char goes through unicodeToSjis on its own, so the halves of a
				// surrogate pair are length-1 strings that match no table entry and come back
				// unchanged.
				StringBuffer sb = new StringBuffer();
				for (char c : value.toCharArray()) {
					sb.append(unicodeToSjis(Character.toString(c)));
				}
				value = sb.toString();
			}
			// SJISでは1文字の「？」になるので、サロゲートペアも1文字（SJISに無い文字）にしておく
			value = value.replaceAll("[\\x{10000}-\\x{10FFFF}]", "\uFFFD");

			// 「？」の場合に「〓」を使用するため、「？」の位置を保存する
			boolean boolAry[] = new boolean[value.length()];
			// String を UTF-8に変換した byte[]へ
			byte srcStream[] = value.getBytes("UTF-8");
			// byte[]を、一旦UTF-8のStringへ
			value = new String(srcStream, "UTF-8");
			// UTF-8文字列中の一部文字をSJIS用文字に変換する
			value = convert(value, "UTF-8", "SJIS");
			// 「？」の位置を保存する
			boolAry = getQuePos(boolAry, value);
			// byte配列を作成
			byte destStream[] = value.getBytes("SJIS");
			// 再度文字列に戻す
			value = new String(destStream, "SJIS");
			// boolAryの情報をもとに、正しい場所 の「？」のみ〓に変換
			value = convertGeta(value, boolAry);

			return value;
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is checked; it is rethrown unchecked so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 文字列中の「？」の位置を取得する.<br>
	 * boolean配列に（？なら true、そうでないなら false）の状態で保存する
	 * 
	 * @param boolAry
	 * @return
	 */
	private static boolean[] getQuePos(boolean boolAry[], String value) {
		// Each slot is overwritten, true or false, so the passed array's prior contents do not
		// matter; it must be at least as long as value.
		for (int i = 0; i < value.length(); i++) {
			if (value.substring(i, i + 1).equals("?")) {
				boolAry[i] = true;
			} else {
				boolAry[i] = false;
			}
		}
		return boolAry;
	}

	/**
	 * UTF-8文字列をSJISに変換した場合、「？」で表現される文字のうち、元々SJIS内で存在していたものは「？」のままとし、<br>
	 * 無かったものにのみ「〓」を設定する
	 * 
	 * @param value
	 * @param bAry
	 * @return
	 */
	private static String convertGeta(String value, boolean bAry[]) {
		// Builds a new string of the same length as value; bAry must be at least that long or
		// indexing fails.
		String newVal = "";
		String c = "";

		for (int i = 0; i < value.length(); i++) {
			c = value.substring(i, i + 1);
			// Only a '?' whose slot was false, i.e. one produced by the SJIS round trip, is
			// replaced. Example: value "a??" with bAry [false, true, false] gives "a?〓": the first
			// '?' was in the input and stays.
			if (!bAry[i] && c.equals("?")) {
				c = "〓";
			}
			newVal += c;
		}
		return newVal;
	}

	/**
	 * src文字コードからdest文字コードへ変換する.<br>
	 * 
	 * 非有効のコードが入った場合、RuntimeExceptionを起こす。
	 * 
	 * @param value
	 * @param src
	 * @param dest
	 * @return
	 */
	private static String convert(String value, String src, String dest) {

		// 置換マップを作成する
		Map<String, String> conversion = createConversionMap(src, dest);

		// 置換マップのすべての文字を置換する
		Iterator<String> itr = conversion.keySet().iterator();
		// No replacement target in either map is also a key, so one replacement cannot feed
		// another and the unspecified HashMap iteration order does not change the result.
		while (itr.hasNext()) {
			String key = itr.next();
			char oldChar = toChar(key);
			char newChar = toChar(conversion.get(key));
			// String.replace swaps every occurrence of the char, not just the first.
			value = value.replace(oldChar, newChar);
		}
		return value;
	}

	/**
	 * 変換マップ取得.
	 * 
	 * @param src
	 * @param dest
	 * @return
	 */
	private static Map<String, String> createConversionMap(String src, String dest) {
		// Only two direction pairs are filled; the second map is the first with keys and values
		// swapped.
		Map<String, String> conversion = new HashMap<String, String>();
		if (src.equals("UTF-8") && dest.equals("SJIS")) {
			conversion.put("U+FF0D", "U+2212");
			conversion.put("U+FF5E", "U+301C");
			conversion.put("U+FFE0", "U+00A2");
			conversion.put("U+FFE1", "U+00A3");
			conversion.put("U+FFE2", "U+00AC");
			conversion.put("U+2015", "U+2014");
			conversion.put("U+2225", "U+2016");
		} else if (src.equals("SJIS") && dest.equals("UTF-8")) {
			conversion.put("U+2212", "U+FF0D");
			conversion.put("U+301C", "U+FF5E");
			conversion.put("U+00A2", "U+FFE0");
			conversion.put("U+00A3", "U+FFE1");
			conversion.put("U+00AC", "U+FFE2");
			conversion.put("U+2014", "U+2015");
			conversion.put("U+2016", "U+2225");

		} else {
			// Any other pair fails at once; utf8ToSjis passes "UTF-8" and "SJIS", so it takes the
			// first branch.
			throw new RuntimeException("この文字コードはサポートしていません。\n・src=" + src + ",dest=" + dest);
		}
		return conversion;
	}

	/**
	 * "U+3099"形式から該当の文字に変換.<br>
	 * 
	 * @param value
	 * @return
	 */
	private static char toChar(String value) {
		// The text after "U+" is parsed as hexadecimal, e.g. "U+2212" gives 0x2212; the cast to
		// char keeps only the low 16 bits, so values must be in the BMP.
		return (char) Integer.parseInt(value.trim().substring("U+".length()), 16);
	}

	/**
	 * ＵＮＩＣＯＤＥからＳＪＩＳへ変換する場合に、「？」となってしまう文字を個別に変換し、補てんする.<br>
	 * 
	 * @param value
	 * @return
	 */
	public static String unicodeToSjis(String value) {
		// Only exactly one char is looked up; null, empty and longer strings are returned
		// untouched.
		if (value == null || value.length() != 1)
			return value;

		int code = value.charAt(0);
		// toHexString gives lowercase digits without leading zeros, so the code is upper-cased to
		// match keys such as "u4EFD"; e.g. code 0x4efd gives "4efd" and then "u4EFD".
		String inposition = Integer.toHexString(code);// 文字を16進コードに変換
		String hex = "u";// "0x"ではなく"u"
		hex += inposition.toUpperCase();// 大文字化

		char decodeStr;
		if (hex.equals("u3299")) {
			decodeStr = '\u79d8';
		} else if (hex.equals("u4EFD")) {
			decodeStr = '\u5f6c';
		} else if (hex.equals("u4FE0")) {
			decodeStr = '\u4fa0';
		} else if (hex.equals("u4FE0")) {
			decodeStr = '\u4fa0';
		} else if (hex.equals("u501C")) {
			decodeStr = '\u4ff6';
		} else if (hex.equals("u502E")) {
			decodeStr = '\u88f8';
		} else if (hex.equals("u5040")) {
			decodeStr = '\u82f1';
		} else if (hex.equals("u5042")) {
			decodeStr = '\u524d';
		} else if (hex.equals("u5070")) {
			decodeStr = '\u5951';
		} else if (hex.equals("u510B")) {
			decodeStr = '\u62c5';
		} else if (hex.equals("u519D")) {
			decodeStr = '\u5b9c';
		} else if (hex.equals("u51EE")) {
			decodeStr = '\u98a8';
		} else if (hex.equals("u525D")) {
			decodeStr = '\u5265';
		} else if (hex.equals("u525D")) {
			decodeStr = '\u5265';
		} else if (hex.equals("u52C8")) {
			decodeStr = '\u52c7';
		} else if (hex.equals("u5393")) {
			decodeStr = '\u5d16';
		} else if (hex.equals("u5500")) {
			decodeStr = '\u8a98';
		} else if (hex.equals("u5511")) {
			decodeStr = '\u566c';
		} else if (hex.equals("u555E")) {
			decodeStr = '\u5516';
		} else if (hex.equals("u555E")) {
			decodeStr = '\u5516';
		} else if (hex.equals("u5649")) {
			decodeStr = '\u5556';
		} else if (hex.equals("u5653")) {
			decodeStr = '\u5618';
		} else if (hex.equals("u5653")) {
			decodeStr = '\u5618';
		} else if (hex.equals("u5699")) {
			decodeStr = '\u565b';
		} else if (hex.equals("u5699")) {
			decodeStr = '\u565b';
		} else if (hex.equals("u569E")) {
			decodeStr = '\u54f2';
		} else if (hex.equals("u56CA")) {
			decodeStr = '\u56a2';
		} else if (hex.equals("u56CA")) {
			decodeStr = '\u56a2';
		} else if (hex.equals("u5723")) {
			decodeStr = '\u8056';
		} else if (hex.equals("u57C8")) {
			decodeStr = '\u5cfb';
		} else if (hex.equals("u5861")) {
			decodeStr = '\u586b';
		} else if (hex.equals("u5861")) {
			decodeStr = '\u586b';
		} else if (hex.equals("u5AF0")) {
			decodeStr = '\u5ae9';
		} else if (hex.equals("u5C1E")) {
			decodeStr = '\u71ce';
		} else if (hex.equals("u5C5B")) {
			decodeStr = '\u5c4f';
		} else if (hex.equals("u5C5B")) {
			decodeStr = '\u5c4f';
		} else if (hex.equals("u5C62")) {
			decodeStr = '\u5c61';
		} else if (hex.equals("u5C62")) {
			decodeStr = '\u5c61';
		} else if (hex.equals("u5C88")) {
			decodeStr = '\u8c3a';
		} else if (hex.equals("u5CBA")) {
			decodeStr = '\u5dba';
		} else if (hex.equals("u5FB0")) {
			decodeStr = '\u5f81';
		} else if (hex.equals("u61BC")) {
			decodeStr = '\u656c';
		} else if (hex.equals("u6414")) {
			decodeStr = '\u63bb';
		} else if (hex.equals("u6414")) {
			decodeStr = '\u63bb';
		} else if (hex.equals("u6451")) {
			decodeStr = '\u63b4';
		} else if (hex.equals("u6451")) {
			decodeStr = '\u63b4';
		} else if (hex.equals("u64E5")) {
			decodeStr = '\u652c';
		} else if (hex.equals("u6522")) {
			decodeStr = '\u6505';
		} else if (hex.equals("u6522")) {
			decodeStr = '\u6505';
		} else if (hex.equals("u658A")) {
			decodeStr = '\u6589';
		} else if (hex.equals("u6609")) {
			decodeStr = '\u70b3';
		} else if (hex.equals("u6630")) {
			decodeStr = '\u662f';
		} else if (hex.equals("u663B")) {
			decodeStr = '\u6602';
		} else if (hex.equals("u663B")) {
			decodeStr = '\u6602';
		} else if (hex.equals("u6665")) {
			decodeStr = '\u7696';
		} else if (hex.equals("u66FA")) {
			decodeStr = '\u66f9';
		} else if (hex.equals("u6702")) {
			decodeStr = '\u52d7';
		} else if (hex.equals("u67FA")) {
			decodeStr = '\u67b4';
		} else if (hex.equals("u67FA")) {
			decodeStr = '\u67b4';
		} else if (hex.equals("u6805")) {
			decodeStr = '\u67f5';
		} else if (hex.equals("u6805")) {
			decodeStr = '\u67f5';
		} else if (hex.equals("u68A5")) {
			decodeStr = '\u677e';
		} else if (hex.equals("u6A03")) {
			decodeStr = '\u6994';
		} else if (hex.equals("u6A03")) {
			decodeStr = '\u6994';
		} else if (hex.equals("u6A45")) {
			decodeStr = '\u6a21';
		} else if (hex.equals("u6B56")) {
			decodeStr = '\u559c';
		} else if (hex.equals("u6BF1")) {
			decodeStr = '\u97a0';
		} else if (hex.equals("u6D82")) {
			decodeStr = '\u5857';
		} else if (hex.equals("u6F51")) {
			decodeStr = '\u6e8c';
		} else if (hex.equals("u6F51")) {
			decodeStr = '\u6e8c';
		} else if (hex.equals("u7006")) {
			decodeStr = '\u6d9c';
		} else if (hex.equals("u7006")) {
			decodeStr = '\u6d9c';
		} else if (hex.equals("u705E")) {
			decodeStr = '\u8987';
		} else if (hex.equals("u7130")) {
			decodeStr = '\u7114';
		} else if (hex.equals("u7130")) {
			decodeStr = '\u7114';
		} else if (hex.equals("u7147")) {
			decodeStr = '\u6689';
		} else if (hex.equals("u7411")) {
			decodeStr = '\u7463';
		} else if (hex.equals("u7431")) {
			decodeStr = '\u5f6b';
		} else if (hex.equals("u7626")) {
			decodeStr = '\u75e9';
		} else if (hex.equals("u7626")) {
			decodeStr = '\u75e9';
		} else if (hex.equals("u76A6")) {
			decodeStr = '\u768e';
		} else if (hex.equals("u7900")) {
			decodeStr = '\u6f97';
		} else if (hex.equals("u79B1")) {
			decodeStr = '\u7977';
		} else if (hex.equals("u79B1")) {
			decodeStr = '\u7977';
		} else if (hex.equals("u7C1E")) {
			decodeStr = '\u7baa';
		} else if (hex.equals("u7C1E")) {
			decodeStr = '\u7baa';
		} else if (hex.equals("u7CB7")) {
			decodeStr = '\u9eb9';
		} else if (hex.equals("u7E61")) {
			decodeStr = '\u7e4d';
		} else if (hex.equals("u7E61")) {
			decodeStr = '\u7e4d';
		} else if (hex.equals("u7E6B")) {
			decodeStr = '\u7e4b';
		} else if (hex.equals("u7E6B")) {
			decodeStr = '\u7e4b';
		} else if (hex.equals("u80DC")) {
			decodeStr = '\u52dd';
		} else if (hex.equals("u8330")) {
			decodeStr = '\u8438';
		} else if (hex.equals("u8346")) {
			decodeStr = '\u834a';
		} else if (hex.equals("u8346")) {
			decodeStr = '\u834a';
		} else if (hex.equals("u840A")) {
			decodeStr = '\u83b1';
		} else if (hex.equals("u840A")) {
			decodeStr = '\u83b1';
		} else if (hex.equals("u8493")) {
			decodeStr = '\u84f4';
		} else if (hex.equals("u8523")) {
			decodeStr = '\u848b';
		} else if (hex.equals("u8523")) {
			decodeStr = '\u848b';
		} else if (hex.equals("u8610")) {
			decodeStr = '\u8431';
		} else if (hex.equals("u8612")) {
			decodeStr = '\u8429';
		} else if (hex.equals("u87EC")) {
			decodeStr = '\u8749';
		} else if (hex.equals("u87EC")) {
			decodeStr = '\u8749';
		} else if (hex.equals("u881F")) {
			decodeStr = '\u874b';
		} else if (hex.equals("u881F")) {
			decodeStr = '\u874b';
		} else if (hex.equals("u88F5")) {
			decodeStr = '\u88f4';
		} else if (hex.equals("u8989")) {
			decodeStr = '\u7f88';
		} else if (hex.equals("u8990")) {
			decodeStr = '\u899a';
		} else if (hex.equals("u8A37")) {
			decodeStr = '\u4f38';
		} else if (hex.equals("u8EC0")) {
			decodeStr = '\u8eaf';
		} else if (hex.equals("u8EC0")) {
			decodeStr = '\u8eaf';
		} else if (hex.equals("u91AC")) {
			decodeStr = '\u91a4';
		} else if (hex.equals("u91AC")) {
			decodeStr = '\u91a4';
		} else if (hex.equals("u91B1")) {
			decodeStr = '\u9197';
		} else if (hex.equals("u91B1")) {
			decodeStr = '\u9197';
		} else if (hex.equals("u969D")) {
			decodeStr = '\u5cf6';
		} else if (hex.equals("u974D")) {
			decodeStr = '\u9db4';
		} else if (hex.equals("u974E")) {
			decodeStr = '\u9db4';
		} else if (hex.equals("u974F")) {
			decodeStr = '\u9db4';
		} else if (hex.equals("u982B")) {
			decodeStr = '\u4fef';
		} else if (hex.equals("u9830")) {
			decodeStr = '\u982c';
		} else if (hex.equals("u9830")) {
			decodeStr = '\u982c';
		} else if (hex.equals("u985A")) {
			decodeStr = '\u985b';
		} else if (hex.equals("u985A")) {
			decodeStr = '\u985b';
		} else if (hex.equals("u9A52")) {
			decodeStr = '\u9a28';
		} else if (hex.equals("u9A52")) {
			decodeStr = '\u9a28';
		} else if (hex.equals("u9DD7")) {
			decodeStr = '\u9d0e';
		} else if (hex.equals("u9DD7")) {
			decodeStr = '\u9d0e';
		} else if (hex.equals("u9E7C")) {
			decodeStr = '\u9e78';
		} else if (hex.equals("u9E7C")) {
			decodeStr = '\u9e78';
		} else if (hex.equals("u9EB4")) {
			decodeStr = '\u9eb9';
		} else if (hex.equals("u9EB4")) {
			decodeStr = '\u9eb9';
		} else if (hex.equals("u9EB5")) {
			decodeStr = '\u9eba';
		} else if (hex.equals("u9EB5")) {
			decodeStr = '\u9eba';
		} else if (hex.equals("u9FA2")) {
			decodeStr = '\u548c';
		} else {
			// A char not listed is returned as is, so most input passes through unchanged.
			decodeStr = value.charAt(0);
		}

		return Character.toString(decodeStr);
	}

	/**
	 * 全半変換
	 * 
	 * @param str
	 * @return
	 */
	public static String convZenkakuToHankaku(String str) {
		String convStr;

		// The Latin pass covers U+FF01 to U+FF5E and the katakana pass covers ァ to ー; the ranges
		// do not overlap, so running the passes in the other order would give the same output.
		convStr = convZenkakuLatinCharToHankakuLatinChar(str);
		convStr = convZenkakuKatakanaToHankakuKatakana(convStr);

		return convStr;
	}

	/**
	 * 全角英数を半角に変換 （ASCIIコードを利用している）
	 * 
	 * @param str
	 * @return
	 */
	public static String convZenkakuLatinCharToHankakuLatinChar(String str) {
		String convStr = "";
		Character ch;

		// Builds the result by string concatenation, one char per step; every char falls in
		// exactly one branch, so the output has the same length as the input.
		for (int i = 0; i < str.length(); i++) {
			ch = new Character(str.substring(i, i + 1).charAt(0));
			// The range runs from full-width '！' (U+FF01) through U+FF5E, which are offset by a
			// fixed U+FEE0 from ASCII '!' through '~'.
			if (ch.compareTo(new Character('！')) >= 0 && ch.compareTo(new Character('\uff5e')) <= 0) {
				// Subtracting the offset maps to ASCII: full-width 'Ａ' is U+FF21, and 0xFF21 minus
				// 0xFEE0 is 0x41, plain 'A'.
				ch = new Character((char) (ch - new Character('\ufee0')));
				convStr += ch.toString();
			} else {
				// その他はすべてそのまま付加
				convStr += str.substring(i, i + 1);
			}
		}
		return convStr;
	}

	/**
	 * 全角カナを半角に変換
	 * 
	 * @param str
	 * @return
	 */
	public static String convZenkakuKatakanaToHankakuKatakana(String str) {
		String convStr;
		Character ch;
		int j = 0;

		convStr = "";
		// Only chars from ァ to ー are looked up in kanaHanZenTbl; all others are copied as they
		// are.
		for (int i = 0; i < str.length(); i++) {
			ch = new Character(str.substring(i, i + 1).charAt(0));
			// カナ版
			if (ch.compareTo(new Character('ァ')) >= 0 && ch.compareTo(new Character('ー')) <= 0) {

				// The table is searched by its full-width column; each full-width entry is one
				// char, so the first hit is the only hit and table order does not matter here.
				for (j = 0; j < kanaHanZenTbl.length; j++) {

					if (str.substring(i).startsWith(kanaHanZenTbl[j][1])) {
						// One full-width char can become two half-width chars: 'ガ' is written as
						// "ｶﾞ", so the result can be longer than the input.
						convStr += kanaHanZenTbl[j][0];
						break;
					}
				}

				// テーブルに無い文字はそのまま付加
				if (j >= kanaHanZenTbl.length) {
					convStr += str.substring(i, i + 1);
				}
			} else {
				// その他はすべてそのまま付加
				convStr += str.substring(i, i + 1);
			}
		}
		return convStr;
	}

}
