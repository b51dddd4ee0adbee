/*
 * Lets the user pick which artist artwork fields are used, with two lists that split every field
 * between selected and available. setupLists fills the selected list from the stored preference
 * text and puts each remaining field in the available list. The add and remove listeners move the
 * highlighted entries from one list to the other, then re-sort the list that received them.
 * saveListToString turns the selected list back into text of field names.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.analyser.ArtistArtworkField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

/**
 * Display list allowing user to maintain the selected artist artwork fields
 */
public class ArtistArtworkFieldListDialog extends EditFieldListDialog
{
    public ArtistArtworkFieldListDialog(JDialog owner,
                                        StringBuilder fieldValues,
                                        String title,
                                        String description)
    {
        super(owner, fieldValues, title, description, true);
    }

    /**
     * Builds both lists fresh. A field absent from the parsed preference goes to the available
     * list, so no field shows in both lists.
     */
    protected void setupLists()
    {
        List<ArtistArtworkField> selectedFields = ArtistArtworkField.convertUserPreferenceToList(fieldValues.toString());
        DefaultListModel<ArtistArtworkField> currentFieldsModel = new DefaultListModel<ArtistArtworkField>();
        for (ArtistArtworkField artistArtworkField : selectedFields)
        {
            currentFieldsModel.addElement(artistArtworkField);
        }
        currentFieldsList = new JList<ArtistArtworkField>(currentFieldsModel);
        DefaultListModel<ArtistArtworkField> availableFieldsModel = new DefaultListModel<ArtistArtworkField>();
        for (ArtistArtworkField artistArtworkField : ArtistArtworkField.values())
        {
            // Keeps the available list to the fields not already selected, in enum declaration
            // order.
            if (selectedFields.contains(artistArtworkField) == false)
            {
                availableFieldsModel.addElement(artistArtworkField);
            }
        }
        availableFieldsList = new JList<ArtistArtworkField>(availableFieldsModel);
    }

    protected ActionListener getAddButtonListener()
    {
        return new ArtistArtworkFieldListDialog.AddButtonListener();
    }

    protected ActionListener getRemoveButtonListener()
    {
        return new ArtistArtworkFieldListDialog.RemoveButtonListener();
    }

    /**
     * Moves the fields highlighted in the available list into the selected list.
     */
    final class AddButtonListener implements ActionListener
    {
        @SuppressWarnings("unchecked")
        public final void actionPerformed(final ActionEvent e)
        {
            DefaultListModel currentModel = null;
            List<ArtistArtworkField> values = availableFieldsList.getSelectedValuesList();
            for(ArtistArtworkField next:values)
            {
                ((DefaultListModel) availableFieldsList.getModel()).removeElement(next);
                currentModel = (DefaultListModel) currentFieldsList.getModel();
                currentModel.addElement(next);
            }
            // currentModel is set only inside the loop, so with nothing highlighted it stays null;
            // this check skips the sort in that case.
            if (values.size() > 0)
            {
                Object[] unorderedList = currentModel.toArray();
                // Enum constants sort by declaration order, so after an add the selected list
                // follows that order and not the order the user added fields in.
                Arrays.sort(unorderedList);
                currentModel.clear();
                for (Object next : unorderedList)
                {
                    currentModel.addElement(next);
                }
            }
        }
    }

    /**
     * Mirrors the add listener, moving highlighted selected fields back to the available list and
     * re-sorting it by declaration order.
     */
    final class RemoveButtonListener implements ActionListener
    {
        @SuppressWarnings("unchecked")
        public final void actionPerformed(final ActionEvent e)
        {
            DefaultListModel availableModel = null;
            List<ArtistArtworkField> values = currentFieldsList.getSelectedValuesList();
            for(ArtistArtworkField next:values)
            {
                ((DefaultListModel) currentFieldsList.getModel()).removeElement(next);
                availableModel = (DefaultListModel) availableFieldsList.getModel();
                availableModel.addElement(next);
            }
            if(values.size() > 0)
            {
                Object[] unorderedList = availableModel.toArray();
                Arrays.sort(unorderedList);
                availableModel.clear();
                for(Object next:unorderedList)
                {
                    availableModel.addElement(next);
                }
            }
        }
    }

    /**
     * Reads the selected list top to bottom, so the saved order is the order shown.
     */
    public String saveListToString()
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<currentFieldsList.getModel().getSize();i++)
        {
            ArtistArtworkField aaf = (ArtistArtworkField) currentFieldsList.getModel().getElementAt(i);
            // Every name gets a trailing comma, including the last: two fields A and B give
            // "A,B,", and an empty list gives "".
            sb.append(aaf.name()+",");
        }
        return sb.toString();
    }
}
