package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Should we limit Windows filename and folder name length
 */
public enum WindowsLimitPathLength
{
    /**
     * Keys from getOptions are ordinals, so new constants must go at the end or stored choices
     * shift meaning.
     */
    NO(TextLabel.NO_BUTTON),
    YES_FOR_LOCAL_WINDOWS_FORMATTED_DRIVE(TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH_LOCAL_WINDOWS),
    YES_FOR_LOCAL_DRIVE_WINDOWS(TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH_LOCAL),
    YES_FOR_ALL_DRIVES(TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH_ALL);

    private TextLabel label;

    WindowsLimitPathLength(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return Name of the option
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
     * @return Label of the option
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
        for (WindowsLimitPathLength next : WindowsLimitPathLength.values())
        {
            // Key is the ordinal, e.g. YES_FOR_ALL_DRIVES gives 3.
            options.add(new NameKey(Integer.valueOf(next.ordinal()), next.getLabel()));
        }
        return options;
    }
}
