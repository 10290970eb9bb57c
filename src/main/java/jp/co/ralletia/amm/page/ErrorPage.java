/*
 * Error page that shows any queued feedback messages and otherwise a generic message block, plus a
 * link back to a top URL read from configuration.
 */
package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.common.ResourceReader;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.FeedbackPanel;

/**
 * エラー画面。
 */
public class ErrorPage extends AppPage {

    public ErrorPage() {
        super();

        /* エラーメッセージ */
        FeedbackPanel panel = new FeedbackPanel("feedback");
        add(panel);
        class StandardMessage extends WebMarkupContainer{
            StandardMessage(String id) {
                super(id);
            }

            @Override
            public boolean isVisible() {
                // Hides the generic text whenever the page holds feedback messages, so either the
                // specific errors or the standard message appears.
                if (getPage().hasFeedbackMessage()) return false;
                return true;
            }
            
        }
        add(new StandardMessage("starndardmsg"));
        
        /* ＴＯＰにもどる */
        add(new ExternalLink("goTop", ResourceReader.getStringQuick("url.back.top")));
    }
    


    
}
