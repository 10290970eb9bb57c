/*
 * An id and label pair for Wicket dropdowns. The nested Renderer shows the name and submits the
 * id, and setDropDownList picks the element whose id matches.
 */
package jp.co.ralletia.amm.common;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.Model;

/**
 * ドロップダウンの選択肢。id " " は未選択。
 */
public class ChoiceElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public ChoiceElement(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** リストの中で id が一致する要素を選択状態にする */
    public static void setDropDownList(Model<ChoiceElement> model, List<ChoiceElement> list, String id) {
        for (ChoiceElement e : list) {
            // The first match wins. With no match the model keeps its old value, and a null
            // element id throws.
            if (e.getId().equals(id)) {
                model.setObject(e);
                return;
            }
        }
    }

    public static class Renderer extends ChoiceRenderer<ChoiceElement> {
        private static final long serialVersionUID = 1L;

        public Renderer() {
            // "name" is the display property and "id" the submitted value, both read through the
            // getters.
            super("name", "id");
        }
    }
}
