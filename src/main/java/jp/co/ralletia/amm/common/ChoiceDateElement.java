/*
 * Builds year, month and day drop-down choices for Wicket forms and the models that preselect them
 * from a yyyyMMdd string. The createChoice methods produce element lists whose first entry is an
 * unselected sentinel. The createModel methods cut the matching part out of the date and select
 * the element with that id. 日付取得 joins the three selected ids back into a single yyyyMMdd string.
 */
package jp.co.ralletia.amm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.model.Model;

public class ChoiceDateElement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The code-like value compared by select and concatenated by 日付取得, such as "2024" or "03".
     */
    private String id;
    /**
     * The label shown to the user, such as "2024年" or "3月".
     */
    private String name;
    
    public ChoiceDateElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class DropDownChoiceDate extends DropDownChoice<ChoiceDateElement> {
        public DropDownChoiceDate(String id, Model<ChoiceDateElement> modeldate, List<ChoiceDateElement> listdate) {
            super(id, modeldate, listdate, new MyRenderer());
        }
    }

    /**
     * Reads the display label from the name property and the option value from the id property.
     */
    private static class MyRenderer extends ChoiceRenderer<ChoiceDateElement> {
        public MyRenderer() {
            super("name", "id");
        }
    }

    /** 日付取得 */
    public static String 日付取得(Model<ChoiceDateElement> y, Model<ChoiceDateElement> m, Model<ChoiceDateElement> d) {
        // Every model must hold an element, or getObject returns null and this call throws. For
        // example, "2024" + "03" + "05" gives "20240305", and nothing chosen gives "00000000".
        return y.getObject().getId() + m.getObject().getId() + d.getObject().getId();
    }
    
    /**
     * 年のChoiceを作成。<br>
     * 選択範囲は現在年を含む6年
     */
    public static List<ChoiceDateElement> createChoiceY(String fromdateValue, String todateValue) {
        List<ChoiceDateElement> choice = new ArrayList<ChoiceDateElement>();
        // The sentinel id "0000" is also what getYYYY returns for a missing date, so an empty date
        // preselects this entry.
        choice.add(new ChoiceDateElement("0000", "未指定"));
        Integer iNowYYYY = Calendar.getInstance().get(Calendar.YEAR);   // 現在年取得
        List<Integer> list = new ArrayList<Integer>();
        // Covers the current year and the next five; if the current year is 2024, the list holds
        // 2024 to 2029.
        for (int i = 0; i < 6; i++) {
            Integer yyyy = iNowYYYY + i;
            list.add(yyyy);
        }
        // An input that is not 8 characters long yields "0000", which parses to 0 and is skipped
        // below. An 8-character input with non-digits in its first four places throws
        // NumberFormatException.
        Integer iFromYYYY = Integer.parseInt(getYYYY(fromdateValue));
        Integer iToYYYY = Integer.parseInt(getYYYY(todateValue));
        // Years from the given dates are added even if they fall outside the six-year range, so an
        // existing date stays selectable. For example, "20190401" adds 2019.
        if(iFromYYYY != 0 && !list.contains(iFromYYYY)) {
            list.add(iFromYYYY);
        }
        if(iToYYYY != 0 && !list.contains(iToYYYY)) {
            list.add(iToYYYY);
        }
        // Sorting places any added years in order, giving 2019, 2024, …, 2029 in the example
        // above. The sentinel is added before this loop, so it stays first.
        Collections.sort(list);
        for (Integer yyyy : list) {
            choice.add(new ChoiceDateElement(String.valueOf(yyyy), yyyy + "年"));
        }
        return choice;
    }

    /**
     * 月のChoiceを作成。
     */
    public static List<ChoiceDateElement> createChoiceM() {
        List<ChoiceDateElement> choice = new ArrayList<ChoiceDateElement>();
        choice.add(new ChoiceDateElement("00", "--"));
        for (int i = 1; i <= 12; i++) {
            // Zero padding makes the ids ("01" to "12") match the two-digit slice returned by
            // getMM, while the labels stay unpadded ("3月").
            String str = StringUtils.leftPad(String.valueOf(i), 2, '0');
            choice.add(new ChoiceDateElement(str, String.valueOf(i) + "月"));
        }
        return choice;
    }

    /**
     * 日のChoiceを作成。<br>
     */
    public static List<ChoiceDateElement> createChoiceD() {
        List<ChoiceDateElement> choice = new ArrayList<ChoiceDateElement>();
        choice.add(new ChoiceDateElement("00", "--"));
        // Offers days 1 to 31 whatever the month, so the list alone does not reject a date such as
        // the 31st of February.
        for (int i = 1; i <= 31; i++) {
            String str = StringUtils.leftPad(String.valueOf(i), 2, '0');
            choice.add(new ChoiceDateElement(str, String.valueOf(i) + "日"));
        }
        return choice;
    }
    
    /**
     * 年のModelを作成。<br>
     * 指定した日付がリストの中に存在する場合は、選択状態にする
     */
    public static Model<ChoiceDateElement> createModelY(List<ChoiceDateElement> choiceY, String targetDate) {
        Model<ChoiceDateElement> model = new Model<ChoiceDateElement>();
        // If no element id equals the extracted year, the model stays empty.
        select(choiceY, getYYYY(targetDate), model);
        return model;
    }

    /**
     * 月のModelを作成。<br>
     */
    public static Model<ChoiceDateElement> createModelM(List<ChoiceDateElement> choice, String targetDate) {
        Model<ChoiceDateElement> model = new Model<ChoiceDateElement>();
        select(choice, getMM(targetDate), model);
        return model;
    }

    /**
     * 日のModelを作成。<br>
     */
    public static Model<ChoiceDateElement> createModelD(List<ChoiceDateElement> choice, String targetDate) {
        Model<ChoiceDateElement> model = new Model<ChoiceDateElement>();
        select(choice, getDD(targetDate), model);
        return model;
    }
    
    private static void select(List<ChoiceDateElement> choice, String target,
            Model<ChoiceDateElement> model) {
        // The loop does not stop at a match, so the last matching element wins.
        for(ChoiceDateElement c : choice) {
            if (c.getId().equals(target)) {
                model.setObject(c);
            }
        }
    }

    private static String getYYYY(String yyyyMMdd) {
        String str;
        // Only an exact 8-character string is split: "20240305" gives "2024", while null or
        // "2024035" gives the sentinel.
        if (yyyyMMdd != null && yyyyMMdd.length() == 8) {
            str = yyyyMMdd.substring(0, 4);
        } else {
            str = "0000";
        }
        return str;
    }

    private static String getMM(String yyyyMMdd) {
        String str;
        if (yyyyMMdd != null && yyyyMMdd.length() == 8) {
            str = yyyyMMdd.substring(4, 6);
        } else {
            // "00" matches the "--" sentinel in the month choices.
            str = "00";
        }
        return str;
    }

    private static String getDD(String yyyyMMdd) {
        String str;
        if (yyyyMMdd != null && yyyyMMdd.length() == 8) {
            str = yyyyMMdd.substring(6, 8);
        } else {
            // "00" matches the "--" sentinel in the day choices.
            str = "00";
        }
        return str;
    }
}
