/*
 * Displays one info record chosen by the "infid" page parameter. The record is fetched through
 * infDao, turned into HTML by InfoRenderer, and written unescaped into the "infohtml" label. A
 * missing or empty parameter sends an error to the feedback panel and leaves the label's model
 * empty.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.InfoRenderer;
import jp.co.ralletia.amm.common.ResourceReader;
import jp.co.ralletia.amm.dao.Inf;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class InfoPage extends CommonFrameA {

	private static final long serialVersionUID = 1L;

	public InfoPage(PageParameters params) {
		super();

		// 外部リンク
		add(new ExternalLink("lnkTop", ResourceReader.getStringQuick("url.back.top")));

		add(new FeedbackPanel("feedback"));

		Model<String> infhtmlModel = new Model<String>();
		// Escaping is turned off so the markup from InfoRenderer is output as HTML rather than as
		// literal text.
		add(new Label("infohtml", infhtmlModel).setEscapeModelStrings(false));

		{
			// パラメータ infid の確認
			String paramInfid = params.get("infid").toString("");
			if (StringUtils.isEmpty(paramInfid)) {
				error("パラメータ infid がありません。");
				return;
			}
			Integer targetInfid = AppUtils.toInteger(paramInfid);

			// Inf取得
			Inf targetInf = infDao.getByInfid(targetInfid);
			// 書き込み
			infhtmlModel.setObject(InfoRenderer.execute(targetInf));
		}
	}
}
