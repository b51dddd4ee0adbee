package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button and display label for a preference holding comma-separated country codes.
 */
public class CountryMultiFieldSelect extends MultiFieldSelect
{
     /**
     * Creates a button that when pressed allows the user to edit the selected countries
     *
     * @param sfsd        parent for the dialog boxes
     * @param userOption    fields to be edited
     * @param buttonLabel name of the button
     */
    public CountryMultiFieldSelect(SizeConstrainedDialog sfsd,UserOption userOption,String buttonLabel)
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

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // get the countries using a dialog box and display them in the label
            EditFieldListDialog editMask = new CountryFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(),userOption.getTooltipMsg());
            editMask.setVisible(true);
            setFieldsDisplay();
        }
    }

    @Override
    public void setFieldsDisplay()
    {
        StringBuilder sb = new StringBuilder();
        // The trailing comma written by saveListToString yields no extra token, because split
        // drops trailing empty strings.
        String[] countryCodes = fieldsRaw.toString().split(",");
        for(String next:countryCodes)
        {
            String country = Country.getDescriptionByCode(next);
            sb.append(country + ",");
        }

        // Drops the comma after the last description; for example, "A,B," becomes "A,B".
        if (sb.length() > 0)
        {
            sb.setLength(sb.length() - 1);
        }
        fieldsDisplay.setText(sb.toString());
    }

}
