/*
 * Holds a fixed table of help-page addresses, one per dialog tab or menu topic, each bound to its
 * constant when the enum class is loaded. Code picks a constant and reads its address through
 * getUrl. The enum adds no other behaviour, so adding a topic means adding a constant with its
 * address string here, before the final semicolon.
 */
package com.bravaza.songkong.ui.startdialog;

/**
 * Each constant passes its address literal to the constructor below. The order of constants does
 * not affect the addresses, but values() and ordinal() follow the declaration order, so reordering
 * changes what those return.
 */
public enum HelpUrls
{
    //Independant Dialogs
    ADMIN                   ("https://community.helpdocs.example/t/tutorial-admin-recovering-disk-space/11712"),

    //Plugin Dialogs
    AUTOEDIT_BASIC                      ("https://community.helpdocs.example/t/tutorial-auto-edit-next-release/12145"),
    /**
     * The Auto Edit constants each map to a separate page, one per option set.
     */
    AUTOEDIT_CAPITALIZER                ("https://community.helpdocs.example/t/tutorial-auto-edit-capitalizer-next-release/12146"),
    AUTOEDIT_FIND_AND_REPLACE           ("https://community.helpdocs.example/t/tutorial-auto-edit-find-and-replace-next-release/12147"),
    AUTOEDIT_TRIM                       ("https://community.helpdocs.example/t/tutorial-auto-edit-trim-next-release/12148"),
    /**
     * The constants that follow are grouped by feature, with one constant for each options tab of
     * that feature's dialog, named FEATURE_TAB.
     */
    CREATE_SUPPORT_FILES    ("https://community.helpdocs.example/t/tutorial-support/11715"),
    DELETE_DUPLICATES_BASIC ("https://community.helpdocs.example/t/tutorial-delete-duplicates-basic-options/11686"),
    DELETE_DUPLICATES_ADVANCED   ("https://community.helpdocs.example/t/tutorial-delete-duplicates-advanced-options/11687"),
    DELETE_DUPLICATES_SAVE  ("https://community.helpdocs.example/t/tutorial-delete-duplicates-save-options/12168"),
    EDIT_SONGS              ("https://community.helpdocs.example/t/tutorial-edit-songs-metadata/11692"),
    EDIT_SONGS_OPTIONS      ("https://community.helpdocs.example/t/edit-songs-metadata-options/12172"),
    EDIT_SONGS_DESKTOP_ARTWORK ("https://community.helpdocs.example/t/tutorial-edit-songs-metadata-artwork-tab-with-desktop-ui/11698"),
    EDIT_SONGS_REMOTE_ARTWORK ("https://community.helpdocs.example/t/tutorial-edit-songs-metadata-artwork-tab/11697"),
            
    FIX_SONGS_BASIC         ("https://community.helpdocs.example/t/tutorial-fix-songs-basic-options/12149"),
    FIX_SONGS_MATCH    ("https://community.helpdocs.example/t/tutorial-fix-songs-match-options/12152"),
    FIX_SONGS_ALBUM_ARTWORK     ("https://community.helpdocs.example/t/tutorial-fix-songs-match-options/12152"),
    FIX_SONGS_OTHER_ARTWORK     ("https://community.helpdocs.example/t/tutorial-fix-songs-other-artwork-options/12151"),
    FIX_SONGS_GENRES        ("https://community.helpdocs.example/t/tutorial-fix-songs-genre-options/12162"),
    FIX_SONGS_FORMAT        ("https://community.helpdocs.example/t/tutorial-fix-songs-format-options/12155"),
    FIX_SONGS_ARTIST_FORMAT ("https://community.helpdocs.example/t/tutorial-fix-songs-artist-format-options/14317"),
    FIX_SONGS_ALBUM_FORMAT ("https://community.helpdocs.example/t/tutorial-fix-songs-album-format-options/11674"),
    FIX_SONGS_CLASSICAL ("https://community.helpdocs.example/t/tutorial-songkong-and-classical-music/11881"),
    FIX_SONGS_SAVE          ("https://community.helpdocs.example/t/tutorial-fix-songs-save-options/12161"),

    /**
     * The Bandcamp match constants have their own pages, separate from the Fix Songs pages above,
     * even where the tab names are the same.
     */
    BANDCAMP_MATCH_BASIC         ("https://community.helpdocs.example/t/tutorial-bandcamp-match-basic-options/12361"),
    BANDCAMP_MATCH_ALBUM_ARTWORK         ("https://community.helpdocs.example/t/tutorial-bandcamp-match-album-artwork-options/12362"),
    BANDCAMP_MATCH_GENRES        ("https://community.helpdocs.example/t/tutorial-bandcamp-match-genre-options/12363"),
    BANDCAMP_MATCH_FORMAT        ("https://community.helpdocs.example/t/tutorial-bandcamp-match-format-options/12364"),
    BANDCAMP_MATCH_SAVE         ("https://community.helpdocs.example/t/tutorial-bandcamp-match-save-options/12365"),

