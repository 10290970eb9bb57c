package jp.co.ralletia.amm.page;

import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.navigation.paging.IPageable;

/**
 * Paging links for the member list. Page changes go over Ajax rather than reloading the whole
 * page.
 */
class GroupMemberListPage$5 extends AjaxPagingNavigator {
    final GroupMemberListPage page;

    GroupMemberListPage$5(GroupMemberListPage page, String id, IPageable iPageable) {
        super(id, iPageable);
        this.page = page;
    }
}
