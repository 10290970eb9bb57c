/*
 * Lists the notices currently being published, newest first. It fetches notices with status
 * Inf.STATUS_掲載中, sorts them by publication date in descending order, and copies the id, title and
 * date of each into a result list that becomes the response.
 */
package jp.co.ralletia.amm.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ralletia.amm.dao.Inf;
import jp.co.ralletia.amm.dao.InfDao;

import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;

/**
 * お知らせ情報の取得
 *
 */
public class ApiInfo extends ApiPage {

	public static class Result extends ApiPage.ApiResult {
		public Integer infid;

		public String title;

		public Long pubdate;
	}

	@SpringBean(name = "infDao")
	protected InfDao infDao;

	public ApiInfo( PageParameters pageParams ) {
		List<Result> listResult = new ArrayList<Result>();

		{
			Inf cnd = new Inf();
			cnd.setStatus( Inf.STATUS_掲載中 );

			List<Inf> listInf = infDao.get( cnd );

			Collections.sort(
					listInf,
					new Comparator<Inf>() {
						@Override
						public int compare( Inf o1, Inf o2 ) {
							if ( o1 == null || o2 == null ) {
								return 0;
							} else if (
									o1.getPubdate() == null ||
									o2.getPubdate() == null ) {
								return 0;
							} else {
								// Negating compareTo reverses the natural order: for dates 200 and
								// 100, compareTo gives 1, negated to -1, so 200 sorts first. A
								// null notice or a null date makes the pair compare as equal.
								return o1.getPubdate().compareTo( o2.getPubdate() ) * -1;
							}
						}
					}
				);

			for ( Inf i : listInf ) {
				Result r = new Result();

				r.infid = i.getInfid();
				r.title = i.getTitle();
				r.pubdate = i.getPubdate();

				listResult.add( r );
			}
		}

		setResponse( listResult );
	}
}
