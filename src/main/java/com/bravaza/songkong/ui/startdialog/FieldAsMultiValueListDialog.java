package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.text.SongFieldName;

import java.util.List;

import javax.swing.JDialog;

/**
 * Edit which Fields will have their values consolidated into a single field out of the available fields
 *
 * @see SongFieldName#getFieldAsMultiValueSet()
 */
public class FieldAsMultiValueListDialog extends  EditFieldListDialog
{
    /**
     * Wraps the generic field-list editor, supplying only the multi-value capable fields as
     * choices.
     */
    public FieldAsMultiValueListDialog(JDialog owner,StringBuilder selectedItems,String title,String description)
    {
        super(owner,selectedItems,title,description,true);
    }

    /**
     * Offer every multi-value capable field that is not already selected
     */
    @Override
    protected void loadAvailableFields(List<SongFieldName> availableItems,List<SongFieldName> selectedItems)
    {
        for(SongFieldName s : SongFieldName.getFieldAsMultiValueSet())
        {
            // A field already chosen is left out of the available list, so it never shows on both
            // sides.
            if(!selectedItems.contains(s))
            {
                availableItems.add(s);
            }
        }
    }

}
