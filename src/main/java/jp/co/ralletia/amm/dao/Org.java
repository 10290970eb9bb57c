/*
 * Holds one organization record, with getters and setters plus display helpers for status, kind,
 * postal number, entry date and usage period. Kind labels and limit choices are read from resource
 * entries ("orgkinds", "limitnums") on every call, and nothing is cached. The usage period bounds
 * and the member limit use null or -1 to mean "not set", and the availability check, the period
 * display and isLimitnum指定なし all follow that rule. EntryDateComparator sorts lists of these
 * records by entry date.
 */
package jp.co.ralletia.amm.dao;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ralletia.amm.common.AppLogger;
import jp.co.ralletia.amm.common.AppUtils;
import jp.co.ralletia.amm.common.ChoiceElement;
import jp.co.ralletia.amm.common.ResourceReader;

import org.apache.commons.lang.StringUtils;

public class Org extends AppDto implements Serializable {
	
	/**
	 * Orders records by entry date, treating a null Org or a null entrydate as 0, so in ascending
	 * order such records come before any positive timestamp. With desc true the result is negated:
	 * for entry dates 5 and null, compare returns 1 ascending and -1 descending.
	 */
	public static class EntryDateComparator implements Comparator<Org> {
		private boolean desc = false;
		public EntryDateComparator(boolean desc) {
			this.desc = desc;
		}
		public int compare(Org o1, Org o2) {
			int reverse = 1;
			if(desc) {
				reverse = -1;
			}
			
			Long n1 = 0L; 
			Long n2 = 0L;
			if(o1 != null && o1.getEntrydate() != null){
				n1 = o1.getEntrydate();
			}
			if(o2 != null && o2.getEntrydate() != null){
				n2 = o2.getEntrydate();
			}
			// Long.compare only returns -1, 0 or 1, so multiplying by -1 cannot overflow.
			return Long.compare(n1, n2) * reverse;
		}
	}
	
	/**
	 * Instance field, so each Org carries its own formatter; it is used only by getEntrydate_Disp.
	 */
	final DateFormat DF_YYYYMMDDHHMM = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/** 属性  kind : 組織種別 個人 */
	public static final int KIND_PERSONAL = 9;
	public static final String KIND_PERSONAL_STR = "9";

	/** 属性  kind : 組織種別 運営組織 */
	public static final int KIND_運営管理 = 999;

	/**
	 * フロントから送信される属性 limitnum未指定時のvalue 
	 */
	public static final int LIMITNUM_未指定 = -1;
	
	private static final long serialVersionUID = 1L;

	private Integer orgid;
	private Integer kind;
	private String name;
	private String adminname;
	private String adminnamekana;
	private String postnum;
	private String address;
	private String telnum;
	private String mail;
	/**
	 * Integer dates in the same form as AppUtils.createNowShort(); null or -1 means that side of
	 * the period is open.
	 */
	private Integer fromdate;
	private Integer todate;
	private Integer limitnum;
	private Long entrydate;
	private Long approvaldate;
	private Long rejectdate;
	private String note;
	private Long joindate;
	private Integer status;

	/** 属性  ステータス 未処理 */
	public static final int STATUS_未処理 = 0;
	
	/** 属性  ステータス 承認済み */
	public static final int STATUS_承認済み = 1;

	/** 属性  ステータス 拒否済み */
	public static final int STATUS_拒否済み = 2;
	
	/** 属性  ステータス 本登録済み */
	public static final int STATUS_本登録済み = 3;
	
	/**
	 * Builds a new map on each call, keyed by the STATUS_ codes as strings; TreeMap keeps "0" to
	 * "3" in numeric order here because they are single digits.
	 */
	public static Map<String, String> getStatusMap() {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("0","未処理");
		map.put("1","承認済み");
		map.put("2","拒否済み");
		map.put("3","本登録済み");
		return map;
	}
	
	/**
	 * Returns null for a null status; an unknown code falls through to its number as text, e.g. 7
	 * gives "7".
	 */
	public String getStatus_Disp() {
		if(this.status == null ) {return null;}
		switch (this.status) {
		case STATUS_未処理:
			return "未処理";
		case STATUS_承認済み:
			return "承認済み";
		case STATUS_拒否済み:
			return "拒否済み";
		case STATUS_本登録済み:
			return "本登録済み";
		}
		return String.valueOf(this.status);
	}
	
	public String getKind_Disp() {
		// getKind() is an Integer, so a null kind becomes the key "null" and the lookup normally
		// returns null.
		String key = String.valueOf(this.getKind());
		return getOrgkindMap().get(key);
	}
	
