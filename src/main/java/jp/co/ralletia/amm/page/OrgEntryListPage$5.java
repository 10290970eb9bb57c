package jp.co.ralletia.amm.page;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;

class filter3Panel_OnChange extends AjaxFormComponentUpdatingBehavior {
	private final WebMarkupContainer container;
	filter3Panel_OnChange(String event, WebMarkupContainer container) {
		super(event);
		this.container = container;
	}
	/**
	 * Re-renders the container so the list reflects the changed choice without a full page reload.
	 */
	protected void onUpdate(AjaxRequestTarget paramAjaxRequestTarget) {
		paramAjaxRequestTarget.add(container);
	}
}
