/*
 * Generates a 16-character challenge string of ASCII letters only, using a shared SecureRandom;
 * passing start and end as 0 lets RandomStringUtils pick from its whole printable range and filter
 * it to letters.
 */
package jp.co.ralletia.amm.service;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.stereotype.Component;

/**
 * チャレンジ文字列生成。
 */
@Component("challengestring")
public class Challengestring {

	/** 予測困難な乱数生成器 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * コンストラクタ
	 */
	public Challengestring() {}
	
	/**
	 * 英字16文字のチャレンジ文字列を生成する。
	 */
	public String execute() {
		
		String challenge = RandomStringUtils.random(16, 0, 0, true, false, null, RANDOM);
		return challenge;
	}
}
