/*
 * Five rename policies run from never renaming to renaming every song, with levels in between tied
 * to how well a song matched or whether it has basic metadata. Each carries a TextLabel; getName,
 * which satisfies OptionList, returns its message, and getOptions pairs each ordinal with that
 * label.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration for different rename options available
 *
 */
public enum RenameFileOptions implements OptionList {
    NO(TextLabel.RENAME_FILE_OPTION_NO),
    YES_IF_MATCHED_TO_RELEASE(TextLabel.RENAME_FILE_OPTION_YES_IF_RELEASE_MATCH),
    YES_IF_MATCHED_TO_RELEASE_OR_SONG(TextLabel.RENAME_FILE_OPTION_YES_IF_RELEASE_OR_SONG_MATCH),
    YES_IF_HAS_BASIC_METADATA(TextLabel.RENAME_FILE_OPTION_YES_IF_HAS_METADATA),
    YES_FOR_ALL_SONGS(TextLabel.RENAME_FILE_OPTION_YES);

    private TextLabel label;

    RenameFileOptions(TextLabel label)
    {
        this.label = label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String toString() { return getName();}

    /**
     * @return Rename options
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // Keys run from 0 for NO through 4 for YES_FOR_ALL_SONGS.
        for(RenameFileOptions next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
