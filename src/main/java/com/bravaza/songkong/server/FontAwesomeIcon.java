/*
 * Maps each task or control icon to its Font Awesome class name, its Unicode character string, the
 * matching desktop Icons value, and whether it is a custom icon. Each constant fixes all four
 * values through the constructor. Without setters, the getters return exactly what the constants
 * declare, which lets the same action use one icon in the web pages and another in the desktop
 * interface.
 */
package com.bravaza.songkong.server;

import com.bravaza.songkong.ui.Icons;

/**
 *
 * Icons from Font Awesome used in SongKong and their names and unicodes
 */
public enum FontAwesomeIcon
{
    DELETE_DATABASE("fa-database", "\uf1c0", Icons.EMPTY_DATABASE, false),
    OPEN_FOLDER("fa-folder-open", "\uf07c", Icons.OPEN_FOLDER, false),
    STATUS_REPORT("fa-chart-simple-horizontal", "\ue474", Icons.STATUS_REPORT, false),
    FIX_SONGS("fa-record-vinyl", "\uf8d9", Icons.FIX_SONGS, false),
    RENAME_FILES("fa-folders", "\uf660", Icons.RENAME_FILES, false),
    NAIM_IMPORT("fa-waveform", "\uf8f1", Icons.NAIM_IMPORT, false),
    META_GRATER("fa-grate", "\ue193", Icons.META_GRATER, false),
    WATCH_FOLDER("fa-radar", "\ue024", Icons.WATCH_FOLDER, false),
    /**
     * One of the three constants marked custom. All three have names starting with "fa-light-",
     * and none of the standard ones do.
     */
    DELETE_DUPLICATES("fa-light-shuffle-circle-minus","\uf074", Icons.DELETE_DUPLICATES, true),
    UNDO_CHANGES("fa-arrow-rotate-left", "\uf0e2", Icons.REVERT_SAVE, false),
    MATCH_ALBUM("fa-album", "\uf89f", Icons.MATCH_ALBUM, false),
    AUTO_EDIT("fa-car", "\uf1b9", Icons.AUTOEDIT, false),
    BANDCAMP("fa-campground", "\uf6bb", Icons.BANDCAMP, false),
    FIX_ENCODING("fa-symbols", "\uf86e", Icons.FIX_ENCODING, false),
    EDIT_SONGS("fa-calendar-lines-pen", "\ue472", Icons.EDIT_SONGS, false),
    LEFT_ARROW("fa-chevron-left","\uf053", Icons.LEFT_GREY, false),
    RIGHT_ARROW("fa-chevron-right", "\uf054", Icons.RIGHT_GREY, false),
    SCRIPTER("fa-square-code", "\ue267", Icons.SCRIPTER, false),
    ADD_TO_MUSICBRAINZ("fa-light-brain-circuit-circle-arrow-up", "\ue01a", Icons.ADD_TO_MUSICBRAINZ, true),
    APPLY_LAST_PREVIEW("fa-light-cubes-stacked-rotate-right","\ue005", Icons.APPLY_LAST_PREVIEW, true);

    /**
     * The fields are not final, but only the constructor assigns them.
     */
    private String iconName;
    private String unicode;
    private Icons icons;
    /**
     * True for DELETE_DUPLICATES, ADD_TO_MUSICBRAINZ and APPLY_LAST_PREVIEW only.
     */
    private boolean isCustom;

    FontAwesomeIcon(String iconName, String unicode, Icons icons, boolean isCustom)
    {
        this.iconName=iconName;
        this.unicode =unicode;
        this.icons = icons;
        this.isCustom=isCustom;
    }

    public boolean isCustom()
    {
        return isCustom;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getIconUnicode()
    {
        return unicode;
    }

    public Icons getSongKongIcon()
    {
        return icons;
    }
}
