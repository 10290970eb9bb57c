package jp.co.ralletia.amm.page;

import net.sourceforge.cobertura.coveragedata.HasBeenInstrumented;
import net.sourceforge.cobertura.coveragedata.TouchCollector;

import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.navigation.paging.IPageable;

/**
 * Paging links for the member list. Page changes go over Ajax rather than reloading the whole
 * page.
 */
class GroupMemberListPage$5 extends AjaxPagingNavigator implements HasBeenInstrumented {
    final GroupMemberListPage page;

    GroupMemberListPage$5(GroupMemberListPage page, String id, IPageable iPageable) {
        super(id, iPageable);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$5", 1);
        this.page = page;
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$5", 418);
    }
}
