/*
 * Connects a relation-attribute preference to its panel row. The button opens
 * IncludeRelationAttrFieldListDialog on the shared fieldsRaw buffer. Afterwards the summary label
 * is rebuilt from that buffer with ArtistRelationAttr formatting in place of the song-field
 * formatting.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the editing of the artist relation attributes to include
 */
public class IncludeRelationAttrMultiFieldSelect  extends MultiFieldSelect
{
    public IncludeRelationAttrMultiFieldSelect(SizeConstrainedDialog  sfsd, UserOption userOption, String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

    /**
     * The base constructor attaches whatever this returns, so this listener replaces the generic
     * one.
     */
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
         * Edit the list of relation attributes
         */
        public void actionPerformed(ActionEvent ae)
        {
            //Edit the field
            EditFieldListDialog editMask = new IncludeRelationAttrFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(), userOption.getTooltipMsg());
            editMask.setVisible(true);

            //Update the display
            setFieldsDisplay();
        }
    }

    /**
     * Set the fields in the UI
     */
    @Override
    public void setFieldsDisplay()
    {
        // The base constructor, reset and restoreFactoryDefault also call setFieldsDisplay, so
        // this formatting applies there too.
        fieldsDisplay.setText(ArtistRelationAttr.convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(getFieldsRaw().toString()));
    }
}
