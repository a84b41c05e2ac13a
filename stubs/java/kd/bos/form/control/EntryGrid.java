// 金蝶平台替身（stubs/）：分录表格控件，记住选中的行
package kd.bos.form.control;

import kd.bos.form.FormView;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int... rows) {
        selectRows = rows == null ? new int[0] : rows.clone();
    }
}
