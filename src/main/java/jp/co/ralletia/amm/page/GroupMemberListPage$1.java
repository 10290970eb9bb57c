package jp.co.ralletia.amm.page;

import org.apache.wicket.model.Model;

/**
 * Text model held by the member list page. Each read calls access$0 on the page again, so the
 * value is worked out on every render and nothing stored in the model is used.
 */
class GroupMemberListPage$1 extends Model<String> {
    final GroupMemberListPage page;

    GroupMemberListPage$1(GroupMemberListPage page) {
        super();
        this.page = page;
    }

    @Override
    public String getObject() {
        if (GroupMemberListPage.access$0(this.page)) {
            return "";
        }
        return "";
    }
}
