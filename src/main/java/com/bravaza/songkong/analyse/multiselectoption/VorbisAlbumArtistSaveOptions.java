/*
 * Lists the ways an album artist can be saved in a Vorbis comment, each tied to a TextLabel whose
 * message is its display name. getOptions turns the constants into NameKey pairs, keyed by
 * ordinal, for a selection list.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Options to save albumartist in Vorbis Comment
 */
public enum VorbisAlbumArtistSaveOptions
{
    ALBUMARTIST(TextLabel.SAVE_VORBIS_ALBUMARTIST_ALBUMARTIST),
    JRIVER_ALBUMARTIST(TextLabel.SAVE_VORBIS_ALBUMARTIST_JRIVERALBUMARTIST),
    BOTH(TextLabel.SAVE_VORBIS_ALBUMARTIST_BOTH);


    private TextLabel label;

    VorbisAlbumArtistSaveOptions(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return TextLabel
     */
    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * @return Display name
     */
    public String getName()
    {
        return label.getMsg();
    }

    /**
     * @return Display name
     */
    public String toString()
    {
        return getName();
    }

    /**
     * @return list of options as name/key object pairs
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (VorbisAlbumArtistSaveOptions next : VorbisAlbumArtistSaveOptions.values())
        {
            // The key is the ordinal, so reordering or inserting constants changes the key each
            // option maps to; for example, BOTH is currently 2.
            options.add(new NameKey(Integer.valueOf(next.ordinal()), next.getLabel()));
        }
        return options;
    }
}
