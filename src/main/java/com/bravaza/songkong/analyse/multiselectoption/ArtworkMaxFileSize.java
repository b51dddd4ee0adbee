/*
 * Lists artwork file-size limits, each with a display label and a size in kilobytes, and turns
 * them into options keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ArtworkMaxFileSize
{
    /**
     * NO_LIMIT carries 0 kilobytes rather than an actual size.
     */
    NO_LIMIT(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_NO_LIMIT, 0),
    SIZE_256KB(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_256KB, 256),
    SIZE_512KB(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_512KB, 512),
    SIZE_1MB(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_1MB, 1024),
    SIZE_2MB(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_2MB, 2048),
    /**
     * 1024 * 5 gives 5120 kilobytes.
     */
    SIZE_5MB(TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_5MB, 1024 * 5);


    private TextLabel label;

    private Integer sizeKbs;

    ArtworkMaxFileSize(TextLabel label, Integer sizeKbs)
    {
        this.label = label;
        this.sizeKbs = sizeKbs;
    }

    public String getName()
    {
        return label.getMsg();
    }

    /**
     * Unboxes the stored Integer to an int.
     */
    public int getSizeKbs()
    {
        return sizeKbs;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Keys follow declaration order, so NO_LIMIT is 0 and SIZE_5MB is 5.
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for (ArtworkMaxFileSize next : values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }


}
