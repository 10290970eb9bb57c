/*
 * Orders files by last-modified time in reverse, so sorting puts the newest file first.
 */
package jp.co.ralletia.amm.page;

import java.io.File;
import java.util.Comparator;

class NewestFirstComparator
        implements Comparator<File>{
	   
	    public int compare(File o1, File o2) {

	    
	        return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified())
	                 * -1;

	    }

	}
