/*
 * Answers an API request with one random string: the constructor asks the injected challengestring
 * service for a value and returns it in the result's value field.
 */
package jp.co.ralletia.amm.api;

import jp.co.ralletia.amm.service.Challengestring;

import org.apache.wicket.spring.injection.annot.SpringBean;

/**
 * ランダム文字列の取得
 *
 */
public class ApiChallengestring extends ApiPage {

	public static class Result extends ApiPage.ApiResult {
		public String value;
	}

	/** ランダム文字列の取得 */
	@SpringBean(name = "challengestring")
	private Challengestring challengestring;

	public ApiChallengestring() {
		super();

		ApiChallengestring.Result r = new ApiChallengestring.Result();

		r.value = challengestring.execute();

		super.setResponse(r);
	}

}
