/*
 * Names each bundled icon by a file-name prefix and an extension, and loads its variants from the
 * classpath folder /icon by adding a variant digit. For example, FIX_SONGS in large form resolves
 * to /icon/autocorrect_2.png. The dark and large getters answer a missing variant by loading
 * another variant. Each call builds a new ImageIcon, and nothing is cached.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.cmdline.SongKong;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum Icons
{
    REVERT_SAVE("revert_save_","png"),
    WATCH_FOLDER("watch_","png"),
    EDIT_SONGS("editsongs_","png"),
    EMPTY_DATABASE("emptydatabase_","png"),
    OPEN_FOLDER("open_folder_","png"),
    FIX_SONGS("autocorrect_","png"),
    RENAME_FILES("renamefiles_","png"),
    NAIM_IMPORT("naimimport_","png"),
    META_GRATER("metagrater_","png"),
    AUTOEDIT("autoedit_","png"),
    STATUS_REPORT("statusreport_","png"),
    BANDCAMP("bandcamp_", "png"),
    LEFT_GREY("left_grey_","png"),
    RIGHT_GREY("right_grey_","png"),
    DELETE_DUPLICATES("delete_","png"),
    MATCH_ALBUM("matchalbum_","png"),
    FIX_ENCODING("fixencoding_","png"),
    SCRIPTER("scripter_","png"),
    ADD_TO_MUSICBRAINZ("submit_release_","png"),
    APPLY_LAST_PREVIEW("apply_last_preview_","png");

    private String name;
    private String filetype;

    /**
     * The digit goes between the prefix and the extension, so FIX_SONGS small dark is
     * autocorrect_1.png.
     */
    public static int ICON_SMALL  = 0;
    public static int ICON_SMALL_DARK = 1;
    public static int ICON_LARGE = 2;
    public static int ICON_LARGE_DARK =3;

    private Icons(String name, String filetype)
    {
        this.name = name;
        this.filetype = filetype;
    }

    public Icon getIconSmall()
    {
        try
        {
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_SMALL+ "." + filetype));
        }
        //A missing resource makes ImageIcon throw
        catch(NullPointerException npe)
        {
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_SMALL+ "." + filetype));
        }
    }

    public Icon getIconSmallDark()
    {
        try
        {
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_SMALL_DARK+ "." + filetype));
        }
        catch(NullPointerException npe)
        {
            //Fallback to small
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_SMALL+ "." + filetype));
        }
    }

    public Icon getIconLarge()
    {
        try
        {
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_LARGE+ "." + filetype));
        }
        catch(NullPointerException npe)
        {
            //Fallback to small
           return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_SMALL+ "." + filetype));
        }
    }

    /**
     * Loads the large dark variant and falls back to the plain large icon, not the small one. If
     * the large icon is missing too, the exception is not caught.
     */
    public Icon getIconDark()
    {
        try
        {
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_LARGE_DARK+ "." + filetype));
        }
        catch(NullPointerException npe)
        {
            //Fallback to large
            return new ImageIcon(SongKong.class.getResource("/icon/" + name +ICON_LARGE+ "." + filetype));
        }
    }

    /**
     * Returns only the prefix, such as autocorrect_, without the variant digit or the extension.
     */
    public String getFileName()
    {
        return name;
    }
}
