/*
 * Dialog for choosing artist artwork fields, which fills its two lists for EditFieldListDialog:
 * the current list from the preference text held in fieldValues and the available list from the
 * ArtistArtworkField constants.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

public class ArtistArtworkFieldListDialog extends EditFieldListDialog
{
    /**
     * Construct the EditField dialog
     *
     * @param owner       Owner of the dialog
     * @param fieldValues the current list of fields values to be edited
     */
    public ArtistArtworkFieldListDialog(JDialog owner, StringBuilder fieldValues, String title, String description)
    {
        super(owner, fieldValues,title,description,true);
    }

    /**
     * Create the Current Fields and Available Fields Lists
     */
    @Override
    protected void setupLists()
    {

        // Current entries are shown in the order the preference conversion returns them, and the
        // same list is checked when building the available list.
        List<ArtistArtworkField> selectedFields = ArtistArtworkField.convertUserPreferenceToList(fieldValues.toString());
        DefaultListModel<ArtistArtworkField> currentFieldsModel = new DefaultListModel<>();
        for (ArtistArtworkField artistArtworkField : selectedFields)
        {
            currentFieldsModel.addElement(artistArtworkField);
        }
        currentFieldsList = new JList<>(currentFieldsModel);

        DefaultListModel<ArtistArtworkField> availableFieldsModel = new DefaultListModel<>();
        for (ArtistArtworkField artistArtworkField : ArtistArtworkField.values())
        {
            // Example: if the preference selects two constants, the available list holds all the
            // other constants, in their declaration order.
            if (!selectedFields.contains(artistArtworkField))
            {
                availableFieldsModel.addElement(artistArtworkField);
            }
        }
        availableFieldsList = new JList<>(availableFieldsModel);
    }

}
