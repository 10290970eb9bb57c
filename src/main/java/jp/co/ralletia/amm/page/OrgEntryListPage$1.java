package jp.co.ralletia.amm.page;

import java.util.Collections;
import java.util.List;

import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.dao.Org;

import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * Reloads the org list on every request from the current filter and sort choices; the loaded list
 * is dropped on detach.
 */
class orgCreationDateModel extends LoadableDetachableModel<List<Org>> {
	private final OrgEntryListPage page;
	private final Model filterModel;
	private final Model sortModel;
	orgCreationDateModel(OrgEntryListPage page, Model filterModel, Model sortModel) {
		this.page = page;
		this.filterModel = filterModel;
		this.sortModel = sortModel;
	}

	protected List<Org> loadOrgs() {
		Org cnd = new Org();
		if (filterModel.getObject() != null) {
			String filterId = ((ChoiceElement)filterModel.getObject()).getId();
			// A blank filter id leaves status unset, so all orgs are fetched; a non-numeric id
			// throws NumberFormatException.
			if ((filterId != null) && (!filterId.trim().equals(""))) {
				int iFilterId = Integer.parseInt(filterId);
				cnd.setStatus(iFilterId);
			}
		}
		List<Org> entryOrgs = page.orgDao.get(cnd);

		//ソート　見る順に
		boolean desc = ((ChoiceElement)sortModel.getObject()).getId().equals("1");
		// Sort id "1" means newest entry date first; any other id sorts ascending.
		Collections.sort(entryOrgs, new Org.EntryDateComparator(desc));
		return entryOrgs;
	}
	@Override
	protected List<Org> load() {
		return loadOrgs();
	}
}
