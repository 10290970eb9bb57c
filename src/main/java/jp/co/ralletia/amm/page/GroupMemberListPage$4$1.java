package jp.co.ralletia.amm.page;

import jp.co.ralletia.amm.dao.Grp;
import jp.co.ralletia.amm.dao.Usr;

import org.apache.wicket.markup.html.basic.Label;

class GroupMemberListPage$4$1 extends Label {
    final GroupMemberListPage$4 listView;
    private final Usr member;
    private final Grp targetGroup;

    GroupMemberListPage$4$1(GroupMemberListPage$4 listView, String id, String label, Usr usr, Grp grp) {
        super(id, label);
        this.listView = listView;
        this.member = usr;
        this.targetGroup = grp;
    }

    /**
     * Shows the admin mark only on the row whose member usrid equals the group's adminusrid. This
     * is checked on every render, so a change of admin shows once the list repaints. A null member
     * usrid throws here.
     */
    @Override
    public boolean isVisible() {
        return this.member.getUsrid().equals(this.targetGroup.getAdminusrid());
    }
}
