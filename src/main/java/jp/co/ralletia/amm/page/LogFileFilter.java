/*
 * Accepts only file names that start with AMMLog and end in .log, selecting the log files.
 */
package jp.co.ralletia.amm.page;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter
        implements FilenameFilter {
	public boolean accept(File file, String name) {

        if(name.startsWith("AMMLog") && name.endsWith(".log")){

            return true;

        }else{

            return false;

        }

    }
}
