/*
 * Field-list dialog whose available choices are limited to the fields in SongFieldName's
 * multi-value set.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.util.List;

import javax.swing.JDialog;

public class FieldAsMultiValueListDialog extends EditFieldListDialog
{

    public FieldAsMultiValueListDialog(JDialog owner, StringBuilder fieldValues, String title, String description)
    {
        super(owner, fieldValues,title,description,true);
    }

    /**
     * Adds to availableFields each multi-value field not already in selectedFields, in the set's
     * iteration order; selectedFields is only read.
     */
    @Override
    protected void loadAvailableFields(List<SongFieldName> availableFields, List<SongFieldName> selectedFields)
    {
        for (SongFieldName s : SongFieldName.getFieldAsMultiValueSet())
        {
            if (!selectedFields.contains(s))
            {
                availableFields.add(s);
            }
        }
    }
}
