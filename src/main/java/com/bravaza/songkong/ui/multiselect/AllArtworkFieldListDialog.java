/*
 * Dialog for choosing artwork fields: it fills the current list from the stored preference text
 * and the available list with every AllArtworkField constant not already chosen, leaving the rest
 * of the editing to EditFieldListDialog.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

public class AllArtworkFieldListDialog extends EditFieldListDialog
{
    /**
     * Construct the EditField dialog
     *
     * @param owner       Owner of the dialog
     * @param fieldValues the current list of fields values to be edited
     */
    public AllArtworkFieldListDialog(JDialog owner, StringBuilder fieldValues, String title, String description)
    {
        super(owner, fieldValues,title,description,true);
    }

    /**
     * Create the Current Fields and Available Fields Lists
     */
    @Override
    protected void setupLists()
    {

        // Parsed from fieldValues, the builder passed to the constructor, so the current list
        // follows the order of the stored preference.
        List<AllArtworkField> selectedFields = AllArtworkField.convertUserPreferenceToList(fieldValues.toString());
        DefaultListModel<AllArtworkField> currentFieldsModel = new DefaultListModel<>();
        for (AllArtworkField allArtworkField : selectedFields)
        {
            currentFieldsModel.addElement(allArtworkField);
        }
        currentFieldsList = new JList<>(currentFieldsModel);

        DefaultListModel<AllArtworkField> availableFieldsModel = new DefaultListModel<>();
        // Available entries keep enum declaration order; a constant already in selectedFields is
        // left out, so no field shows in both lists.
        for (AllArtworkField artworkField : AllArtworkField.values())
        {
            if (!selectedFields.contains(artworkField))
            {
                availableFieldsModel.addElement(artworkField);
            }
        }
        availableFieldsList = new JList<>(availableFieldsModel);
    }

}
