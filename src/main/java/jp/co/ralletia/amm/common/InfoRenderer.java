/*
 * Turns an Inf record into an HTML fragment. The public execute formats the record's publication
 * date with Inf.DF_PUBDATE and hands title, date and body to the private overload. That overload
 * escapes the text and places the title in an h2 heading above the date line and the body.
 */
package jp.co.ralletia.amm.common;

import java.util.Date;

import jp.co.ralletia.amm.dao.Inf;

// **********************************************************************
//
// InfoRenderer クラス
//
/**
 * <title>InfoRenderer</title>
 * <description>Infoオブジェクトに整形処理を行うクラス</description>
 */
// **********************************************************************
public class InfoRenderer {
	
	/**
	 * 情報をHTML形式で出力する
	 * @param inf 出力情報
	 * @return String HTML形式に整形された文字列
	 */
	public static String execute(Inf inf) {
		
		// infがnullの時は何も出力しない
		if (inf == null) return "";
		
		Date dPubdate = AppUtils.toDate(inf.getPubdate());
		String strPubdate = null;
		if (dPubdate != null) {
			strPubdate = Inf.DF_PUBDATE.format(dPubdate);
		} else {
			// If AppUtils.toDate returns null, the current time is shown instead, so the output
			// always has a date line.
			strPubdate = Inf.DF_PUBDATE.format(new Date()); 
		}

		return execute(inf.getTitle(),strPubdate,inf.getBody());
	}
	
	private static String execute(String title, String pubdate, String body) {
		
		// Escaping runs before the newline replacement so the inserted <br /> tags are not
		// themselves escaped; e.g. "a<b\nc" becomes "a&lt;b<br />c".
		body = escapeHtml(body).replaceAll("\n", "<br />");
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>"+escapeHtml(title)+"</h2>\n");
		// The date is appended without escaping; its only caller passes text produced by
		// Inf.DF_PUBDATE.
		sb.append(pubdate+"<br />\n");
		sb.append(body);
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		// A null input stays null instead of becoming an empty string.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