	/**
	 * 個人代表組織か
	 */
	public boolean isPersonalOrg() {
		if(this.kind != null && this.kind == KIND_PERSONAL) {
			return true;
		}else {
			return false;
		}
	}
	

	public String getPostnum_Disp() {
		String tmp = this.getPostnum();
		// Inserts a hyphen after the third character only when the value is longer than 4
		// characters: "1234567" becomes "123-4567", while "1234" is returned unchanged.
		if( tmp != null && tmp.length() > 4) {
			StringBuilder sb = new StringBuilder(tmp);
			sb.insert(3, "-");
			tmp = sb.toString();
		}
		return tmp;
	}
	
	/**
	 * 優先表示名取得
	 * 個人代表組織の場合は adminname(代表者の名前)
	 * 運営組織/それ以外の組織　: 組織名
	 */
	public String getNameOrAdminname() {
		String name = null;
		if(isPersonalOrg()) {
			name = this.getAdminname();
		}else {
			name = this.getName();
		}
		
		// Caps the name at 100 characters, with the abbreviation marker counted inside that limit;
		// a null name stays null.
		return StringUtils.abbreviate(name,100);
	}
	
	/**
	 * Parses a comma-separated list of "key.value" pairs, trimming each pair. An entry without a
	 * dot maps to an empty label, only the first two dot-separated parts are used ("1.a.b" gives
	 * key "1", value "a"), and a repeated key keeps the later value.
	 */
	public static TreeMap<String, String> getOrgkindMap() {
		String orgkinds = ResourceReader.getStringQuick("orgkinds");
		String[] orgkindArray = orgkinds.split(",");
		
		TreeMap<String, String> map = new TreeMap<String, String>();
		for(String kind: orgkindArray){
			String key = null;
			String value = null;
			kind = kind.trim();
			int index = kind.indexOf(".");
			if(index != -1){
				key = kind.split("\\.")[0];
				value = kind.split("\\.")[1];
			}else{
				key = kind;
				value = "";
			}
			map.put(key, value);
		}
		return map;
	}
	
    public String getEntrydate_Disp(){
        String entrydate = "";
        try {
            // If toDate returns null the result stays empty; any exception is logged and the raw
            // number is shown instead.
            Date d = AppUtils.toDate(this.getEntrydate());
            if(d != null) {
                entrydate = DF_YYYYMMDDHHMM.format(d);
            }
        }catch(Exception e) {
            AppLogger.error(e);
            if(this.getEntrydate() != null) {entrydate = String.valueOf(this.getEntrydate());}
        }
        return entrydate;
    }
	
	/**
	 * Always starts with -1 ("指定なし") and then adds each parsable "limitnums" entry, logging and
	 * skipping the rest. The caller's current value is added if it is missing, so a saved limit
	 * still appears after it is removed from configuration. For "10, 5,x" and "7", the result is
	 * -1, 5, 7, 10, labelled 指定なし, 5人, 7人, 10人.
	 */
	public static List<ChoiceElement> createLimitChoices(String limitnumValue){
		List<Integer> limitnumList = new ArrayList<Integer>();
		limitnumList.add(LIMITNUM_未指定);
		String str = ResourceReader.getStringQuick("limitnums");
		String[] array = str.split(",");
		for(int i = 0; i < array.length; i ++){
			try{
				int num = Integer.parseInt(array[i].trim());
				limitnumList.add(num);
			}catch(NumberFormatException e){
				AppLogger.info("設定値 limitnums に数値に変換できない値があります。", e);
			}
		}
		//モデルに設定されている選択値をリストに追加する
		String existValue = String.valueOf(limitnumValue);
		if(!StringUtils.isEmpty(existValue)){
			try{
				int iExistValue = Integer.parseInt(existValue);
				// Only the caller's value is checked for duplicates; a number repeated in the
				// configuration produces repeated choices.
				if(!limitnumList.contains(iExistValue)){
					limitnumList.add(iExistValue);
				}
			}catch(NumberFormatException e){
				
			}
		}

		// Sorting puts -1 ahead of every non-negative configured value.
		Collections.sort(limitnumList);

		List<ChoiceElement> choiceLimitnum = new ArrayList<ChoiceElement>(); 
		for(Integer num: limitnumList){
			String label;
			if(num == LIMITNUM_未指定){
				label = "指定なし";
			}else{
				label = num + "人";
			}
			choiceLimitnum.add(new ChoiceElement(String.valueOf(num), label));
		}
		return choiceLimitnum;
	}
	