    MATCH_ALBUM_BASIC         ("https://community.helpdocs.example/t/tutorial-match-to-one-album-basic-options/12171"),
    MATCH_ALBUM_MATCH    ("https://community.helpdocs.example/t/tutorial-match-to-one-album-match-options/11880"),
    METAGRATER_BASIC     ("https://community.helpdocs.example/t/tutorial-meta-grater-basic-options/12164"),
    METAGRATER_SAVE      ("https://community.helpdocs.example/t/tutorial-meta-grater-save-options/12165"),
    /**
     * All three Naim import constants carry the same address, so the basic, format and save tabs
     * all open one shared page.
     */
    NAIM_IMPORT_BASIC       ("https://community.helpdocs.example/t/tutorial-importing-naim-wav-metadata-files/11703"),
    NAIM_IMPORT_FORMAT      ("https://community.helpdocs.example/t/tutorial-importing-naim-wav-metadata-files/11703"),
    NAIM_IMPORT_SAVE        ("https://community.helpdocs.example/t/tutorial-importing-naim-wav-metadata-files/11703"),
    /**
     * The PREFERENCES_ constants map to one page for each preferences section, and
     * PREFERENCES_SCRIPTER_EDIT has a page of its own apart from PREFERENCES_SCRIPTER.
     */
    PREFERENCES_SAVE        ("https://community.helpdocs.example/t/tutorial-save-preferences/11705"),
    PREFERENCES_APPEARANCE  ("https://community.helpdocs.example/t/tutorial-remote-or-desktop-mode/11717"),
    PREFERENCES_SUPPORT  ("https://community.helpdocs.example/t/tutorial-debugging-levels/12173"),
    PREFERENCES_FILENAME_MASKS  ("https://community.helpdocs.example/t/tutorial-filename-masks/11709"),
    PREFERENCES_SCRIPTER("https://community.helpdocs.example/t/tutorial-preferences-scripter/12523"),
    PREFERENCES_SCRIPTER_EDIT("https://community.helpdocs.example/t/tutorial-preferences-editing-scripts/12532"),
    PREFERENCES_CLASSICAL  ("https://community.helpdocs.example/t/tutorial-preferences-classical/12410"),
    PREFERENCES_SYSTEM  ("https://community.helpdocs.example/t/tutorial-preferences-system/14173"),
    PREFERENCES_GENRES  ("https://community.helpdocs.example/t/tutorial-preferences-genres/12417"),
    PROFILES     ("https://community.helpdocs.example/t/tutorial-fix-songs-profiles/11672"),
    /**
     * The four rename constants split the topic across separate pages for folder paths, renaming,
     * moving and saving.
     */
    RENAME_FILES_BASIC    ("https://community.helpdocs.example/t/tutorial-rename-files-folder-paths/11679"),
    RENAME_FILES_RENAME        ("https://community.helpdocs.example/t/tutorial-rename-files-renaming/11681"),
    RENAME_FILES_MOVE        ("https://community.helpdocs.example/t/tutorial-rename-files-moving/11682"),
    RENAME_FILES_SAVE        ("https://community.helpdocs.example/t/tutorial-rename-files-save-options/12163"),
    STATUS_REPORT        ("https://community.helpdocs.example/t/tutorial-status-report-summary/11615"),
    UNDOFIXES_BASIC   ("https://community.helpdocs.example/t/tutorial-undo-fixes-basic-options/12166"),
    UNDOFIXES_SAVE   ("https://community.helpdocs.example/t/tutorial-undo-fixes-save-options/12167"),
    WATCH_FOLDER_BASIC   ("https://community.helpdocs.example/t/tutorial-monitor-folder-basic-options/12169"),
    WATCH_FOLDER_RENAME   ("https://community.helpdocs.example/t/tutorial-monitor-folder-rename-options/12170"),

    //From Menu
    FIX_CHARSET_BASIC    ("https://community.helpdocs.example/t/tutorial-fix-charset-encoding/12383"),
    /**
     * The constants from here on are reached from menus rather than from dialog tabs, as the group
     * heading above says.
     */
    EDIT_FILENAME_MASK     ("https://community.helpdocs.example/t/tutorial-preferences-modifying-rename-masks/11706"),
    SCRIPTER             ("https://community.helpdocs.example/t/tutorial-scripter/12524"),
    ADD_TO_MUSICBRAINZ   ("https://community.helpdocs.example/t/tutorial-add-album-to-musicbrainz/13376"),
    /**
     * The semicolon after this constant closes the constant list. Any new constant must go before
     * it, with a comma after the one before it.
     */
    APPLY_LAST_PREVIEW   ("https://community.helpdocs.example/t/tutorial-apply-preview/13799");

    /**
     * This field is set only by the constructor, and nothing in the enum assigns it again, so each
     * constant keeps its address for the life of the program.
     */
    private String url;

    /**
     * Enum constructors are implicitly private, so only the constant declarations above can call
     * this one. Each passes its literal address.
     */
    HelpUrls(String url)
    {
        this.url = url;
    }

    /**
     * Returns the address string exactly as written in the constant's declaration, with no
     * encoding or checking applied here. For example, STATUS_REPORT.getUrl() returns the status
     * report summary page's address unchanged.
     */
    public String getUrl()
    {
        return this.url;
    }
}
