package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

import org.jaudiotagger.tag.reference.ISOCountry;

/**
 * Edits preferred countries. They are stored as codes, shown as descriptions and saved back as
 * codes.
 */
public class CountryFieldListDialog extends EditFieldListDialog
{
    /**
     * Construct the EditField dialog
     *
     * @param owner       Owner of the dialog
     * @param fieldValues the current list of fields values to be edited
     */
    public CountryFieldListDialog(JDialog owner, StringBuilder fieldValues, String title, String description)
    {
        super(owner, fieldValues,title,description,true);
    }

    /**
     * Create the Current Fields and Available Fields Lists
     */
    @Override
    protected void setupLists()
    {
        //Load up list of preferred Countries
        String countriesRaw  = fieldValues.toString();
        // The codes come from fieldValues, so unsaved edits are shown. Each code becomes one
        // description, in stored order.
        String[] countryAsArray = countriesRaw.split(",");
        List<String> countryAsList  = new ArrayList<String>();
        for(String countryCode:countryAsArray)
        {
            String country = Country.getDescriptionByCode(countryCode);
            countryAsList.add(country);
        }

        DefaultListModel<String> currentModel = new DefaultListModel<>();
        for (String next : countryAsList)
        {
            currentModel.addElement(next);
        }
        currentFieldsList = new JList<>(currentModel);

        //Load up all available
        DefaultListModel<String> availableModel = new DefaultListModel<>();
        // Every ISO country is offered, including ones already chosen, so a name can appear in
        // both lists.
        for (ISOCountry.Country next : ISOCountry.Country.values())
        {
            availableModel.addElement(next.getDescription());
        }
        availableFieldsList = new JList<>(availableModel);
    }

    @Override
    protected ActionListener getAddButtonListener()
    {
        return new AddButtonListener();
    }

    @Override
    protected ActionListener getRemoveButtonListener()
    {
        return new RemoveButtonListener();
    }

    /**
     * Handles the add of a field from the Available list to the Current list
     */
    final class AddButtonListener implements ActionListener
    {
        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // Stays null when nothing is selected. The sort below runs only when values is
            // non-empty, so it is never used while null.
            DefaultListModel currentModel =null;
            // get the list of values from the available list box
            List<String> values = availableFieldsList.getSelectedValuesList();
            // the model is fetched again for each transfer
            for (String next : values)
            {
                //Remove from the Available List
                ((DefaultListModel) availableFieldsList.getModel()).removeElement(next);

                // Add the field to the current model.
                currentModel = (DefaultListModel) currentFieldsList.getModel();
                currentModel.addElement(next);

            }
            //Sort the Current List
            if(values.size()>0)
            {
                // The whole current list is re-sorted by the natural String order of the
                // descriptions, so it ends up alphabetical rather than in the order added.
                Object[] unorderedList = currentModel.toArray();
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
     * Handles the removal of a field from the Current list to the Available list
     */
    final class RemoveButtonListener implements ActionListener
    {
        @Override
        public final void actionPerformed(ActionEvent e)
        {
            // Stays null when nothing is selected. The sort below runs only when values is
            // non-empty.
            DefaultListModel availableModel =null;
            // get the list of values from the current list box
            List<String> values = currentFieldsList.getSelectedValuesList();
            // the model is fetched again for each transfer
            for (String next : values)
            {
                //Remove from the Current
                ((DefaultListModel) currentFieldsList.getModel()).removeElement(next);

                // Add the field to the available model.
                availableModel = (DefaultListModel) availableFieldsList.getModel();
                availableModel.addElement(next);
            }
            //Sort the Available List
            if(values.size()>0)
            {
                // The available list is re-sorted alphabetically, so a removed country returns to
                // its place by name.
                Object[] unorderedList = availableModel.toArray();
                Arrays.sort(unorderedList);
                availableModel.clear();
                for (Object next : unorderedList)
                {
                    availableModel.addElement(next);
                }
            }
        }
    }

    /**
     * Construct the string ready to be saved as the users preference
     *
     * @return String
     */
    @Override
    public String saveListToString()
    {
        // Each code is followed by a comma, so two countries give "X,Y,". Descriptions with no
        // code are dropped. An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < currentFieldsList.getModel().getSize(); i++)
        {
            String aaf = (String) currentFieldsList.getModel().getElementAt(i);
            String code = Country.getCodeByDescription(aaf);
            if(code!=null)
            {
                sb.append(code + ",");
            }
        }
        return sb.toString();
    }
}
