/*
 * Modal for choosing artwork fields. Every AllArtworkField constant is offered, and those parsed
 * from the option's text value are marked as selected. The badge list shows the selection held in
 * the underlying text preference.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;

import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;

import static j2html.TagCreator.div;

public class AllArtworkFieldsModalPage extends FieldsModalPage
{

    public ContainerTag addModal(UserOption userOption)
    {
        //Convert String List to Field List
        List<AllArtworkField> selectedValues = AllArtworkField.convertUserPreferenceToList(userOption.getTextValue());

        // Collects every constant in declaration order.
        List<AllArtworkField> values = new ArrayList<>();
        for(AllArtworkField s:AllArtworkField.values())
        {
            values.add(s);
        }

        //Avoid generics problems 
        List<FieldName> fields = new ArrayList<>(values);
        List<FieldName> selected = new ArrayList<>(selectedValues);

        return createPage(userOption, fields, selected);
    }

    /**
     * Lists the artwork fields held in the underlying String preference
     */
    @Override
    protected ContainerTag addBadgedFieldNameList(UserOption userOption, boolean isEnabled)
    {
        // Requires the option's preference to be a TextUserPreference; any other type throws
        // ClassCastException at this cast.
        List<AllArtworkField> fieldNames = AllArtworkField.convertUserPreferenceToList(((TextUserPreference) userOption.getUserPref()).getValue());
        // The container id is the preference name plus "ModalSpan".
        ContainerTag div = div()
                .withId(userOption.getUserPref().getPreferencesName() + "ModalSpan")
                .withClass(BSMargin.marginBottom(2));

        for (AllArtworkField next : fieldNames)
        {
            addToList(div, next.getName());
        }
        return div;
    }
}
