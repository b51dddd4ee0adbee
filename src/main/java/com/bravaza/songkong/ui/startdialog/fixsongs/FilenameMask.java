package com.bravaza.songkong.ui.startdialog.fixsongs;

/**
 * A named rename mask, stored in the preferences as name:mask. The name is what the user picks it
 * by, so it is the text shown in lists and what masks are ordered and told apart by.
 */
public class FilenameMask implements Comparable<FilenameMask>
{
    private String name = "";
    private String mask = "";

    public FilenameMask()
    {
    }

    /**
     * @param preference stored value, the name up to the first colon and the mask after it
     */
    public FilenameMask(String preference)
    {
        int separator = preference.indexOf(':');
        if (separator < 0)
        {
            name = preference;
        }
        else
        {
            name = preference.substring(0, separator);
            mask = preference.substring(separator + 1);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMask()
    {
        return mask;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    /**
     * @return value to store in the preferences
     */
    public String toPreference()
    {
        return name + ":" + mask;
    }

    /**
     * Ordered by name ignoring case, masks with the same name are the same mask
     */
    @Override
    public int compareTo(FilenameMask other)
    {
        int result = String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
        return result != 0 ? result : name.compareTo(other.name);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
