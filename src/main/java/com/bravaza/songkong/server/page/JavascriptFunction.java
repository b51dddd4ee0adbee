/*
 * JavaScript snippets that page code places in HTML event attributes, most of them templates for
 * String.format. Each '%s' placeholder sits inside single quotes, so a value that contains a
 * single quote would end the string early; %d must be given an integer. For example,
 * String.format(COPY_ROW_COL, "row1", 3) gives copyColRow('row1',3);. Snippets without
 * placeholders are used as they stand. Every function named here must be defined by a script the
 * page loads, or the handler fails when it fires.
 */
package com.bravaza.songkong.server.page;

public class JavascriptFunction
{
    /**
     * Takes two URLs. The first replaces the current page and the second opens in a new tab, so
     * the report appears while the original window moves on.
     */
    public final static String OPEN_REPORT_AND_GO_TO_START     = "window.location.href='%s'; window.open('%s','_blank');";
    public final static String OPEN_PAGE             = "window.location.href='%s';";
    public final static String OPEN_PAGE_IN_NEW_TAB  = "window.open('%s','_blank');";
    /**
     * Opening into the window named help makes repeated help links reuse that one tab instead of
     * opening a new one each time.
     */
    public final static String OPEN_PAGE_IN_HELP_TAB = "window.open('%s','help');";

    public final static String COPY_ROW        = "copyRow('%s');";
    /**
     * The second placeholder is unquoted %d, so it becomes a JavaScript number rather than a
     * string.
     */
    public final static String COPY_ROW_COL    = "copyColRow('%s',%d);";

    public final static String SEARCH_IMAGES   = "searchImage();" ;
    public final static String SEND_IMAGE_DATA = "sendData();" ;

    public final static String SELECT_ALL      = "selectAll('%s');";
    public final static String UNSELECT_ALL    = "unselectAll('%s');";
    public final static String RESET_OPTIONS   = "resetOptions('%s');";
    public final static String RESTORE_DEFAULTS   = "restoreDefaults('%s');";
    /**
     * Refers to the browser's event object, so it only works inside an event handler attribute
     * such as onclick. Unlike most snippets here, it has no trailing semicolon.
     */
    public final static String OPEN_TAB        = "openTab(event, '%s')";

    //Rename
    public final static String DELETE_RENAME_MASK    = "deleteRenameMask();";
    public final static String ADD_RENAME_MASK       = "addRenameMask();";
    public final static String EDIT_RENAME_MASK      = "editRenameMask();";
    public final static String CLONE_RENAME_MASK     = "cloneRenameMask();";
    public final static String DELETE_SCRIPT         = "deleteScript();";

    /**
     * These mask templates each take three quoted values in order, except
     * ADD_FOLDER_SEPARATOR_TO_MASK, which takes two.
     */
    public final static String ADD_SIMPLE_TO_MASK        = "addSimpleToMask('%s','%s', '%s');";
    public final static String ADD_FIRST_VALUE_TO_MASK   = "addFirstValueToMask('%s','%s', '%s');";
    public final static String ADD_SECOND_VALUE_TO_MASK  = "addSecondValueToMask('%s','%s', '%s');";
    public final static String ADD_FOLDER_SEPARATOR_TO_MASK  = "addFolderSeparatorToMask('%s','%s');";
    public final static String ADD_FUNCTION_TO_MASK     = "addFunctionToMask('%s','%s', '%s');";

    public final static String UPDATE_RENAME_FILES_EXAMPLES   = "updateRenameFilesExamples('%s','%s')";
    /**
     * Needs four values, and like UPDATE_RENAME_FILES_EXAMPLES it has no trailing semicolon, so
     * anything appended after it needs its own separator.
     */
    public final static String ENABLE_DISABLE_SCRIPT_FIELD_BUTTONS = "enableDisableScriptFieldButtons('%s','%s','%s','%s')";

    public final static String ADD_SIMPLE_TO_SCRIPT        = "addSimpleToScript('%s','%s', '%s');";
    public final static String ADD_FIRST_VALUE_TO_SCRIPT   = "addFirstValueToScript('%s','%s', '%s');";
    public final static String ADD_SECOND_VALUE_TO_SCRIPT  = "addSecondValueToScript('%s','%s', '%s');";

    public final static String DELETE_FUNCTION  = "deleteJavascriptFunction();";
    public final static String ADD_FUNCTION     = "addFunction();";
    public final static String EDIT_FUNCTION    = "editFunction();";

