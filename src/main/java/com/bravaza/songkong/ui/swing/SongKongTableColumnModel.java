/*
 * Column model with a narrow "#" column at model index 0, followed by one column for each field at
 * model indexes 1 onward, in the set's iteration order.
 */
package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.text.SongFieldName;

import java.util.Set;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class SongKongTableColumnModel extends DefaultTableColumnModel {


    public SongKongTableColumnModel(Set<SongFieldName> fields) {
        TableColumn newColumn = new TableColumn(0);
        addColumn(newColumn);
        newColumn.setHeaderValue("#");
        newColumn.setPreferredWidth(15);
        newColumn.setMaxWidth(15);

        int i = 1;
        for (SongFieldName next : fields) {
            newColumn = new TableColumn(i);
            newColumn.setHeaderValue(next.getName());
            // The preferred width is the field's width times 6; for example, a width of 20 gives
            // 120 pixels. Only the "#" column gets a maximum width.
            newColumn.setPreferredWidth(next.getFieldWidth().getFieldWidth() * 6);
            addColumn(newColumn);
            i++;
        }
    }
}
