/*
 * Defines the choices for which songs qualify, from none to all, or only songs with basic metadata
 * or matched to a release, song or particular release source; each choice carries a display label.
 * getOptions turns them into ordinal and label pairs in declaration order.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ConsiderMatchedOptions implements OptionList
{
    NO (TextLabel.RENAME_FILE_OPTION_NO),
    YES_IF_MATCHED_TO_RELEASE(TextLabel.RENAME_FILE_OPTION_YES_IF_RELEASE_MATCH),
    YES_IF_MATCHED_TO_RELEASE_OR_SONG(TextLabel.RENAME_FILE_OPTION_YES_IF_RELEASE_OR_SONG_MATCH),
    YES_IF_HAS_BASIC_METADATA(TextLabel.RENAME_FILE_OPTION_YES_IF_HAS_METADATA),
    YES_FOR_ALL_SONGS(TextLabel.RENAME_FILE_OPTION_YES),
    YES_IF_MATCHED_TO_MUSICBRAINZ_RELEASE(TextLabel.RENAME_FILE_OPTION_YES_IF_MB_RELEASE_MATCH),
    YES_IF_MATCHED_TO_DISCOGS_RELEASE(TextLabel.RENAME_FILE_OPTION_YES_IF_DISCOGS_RELEASE_MATCH),
    /**
     * Add new constants at the end: getOptions keys each option by its ordinal, so inserting or
     * reordering constants shifts the keys of later options.
     */
    YES_IF_MATCHED_TO_BANDCAMP_RELEASE(TextLabel.RENAME_FILE_OPTION_YES_IF_BANDCAMP_RELEASE_MATCH);

    private TextLabel label;

    ConsiderMatchedOptions(TextLabel label)
    {
        this.label=label;
    }


    public String getName()
    {
        return label.getMsg();
    }

    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * Returns the label's message rather than the constant name.
     */
    public String toString()
    {
        return getName();
    }



    public static List<NameKey> getOptions()
    {
        List<NameKey> list = new ArrayList<NameKey>();
        for(ConsiderMatchedOptions next : ConsiderMatchedOptions.values())
        {
            list.add(new NameKey(next.ordinal(),next.getLabel()));
        }
        return list;
    }
}
