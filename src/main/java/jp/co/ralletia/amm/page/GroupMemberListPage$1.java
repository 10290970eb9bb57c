package jp.co.ralletia.amm.page;

import net.sourceforge.cobertura.coveragedata.HasBeenInstrumented;
import net.sourceforge.cobertura.coveragedata.TouchCollector;

import org.apache.wicket.model.Model;

/**
 * Text model held by the member list page. Each read calls access$0 on the page again, so the
 * value is worked out on every render and nothing stored in the model is used.
 */
class GroupMemberListPage$1 extends Model<String> implements HasBeenInstrumented {
    final GroupMemberListPage page;

    GroupMemberListPage$1(GroupMemberListPage page) {
        super();
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$1", 1);
        this.page = page;
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$1", 119);
    }

    @Override
    public String getObject() {
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$1", 122);
        if (GroupMemberListPage.access$0(this.page)) {
            TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$1", 122, 0, true);
            TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$1", 123);
            return "";
        }
        TouchCollector.touchJump("jp.co.ralletia.amm.page.GroupMemberListPage$1", 122, 0, false);
        TouchCollector.touch("jp.co.ralletia.amm.page.GroupMemberListPage$1", 125);
        return "";
    }
}
