/*
 * Gives an involved-people preference a button that opens InvolvedPeopleFieldListDialog on the
 * shared fieldsRaw buffer. It then refreshes the summary label from that buffer using the base
 * class's song-field formatting.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the editing of a list of involved people fields
 */
public class InvolvedPeopleMultiFieldSelect  extends MultiFieldSelect
{
    public InvolvedPeopleMultiFieldSelect(SizeConstrainedDialog  sfsd, UserOption userOption, String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

    /**
     * Overridden because the base constructor attaches the listener returned here.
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
         * Edit the list of fields
         */
        public void actionPerformed(ActionEvent ae)
        {
            //Edit the field
            EditFieldListDialog editMask = new InvolvedPeopleFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(), userOption.getTooltipMsg());
            // The label is refreshed after setVisible returns, from whatever the buffer then
            // holds.
            editMask.setVisible(true);

            //Update the display
            setFieldsDisplay();
        }
    }
}
