/*
 * Fills the two lists of the relation-attribute dialog. The comma-separated names in fieldValues
 * become the selected list, in their stored order. Every other ArtistRelationAttr value goes to
 * the available list.
 */
package com.bravaza.songkong.ui.multiselect;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

/**
 * The dialog to add and remove artist relation attributes from the list of attributes to include.
 */
public class IncludeRelationAttrFieldListDialog extends EditFieldListDialog
{
    public IncludeRelationAttrFieldListDialog(JDialog owner, StringBuilder fieldValues,String title,String description)
    {
        // Always passes true where MultiFieldSelect passes its isOptionalOnly flag, whatever flag
        // the caller holds.
        super(owner,fieldValues,title,description,true);
    }

    /**
     * Setup the list of fields
     */
    @Override
    protected void setupLists()
    {
        // The attributes come from fieldValues, so unsaved edits and a restored default are shown.
        String attrsRaw = fieldValues.toString();
        String[] attrAsArray = attrsRaw.split(",");
        List<FieldName> selectedFields = new ArrayList<FieldName>();
        // Splitting an empty string yields one empty token, so this guard skips parsing; an empty
        // buffer leaves every value available.
        if(!Strings.isNullOrEmpty(attrsRaw))
        {
            for(String attr:attrAsArray)
            {
                // Tokens are not trimmed, so each must be an exact constant name: in "A,B" both
                // match, but in "A, B" the second token is " B".
                FieldName relationAttr = ArtistRelationAttr.valueOf(attr);
                selectedFields.add(relationAttr);
            }
        }


        DefaultListModel<FieldName> currentFieldsModel = new DefaultListModel<FieldName>();

        for(FieldName next:selectedFields)
        {
            currentFieldsModel.addElement(next);
        }
        currentFieldsList = new JList<FieldName>(currentFieldsModel);

        DefaultListModel<FieldName> availableModel = new DefaultListModel<FieldName>();
        for(FieldName next:ArtistRelationAttr.values())
        {
            // Leaving out selected values keeps each value in exactly one list: a selection of A
            // with values A,B,C leaves B,C available.
            if(!selectedFields.contains(next))
            {
                availableModel.addElement(next);
            }
        }
        availableFieldsList = new JList<FieldName>(availableModel);
    }
}
