package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.util.List;

import javax.swing.JDialog;

/**
 * The dialog to add and remove involved people fields from a list of fields.
 */
public class InvolvedPeopleFieldListDialog extends EditFieldListDialog
{
    public InvolvedPeopleFieldListDialog(JDialog owner, StringBuilder fieldValues,String title,String description)
    {
        super(owner,fieldValues,title,description,true);
    }

    /**
     * Load the list of available fields
     */
    protected void loadAvailableFields(List<SongFieldName> availableFields, List<SongFieldName> selectedFields)
    {
        // Only involved-people fields are offered, and any already selected are left out, so no
        // field appears in both lists.
        for(SongFieldName s:SongFieldName.getInvolvedPeopleSet())
        {
            if(!selectedFields.contains(s))
            {
                availableFields.add(s);
            }
        }
    }
}
