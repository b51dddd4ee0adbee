package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button and display label for an AllArtworkField preference whose raw value is kept in fieldsRaw.
 */
public class AllArtworkMultiFieldSelect extends MultiFieldSelect
{
     /**
     * Creates a button that when pressed allows the user to edit the selected artwork fields
     *
     * @param sfsd        parent for the dialog boxes
     * @param userOption    fields to be edited
     * @param buttonLabel name of the button
     */
    public AllArtworkMultiFieldSelect(SizeConstrainedDialog sfsd,UserOption userOption,String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

    @Override
    public ActionListener getButtonListener()
    {
        return new DeleteArtworkButtonListener();
    }

    class DeleteArtworkButtonListener implements ActionListener
    {
        public DeleteArtworkButtonListener()
        {
        }

        /**
         * The label is refreshed from fieldsRaw once setVisible returns, whether or not the user
         * changed anything.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // get the fields using a dialog box and display the fields in the label
            EditFieldListDialog editMask = new AllArtworkFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(),userOption.getTooltipMsg());
            editMask.setVisible(true);
            setFieldsDisplay();
        }
    }

    @Override
    public void setFieldsDisplay()
    {
        // The stored text is converted to the comma-separated form used by the Java preferences
        // panels before display.
        String result =AllArtworkField.convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(getFieldsRaw().toString());
        fieldsDisplay.setText(result);
    }

}
