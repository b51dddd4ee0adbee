package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button and display label for an ArtistArtworkField preference whose raw value is kept in
 * fieldsRaw.
 */
public class ArtistArtworkMultiFieldSelect extends MultiFieldSelect
{
     /**
     * Creates a button that when pressed allows the user to edit the selected artist artwork fields
     *
     * @param sfsd        parent for the dialog boxes
     * @param userOption    fields to be edited
     * @param buttonLabel name of the button
     */
    public ArtistArtworkMultiFieldSelect(SizeConstrainedDialog sfsd,UserOption userOption,String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

    @Override
    public ActionListener getButtonListener()
    {
        return new ButtonListener();
    }

    class ButtonListener implements ActionListener
    {
        public ButtonListener()
        {
        }

        /**
         * The label is refreshed once setVisible returns, whether or not the dialog changed
         * fieldsRaw.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // get the fields using a dialog box and display the fields in the label
            EditFieldListDialog editMask = new ArtistArtworkFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(),userOption.getTooltipMsg());
            editMask.setVisible(true);
            setFieldsDisplay();
        }
    }

    @Override
    public void setFieldsDisplay()
    {
        // Shown as comma-separated text wrapped in HTML, so the label can break it over several
        // lines.
        fieldsDisplay.setText(ArtistArtworkField.convertUserPreferenceToCommaSeperatedWrappedHtml(getFieldsRaw().toString()));
    }

}
