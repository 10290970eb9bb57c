package jp.co.ralletia.amm.common;

/**
 * クッキー関連のユーティリティ
 *
 */
public class CookieUtils {
}
