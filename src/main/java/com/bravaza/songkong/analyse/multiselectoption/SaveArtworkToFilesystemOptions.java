/*
 * Three choices for writing cover art to the file system: not at all, overwriting an existing
 * file, or leaving an existing one in place. Each has a TextLabel and is listed by ordinal as a
 * NameKey entry.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Should cover art be saved to file system
 *
 */
public enum SaveArtworkToFilesystemOptions {

    NO(TextLabel.NO_BUTTON),
    YES_OVERWRITE(TextLabel.ARTWORK_SAVE_FS_YES_OVERWRITE_LABEL),
    YES_NO_OVERWRITE(TextLabel.ARTWORK_SAVE_FS_DONT_OVERWRITE_LABEL);

    private TextLabel label;

    SaveArtworkToFilesystemOptions(TextLabel label)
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
     * @return Save artwork options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // NO is key 0, YES_OVERWRITE 1 and YES_NO_OVERWRITE 2, fixed by declaration order.
        for(SaveArtworkToFilesystemOptions next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