	public boolean is利用可能期間内() {
		return betweenNow(this.fromdate, this.todate);
	}
	/**
	 * Both bounds are inclusive. A null or -1 bound becomes the Integer extreme, so from 20150101
	 * with to -1 is true for any now of at least 20150101.
	 */
	private static boolean betweenNow(Integer from, Integer to ) {
		
		if(from == null || from == -1){ from = Integer.MIN_VALUE; }
		if(to == null || to == -1){ to = Integer.MAX_VALUE; }
		Integer now = AppUtils.createNowShort();
		if(from <= now && now <= to) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 表示用 期間  from～to (未指定の側は空欄、両方未指定の場合は空文字)
	 */
	public String getFromTodate_Disp() {
		
		// Whatever toStrYyyyMMdd returns for a null or -1 bound is replaced with "", so an open
		// side is shown blank.
		String fromdate = AppUtils.toStrYyyyMMdd(this.getFromdate());
		if(is利用期間未指定(this.getFromdate())) {fromdate = "";}
		String todate = AppUtils.toStrYyyyMMdd(this.getTodate());
		if(is利用期間未指定(this.getTodate())) {todate = "";}

		String fromtodateStr = null;
		if(StringUtils.isEmpty(fromdate) && StringUtils.isEmpty(todate)) {
			
			fromtodateStr = "";
		}else if(!StringUtils.isEmpty(fromdate) && StringUtils.isEmpty(todate)) {
			fromtodateStr = fromdate + "～";
		}else if(StringUtils.isEmpty(fromdate) && !StringUtils.isEmpty(todate)) {
			fromtodateStr = "～" + todate;
		}else {
			fromtodateStr = fromdate + "～" + todate;
		}
		
		if("～".equals(fromtodateStr)) {
			return "";
		}else {
			return fromtodateStr;
		}
	}
	
	/** from または to が未指定(null または -1)か */
	private boolean is利用期間未指定(Integer fromOrTo) {
		if(fromOrTo == null ) {
			return true;
		} else if(-1 == fromOrTo) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Treats both null and -1 as "no limit", matching the -1 choice that createLimitChoices
	 * offers.
	 */
	public boolean isLimitnum指定なし() {
		if(this.limitnum == null || LIMITNUM_未指定 == this.limitnum) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * Prints the period display for five states: nothing set, from -1, both -1, from set, and both
	 * set; the first three print empty lines.
	 */
	public static void main(String[] args) {
		Org org = new Org();
		System.out.println(org.getFromTodate_Disp());
		org.setFromdate(-1);
		System.out.println(org.getFromTodate_Disp());
		org.setTodate(-1);
		System.out.println(org.getFromTodate_Disp());
		org.setFromdate(20150101);
		System.out.println(org.getFromTodate_Disp());
		org.setTodate(20151212);
		System.out.println(org.getFromTodate_Disp());
	}
	

	//getter & setter
	public Integer getOrgid() {
		return orgid;
	}
	public void setOrgid(Integer orgid) {
		this.orgid = orgid;
	}
	public Integer getKind() {
		return kind;
	}
	public void setKind(Integer kind) {
		this.kind = kind;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAdminname() {
		return adminname;
	}
	public void setAdminname(String adminname) {
		this.adminname = adminname;
	}
	public String getAdminnamekana() {
		return adminnamekana;
	}
	public void setAdminnamekana(String adminnamekana) {
		this.adminnamekana = adminnamekana;
	}
	public String getPostnum() {
		return postnum;
	}
	public void setPostnum(String postnum) {
		this.postnum = postnum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelnum() {
		return telnum;
	}
	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public Integer getFromdate() {
		return fromdate;
	}
	public void setFromdate(Integer fromdate) {
		this.fromdate = fromdate;
	}
	public Integer getTodate() {
		return todate;
	}
	public void setTodate(Integer todate) {
		this.todate = todate;
	}
	public Long getEntrydate() {
		return entrydate;
	}
	public void setEntrydate(Long entrydate) {
		this.entrydate = entrydate;
	}
	public Long getApprovaldate() {
		return approvaldate;
	}
	public void setApprovaldate(Long approvaldate) {
		this.approvaldate = approvaldate;
	}
	public Long getRejectdate() {
		return rejectdate;
	}
	public void setRejectdate(Long rejectdate) {
		this.rejectdate = rejectdate;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Long getJoindate() {
		return joindate;
	}
	public void setJoindate(Long joindate) {
		this.joindate = joindate;
	}
	public Integer getLimitnum() {
		return limitnum;
	}
	public void setLimitnum(Integer limitnum) {
		this.limitnum = limitnum;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
