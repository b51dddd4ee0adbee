/*
 * Lists the free-disk-space thresholds, each with a text label and a size in bytes. It builds an
 * option list keyed by ordinal, and getSizeBytes gives the byte count for a chosen threshold.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimum free disk space options
 */
public enum MinimumFreeDiskSpace
{
    /**
     * 1024 * 1024 * 250 is 262,144,000 and fits in int arithmetic. SIZE_1GB's 1,073,741,824 also
     * fits.
     */
    SIZE_250MB(TextLabel.MENU_DISK_SPACE_MINIMUM_250MB, 1024 * 1024 * 250),
    SIZE_500MB(TextLabel.MENU_DISK_SPACE_MINIMUM_500MB, 1024 * 1024 * 500),
    SIZE_1GB(TextLabel.MENU_DISK_SPACE_MINIMUM_1GB, 1024 * 1024 * 1024),
    /**
     * 2 GB is 2,147,483,648, one more than Integer.MAX_VALUE. The leading 1024L makes the whole
     * product long so it cannot wrap.
     */
    SIZE_2GB(TextLabel.MENU_DISK_SPACE_MINIMUM_2GB, 1024L * 1024 * 1024 * 2),
    /**
     * The cast binds to the first 1024 only, which is enough to make the rest of the product long.
     */
    SIZE_5GB(TextLabel.MENU_DISK_SPACE_MINIMUM_5GB,(long) 1024 * 1024 * 1024 *5L),
    SIZE_10GB(TextLabel.MENU_DISK_SPACE_MINIMUM_10GB,(long) 1024 * 1024 * 1024 *10L),
    ;

    private TextLabel label;


    /**
     * Holds the byte count passed to the constructor as sizeBytes. getSizeBytes returns it
     * unboxed.
     */
    private Long sizeKbs;

    /**
     * Constructor
     *
     * @param label
     * @param sizeBytes
     */
    MinimumFreeDiskSpace(TextLabel label, long sizeBytes)
    {
        this.label = label;
        this.sizeKbs = sizeBytes;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public long getSizeBytes()
    {
        return sizeKbs;
    }

    /**
     * @return label
     */
    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * @return display name
     */
    public String toString()
    {
        return getName();
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for (MinimumFreeDiskSpace next : MinimumFreeDiskSpace.values())
        {
            // The key is the ordinal, from SIZE_250MB at 0 to SIZE_10GB at 5.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