    //Validation
    public final static String INVALID_DATA  = "invalidData(event, '%s');";
    /**
     * Has no trailing semicolon, as do SAVE_OPTIONS, COMPLETE_ALBUM_PAGE_FILTER, UPLOAD_URL,
     * COPY_TEXT and FOLDER_VIEW_CHANGED, so a statement appended after any of them needs a
     * separator.
     */
    public final static String CLEAR_ALL_ALERTS     = "clearAllAlerts()";

    public final static String SHOW_HELP     = "showHelp();";
    public final static String DELETE_PROFILE = "deleteProfile('%s');";
    public final static String RENAME_PROFILE  = "renameProfile('%s');";
    public final static String CLONE_PROFILE  = "cloneProfile('%s');";
    public final static String SELECT_PROFILE  = "selectProfile('%s');";

    public final static String ALBUM_PAGE_FILTER  = "browseByAlbumFilter();";
    public final static String ARTIST_ALBUM_ALBUM_PAGE_FILTER  = "browseByArtistAlbumAlbumPageFilter();";
    public final static String ARTIST_ALBUM_ARTIST_PAGE_FILTER  = "browseByArtistAlbumArtistPageFilter();";

    public final static String COMPOSER_WORK_PAGE_FILTER     = "browseByComposerWorkPageFilter();";
    public final static String WORK_PAGE_FILTER     = "browseByWorkPageFilter();";

    public final static String FOLDER_PAGE_FILTER = "browseByFolderPageFilter();";
    public final static String TOGGLE_LABELS_FILTER = "toggleLabelsFilter();";
    public final static String TOGGLE_MISSING_SONGS_FILTER = "toggleMissingSongsFilter();";
    public final static String CHECK_FILTER = "checkFilter();";
    public final static String EULA_ACCEPT = "eulaAccept();";
    public final static String EULA_REJECT = "eulaReject();";
    public final static String VERIFY = "verify();";
    public final static String VERIFIED = "verified();";
    public final static String GET_MELCO_LITE_LICENSE = "getMelcoLiteLicense();";
    public final static String SAVE_OPTIONS = "saveOptions()";
    public final static String LOG = "log();";

    public final static String COMPLETE_ALBUM_PAGE_FILTER = "browseByCompleteAlbumFilter()";

    public final static String CHECK_ACOUSTID_USER_KEY = "checkAcoustIdUserKey();";
    public final static String UPLOAD_URL = "uploadUrl()";

    public final static String SAVE_LIST   = "saveList('%s');";

    public final static String ALBUM_ARTWORK   = "albumartwork();";
    public final static String ALBUM_BACK   = "albumbackartwork();";
    public final static String ARTIST_ARTWORK   = "artistartwork();";

    public final static String CLASSICAL_OPTIONS = "classical();";

    public final static String FIELD_CHECKBOX_CHANGED = "fieldCheckboxChanged('%s');";
    public final static String MODAL_FIELD_SELECT = "modalFieldsSelect('%s');";
    public final static String MODAL_FIELD_DESELECT = "modalFieldsDeselect('%s');";

    public final static String CHECK_MD_DISCOGS_ID = "checkMbDiscogsId();";

    //Test Scripting
    public final static String SAVE_EXAMPLE_SONG_DATA = "saveExampleSongData();";

    /**
     * Both arguments are quoted, so each must be free of single quotes and line breaks for the
     * generated call to stay valid JavaScript.
     */
    public final static String SAVE_FILE_CONTENTS = "saveFileContents('%s','%s');";

    //EditScripting
    public final static String ADD_SCRIPT          = "addScript();";
    public final static String EDIT_SCRIPT         = "editScript();";
    public final static String CLONE_SCRIPT        = "cloneScript();";

    public final static String ADD_FUNCTION_TO_SCRIPT       = "addFunctionToScript('%s','%s', '%s');";
    public final static String ADD_SCRIPT_TO_OVERALL_SCRIPT = "addScriptToOverallScript('%s','%s', '%s');";
    public final static String VALIDATE_OVERALL_SCRIPT       = "validateOverallScript('%s','%s', '%s');";

    public final static String COPY_TEXT = "copyText('%s')";

    public final static String FOLDER_VIEW_CHANGED = "folderViewChanged()";

    /**
     * The single value is passed as a quoted string.
     */
    public final static String START_PROGRESS_POLLING = "startProgressPolling('%s');";
}
