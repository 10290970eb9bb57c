/*
 * Shared constants: TRUE and FALSE are the 1 and 0 that AbstractDao writes into the deleted flag,
 * USERID_NONE is -1, and two int periods are set to 168 and 24.
 */
package jp.co.ralletia.amm.dao;

// **********************************************************************
//
// AppDef クラス
//
/**
 * <title>AppDef</title>
 * <description>アプリケーション用定数定義</description>
 */
// **********************************************************************
public class AppDef {
	
	/**
	 * コンストラクタ
	 */
	public AppDef() {
	}
	
	/**
	 * 真      1
	 */
	public static final Integer TRUE = 1;
	/**
	 * 偽      0
	 */
	public static final Integer FALSE = 0;
	/** SystemUser ユーザーＩＤがＮＯＮＥの場合 */
	public static final Integer USERID_NONE = -1;
	
	public static final int 新規パスワード発行の登録有効期間 = 168;
	public static final int パスワードリセット後のパスワード登録有効期間 = 24;
	
}
