package jp.co.ralletia.amm.dao;

import java.io.Serializable;
import java.util.Comparator;

import jp.co.ralletia.amm.common.AppUtils;

/**
 *
 * Grpusr entity.
 */
public class Grpusr extends AppDto implements Serializable {

    private static final long serialVersionUID = 1L;

    // Fields
    private Integer grpusrid;

    private Integer grpid;

    private Integer usrid;

    private Long invitationdate;

    private Long joindate;

    private Long leavedate;

    private Long admindate;

    private Integer statusadmin;

    private Integer status;

    // 未設定 = -1,　招待中 = 0 , 参加中 = 1, 脱退 = 2
    public static final Integer STATUS_未設定 = -1;

    public static final Integer STATUS_招待中 = 0;

    public static final Integer STATUS_参加中 = 1;

    public static final Integer STATUS_脱退 = 2;

    // 管理者移管の状態
    public static final Integer STATUS_ADMIN_未設定 = -1;

    public static final Integer STATUS_ADMIN_移管依頼中 = 0;

    public static final Integer STATUS_ADMIN_移管完了 = 1;

    // Constructors

    /**
     * default constructor
     */
    public Grpusr() {
        // EMPTY
    }

    // Property accessors

    /**
     * @return the grpusrid
     */
    public Integer getGrpusrid() {
        return grpusrid;
    }

    /**
     * @param grpusrid the grpusrid to set
     */
    public void setGrpusrid(Integer grpusrid) {
        this.grpusrid = grpusrid;
    }

    /**
     * @return the grpid
     */
    public Integer getGrpid() {
        return grpid;
    }

    /**
     * @param grpid the grpid to set
     */
    public void setGrpid(Integer grpid) {
        this.grpid = grpid;
    }

    /**
     * @return the usrid
     */
    public Integer getUsrid() {
        return usrid;
    }

    /**
     * @param usrid the usrid to set
     */
    public void setUsrid(Integer usrid) {
        this.usrid = usrid;
    }

    /**
     * @return the invitationdate
     */
    public Long getInvitationdate() {
        return invitationdate;
    }

    /**
     * @param invitationdate the invitationdate to set
     */
    public void setInvitationdate(Long invitationdate) {
        this.invitationdate = invitationdate;
    }

    /**
     * @return the joindate
     */
    public Long getJoindate() {
        return joindate;
    }

    /**
     * @param joindate the joindate to set
     */
    public void setJoindate(Long joindate) {
        this.joindate = joindate;
    }

    /**
     * @return the leavedate
     */
    public Long getLeavedate() {
        return leavedate;
    }

    /**
     * @param leavedate the leavedate to set
     */
    public void setLeavedate(Long leavedate) {
        this.leavedate = leavedate;
    }

    /**
     * @return the admindate
     */
    public Long getAdmindate() {
        return admindate;
    }

    /**
     * @param admindate the admindate to set
     */
    public void setAdmindate(Long admindate) {
        this.admindate = admindate;
    }

    /**
     * @return the statusadmin
     */
    public Integer getStatusadmin() {
        return statusadmin;
    }

    /**
     * @param statusadmin the statusadmin to set
     */
    public void setStatusadmin(Integer statusadmin) {
        this.statusadmin = statusadmin;
    }

    /**
     * @return the status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
    
    /**
     * Returns the display label for this membership. 招待中 maps to "招待中", and 参加中 maps to "参加中", or
     * to "移管依頼中" while an admin transfer is pending. Null, 未設定, 脱退 and any other value give "".
     */
    public String getStatus合算() {
        // Status values are Integer objects, so they are compared with equals rather than ==.
        if(status != null && !status.equals(STATUS_未設定)){
            if (status.equals(STATUS_招待中)) {
                return "招待中";
            } else if (status.equals(STATUS_参加中)) {
                // The constant is the receiver, so a null statusadmin reads as "not pending"
                // instead of throwing.
                if (STATUS_ADMIN_移管依頼中.equals(statusadmin)) {
                    return "移管依頼中";
                } else {
                    return "参加中";
                }
            } else if (status.equals(STATUS_脱退)) {
                return "";
            } 
        }
        return "";
    }
    
    /**
     * Stamps leavedate with the current time and marks the status as 脱退. Joindate and
     * invitationdate are left unchanged.
     */
    public void set脱退設定() {
        setLeavedate(AppUtils.createNowLong());
        setStatus(Grpusr.STATUS_脱退);
    }
    
    public static class JoindateComparator implements Comparator<Grpusr> {

        private boolean desc = false;

        public JoindateComparator(boolean desc) {
            this.desc = desc;
        }

        @Override
        public int compare(Grpusr o1, Grpusr o2) {
            // Long.compare returns only -1, 0 or 1, so multiplying by -1 cannot overflow.
            int reverse = 1;
            if (desc) {
                reverse = -1;
            }

            // A null element or a null joindate counts as 0. If both dates are missing the key
            // stays 0, which sorts before any positive date in ascending order. For example, o1
            // with joindate null and invitationdate 100 against o2 with joindate 50 compares 100
            // with 50, so o1 sorts after o2.
            Long n1 = 0L;
            Long n2 = 0L;

            if (o1 != null && o1.getJoindate() != null) { 
                n1 = o1.getJoindate();
            }
            if (o2 != null && o2.getJoindate() != null) { 
                n2 = o2.getJoindate(); 
            }

            // 参加日が未設定の場合は招待日で比較する
            if (Long.signum(n1) == 0) {
                if (o1 != null && o1.getInvitationdate() != null) {
                    n1 = o1.getInvitationdate();
                }
            }
            if (Long.signum(n2) == 0) {
                if (o2 != null && o2.getInvitationdate() != null) {
                    n2 = o2.getInvitationdate();
                }
            }

            return (Long.compare(n1, n2) * reverse);
        }
    }

}
