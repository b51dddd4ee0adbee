package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Should we move existing work data for classical music to the grouping field
 */
public enum WorkToGroup
{
    /**
     * Keys from getOptions are ordinals, so reordering constants changes what a stored key means.
     */
    NO(TextLabel.NO_BUTTON),
    YES(TextLabel.YES_BUTTON),
    ID3_ITUNES_COMPATABILITY(TextLabel.CLASSICAL_WORK_TO_GROUP_MP3_AIFF),
    ALL_FORMATS_EXCEPT_MP4(TextLabel.CLASSICAL_WORK_TO_GROUP_ALL_FORMATS_EXCEPT_MP4);

    private TextLabel label;

    WorkToGroup(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return Display name
     */
    public String getName()
    {
        return label.getMsg();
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
    public String toString()
    {
        // Returns the display text, so list and combo components show the message, not the
        // constant name.
        return getName();
    }

    /**
     * @return list of options as name/key object pairs
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (WorkToGroup next : WorkToGroup.values())
        {
            // Key is the ordinal, e.g. ALL_FORMATS_EXCEPT_MP4 gives 3.
            options.add(new NameKey(Integer.valueOf(next.ordinal()), next.getLabel()));
        }
        return options;
    }
}
