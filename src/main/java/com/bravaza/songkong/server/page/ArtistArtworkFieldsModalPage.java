/*
 * Renders the modal for choosing artist artwork fields, and the badge list showing the current
 * choice, on top of the inherited FieldsModalPage behaviour. addModal offers every
 * ArtistArtworkField constant and marks the ones parsed from the option's text value.
 * addBadgedFieldNameList parses the stored preference value and adds one entry per parsed field to
 * a div.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.FieldName;

import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;

import static j2html.TagCreator.div;

public class ArtistArtworkFieldsModalPage
    extends FieldsModalPage
{

    public ArtistArtworkFieldsModalPage()
    {

    }
    public ContainerTag addModal(UserOption userOption)
    {
        // The parsed list marks which of the offered fields start out selected.
        List<ArtistArtworkField> selectedFields = ArtistArtworkField.convertUserPreferenceToList(userOption.getTextValue());
        List<ArtistArtworkField> artworkFields =  new ArrayList<>();
        for(ArtistArtworkField field : ArtistArtworkField.values())
        {
            artworkFields.add(field);
        }
        // Copying into new List<FieldName> lists widens the element type, because a
        // List<ArtistArtworkField> cannot be passed where a List<FieldName> is expected.
        List<FieldName> fields = new ArrayList<>(artworkFields);
        List<FieldName> selected = new ArrayList<>(selectedFields);
        return createPage(userOption, fields, selected);
    }

    @Override
    protected ContainerTag addBadgedFieldNameList(UserOption userOption, boolean isEnabled)
    {
        // The cast requires the option's preference to be a TextUserPreference; any other kind
        // throws ClassCastException.
        List<ArtistArtworkField> fieldNames = ArtistArtworkField.convertUserPreferenceToList(((TextUserPreference)userOption.getUserPref()).getValue());
        // The id is the preference name plus "ModalSpan", so each option's badge list gets its own
        // id.
        ContainerTag div  = div().withId(userOption.getUserPref().getPreferencesName() + "ModalSpan").withClass(BSMargin.marginBottom(2));
        for(ArtistArtworkField next : fieldNames)
        {
            addToList(div,next.getName());
        }
        return div;
    }
}
