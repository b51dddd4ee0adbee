package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.FreeTextListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button and display label for a free-text list preference stored as comma-separated values.
 */
public class FreeTextMultiSelect extends MultiFieldSelect
{
     /**
     * Creates a button that when pressed allows the user to edit the free text
     *
     * @param sfsd        parent for the dialog boxes
     * @param userOption    fields to be edited
     * @param buttonLabel name of the button
     */
    public FreeTextMultiSelect(SizeConstrainedDialog sfsd,UserOption userOption,String buttonLabel)
    {
        super(sfsd,userOption,buttonLabel,false);
    }

    class FreeTextButtonListener extends FieldsButtonListener
    {
        public FreeTextButtonListener()
        {
            super();
        }

        /**
         * The label is refreshed from fieldsRaw once setVisible returns.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // get the free text
            FreeTextListDialog freeListDialog = new FreeTextListDialog(sfsd, fieldsRaw,userOption.getLabelMsg(),userOption.getTooltipMsg());
            freeListDialog.setVisible(true);
            setFieldsDisplay();
        }
    }

    @Override
    public ActionListener getButtonListener()
    {
        return new FreeTextButtonListener();
    }

    @Override
    public void setFieldsDisplay()
    {
        // Stored values are separated by commas alone. The display adds a space after each one, so
        // "a,b" shows as "a, b".
        String[] list = getFieldsRaw().toString().split(",");
        StringBuilder sb = new StringBuilder();
        for (String next : list)
        {
            sb.append(next + ", ");
        }
        // Trims the ", " left after the last value.
        if (sb.length() >= 2)
        {
            sb.setLength(sb.length() - 2);
        }
        fieldsDisplay.setText(sb.toString());
    }

}
