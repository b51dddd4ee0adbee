package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the selection of a list of fields which can be saved as multiple values
 */
public class SaveAsMultipleValuesSelect extends MultiFieldSelect
{
    public SaveAsMultipleValuesSelect(SizeConstrainedDialog  sfsd, UserOption userOption,String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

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
            EditFieldListDialog editMask = new FieldAsMultiValueListDialog(sfsd, fieldsRaw,userOption.getLabelMsg(),userOption.getTooltipMsg());
            editMask.setVisible(true);

            //Update the display
            setFieldsDisplay();
        }
    }
}
