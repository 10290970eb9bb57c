/*
 * Shows a confirmation message in a modal window, with an optional emphasised word. When the
 * execute button is pressed it runs the caller-supplied Executable, then the Callback with the
 * Ajax target, and then closes the window; the back button only closes it. The caller assigns the
 * four public fields after construction and before the execute button is pressed.
 */
package jp.co.ralletia.amm.page;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.PropertyModel;

/**
 * 共通の確認Modalウィンドウ
 */
public class CommonConfirmPage extends WebPage {
	private static final long serialVersionUID = 1L;
	/**
	 * Both hooks are Serializable because they are held in fields of the page and are stored with
	 * it between requests.
	 */
	public static abstract class Executable implements Serializable {
		abstract void execute();
	}
	public static abstract class Callback implements Serializable {
		abstract void callback(AjaxRequestTarget target);
	}
	// 確認メッセージ
	public String confirmMessage = "";
	// 強調する単語
	public String confirmMessageStrong = "";
	// 実行するロジック
	public Executable executable;
	// 表示先での処理
	public Callback callback;
	/**
	 * @see org.apache.wicket.markup.html.WebPage#WebPage()
	 */
	public CommonConfirmPage() {
		super();

		FeedbackPanel fbPanel = new FeedbackPanel("feedback");
		fbPanel.setOutputMarkupId(true);
		add(fbPanel);

		Form<Void> form = new Form<>("form");
		add(form);

		// PropertyModel reads the field by name on each render, so values assigned after the
		// constructor has run still appear.
		form.add(new Label("confirmMessage", new PropertyModel<String>(this, "confirmMessage")));

		form.add(new Label("confirmMessageStrong", new PropertyModel<String>(this, "confirmMessageStrong")){
			@Override
			public boolean isVisible() {
				// StringUtils.isEmpty treats null and "" alike, so either value hides the
				// emphasised label.
				if (StringUtils.isEmpty(confirmMessageStrong)) {
					return false;
				}
				return true;
			}
		});

		// The work runs before the callback so that the opener's flag is only set after executable
		// has finished; the window is closed last.
		form.add(new AjaxButton("btnExecute") { // 実行
			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				// 処理の実行
				executable.execute();
				// 呼び出し元の画面のAfter処理を実行（更新された表示をさせる処理など）
				callback.callback(target);
				// モーダルを閉じる
				ModalWindow.closeCurrent(target);
			}

			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
			}
		});
		form.add(new AjaxButton("btnBack") { // 戻る
			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				// モーダルを閉じる
				ModalWindow.closeCurrent(target);

			}
			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
			}
		});
	}
}
