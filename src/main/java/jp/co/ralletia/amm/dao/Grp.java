/*
 * Holds one group record (grpid, name, adminusrid, createdate) as a serializable AppDto bean, plus
 * a comparator that orders groups by createdate either ascending or descending.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;
import java.util.Comparator;

public class Grp extends AppDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer grpid;
	private String name;
	private Integer adminusrid;
	private Long createdate;

	public Grp() {
		super();
	}
	public Integer getGrpid() {
		return grpid;
	}
	public void setGrpid(Integer grpid) {
		this.grpid = grpid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getAdminusrid() {
		return adminusrid;
	}
	public void setAdminusrid(Integer adminusrid) {
		this.adminusrid = adminusrid;
	}
	public Long getCreatedate() {
		return createdate;
	}
	public void setCreatedate(Long createdate) {
		this.createdate = createdate;
	}

	public static class CreatedateComparator implements Comparator<Grp> {
		private boolean desc = false;
		public CreatedateComparator(boolean desc) {
			this.desc = desc;
		}
		@Override
		public int compare(Grp o1, Grp o2) {
			int reverse = 1;
			if (desc) {
				reverse = -1;
			}
			// A null group or a null createdate counts as 0, so such entries sort before any later
			// createdate when ascending and after it when descending.
			Long s1 = 0L;
			Long s2 = 0L;
			if(o1 != null && o1.getCreatedate() != null) {
				s1 = o1.getCreatedate();
			}
			if(o2 != null && o2.getCreatedate() != null) {
				s2 = o2.getCreatedate();
			}
			// Multiplying by -1 flips the sign for descending; createdates 5 and 9 give a negative
			// result ascending and a positive one descending.
			return Long.compare(s1, s2)*reverse;
		}
	}
}
