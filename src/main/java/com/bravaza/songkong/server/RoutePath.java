/*
 * String constants for the web interface routes. Page and task paths begin with "/", and the
 * action mixins begin with "." so they can follow a path. Some values match constants in
 * ApiRoutePath, such as "/preferences", "/fixsongs", "/deleteduplicates" and ".cancel". These are
 * separate constants, so changing one leaves the other as it was.
 */
package com.bravaza.songkong.server;

/**
 * Route paths and path suffixes
 */
public class RoutePath
{
    /**
     * Top-level pages of the interface.
     */
    public final static String START = "/start";
    public final static String REPORTS = "/reports";
    public final static String REPORTS_LOCAL = "/reports_local";
    public final static String PREFERENCES = "/preferences";
    public final static String LICENSE = "/license";
    public final static String ABOUT = "/about";
    public final static String ADMIN = "/admin";

    /**
     * One start path per task. The match album find and edit pages use an underscore form such as
     * "/matchalbum_find", not the ".find" mixin.
     */
    public final static String STARTFIXSONGS = "/fixsongs";
    public final static String STARTMATCHALBUM = "/matchalbum";
    public final static String FINDMATCHALBUM = "/matchalbum_find";
    public final static String EDITMATCHALBUM = "/matchalbum_edit";
    public final static String STARTRENAMEFILES = "/renamefiles";
    public final static String STARTWATCHSONGS = "/watchsongs";
    public final static String STARTDELETEDUPLICATES = "/deleteduplicates";
    public final static String STARTEDITSONGS = "/editsongs";
    public final static String STARTSTATUSREPORT = "/statusreport";
    public final static String STARTNAIMIMPORT = "/naimimport";
    public final static String STARTUNDOCHANGES = "/undochanges";
    public final static String STARTSCRIPTER = "/scripter";
    public final static String STARTMETAGRATER = "/metagrater";
    public final static String STARTAUTOEDIT = "/autoedit";
    public final static String STARTBANDCAMP = "/bandcamp";
    public final static String STARTFIXENCODING = "/fixencoding";
    public final static String STARTADDTOMUSICBRAINZ = "/addtomusicbrainz";
    public final static String STARTAPPLYPREVIEW = "/applypreview";


    /**
     * Routes for sending and uploading support files.
     */
    public final static String SEND_SUPPORT_FILES = "/send_support_files";
    public final static String UPLOAD_SUPPORT_FILES = "/upload_support_files";

    /**
     * Administrative actions on the database, the stored reports and the server.
     */
    public final static String EMPTY_DATABASE = "/empty_database";
    public final static String DELETE_REPORTS = "/delete_reports";
    public final static String SHUTDOWN_GRACEFUL = "/shutdown_graceful";

    //Path Mixins
    public final static String GET_RELEASE_DETAILS = ".get_release_details";
    /**
     * Mixins for running, finding, editing and tracking a task's progress, appended after a path.
     */
    public final static String GO = ".go";
    public final static String GONOW = ".gonow";
    public final static String FIND = ".find";
    public final static String EDIT = ".edit";
    public final static String CHECK_PROGRESS = ".check_progress";
    public final static String UPDATE_PROGRESS = ".update_progress";
    public final static String SUMMARY = ".summary";
    public final static String UPDATE_ARTWORK = ".update_artwork";
    public final static String SAVE_OPTIONS = ".save_options";

    /**
     * Mixins for managing profiles.
     */
    public final static String DELETE_PROFILE = ".delete_profile";
    public final static String CLONE_PROFILE = ".clone_profile";
    public final static String SELECT_PROFILE = ".select_profile";
    public final static String RENAME_PROFILE = ".rename_profile";

    /**
     * Mixins for managing rename masks.
     */
    public final static String DELETE_RENAME_MASK = ".delete_rename_mask";
    public final static String ADD_RENAME_MASK = ".add_rename_mask";
    public final static String EDIT_RENAME_MASK = ".edit_rename_mask";

    /**
     * Mixins for managing scripts.
     */
    public final static String DELETE_SCRIPT = ".delete_script";
    public final static String ADD_SCRIPT = ".add_script";
    public final static String EDIT_SCRIPT = ".edit_script";

    /**
     * Mixins that return example scripts, example masks and example song data.
     */
    public final static String EXAMPLE_SCRIPT = ".example_script";
    public final static String EXAMPLE_MASK = ".example_mask";
    public final static String EXAMPLE_SONG_DATA = ".example_song_data";

    /**
     * Mixins for reading and saving file contents, including the log file.
     */
    public final static String GET_FILE_CONTENTS = ".get_file_contents";
    public final static String SAVE_FILE_CONTENTS = ".save_file_contents";
    public final static String GET_LOGFILE_CONTENTS = ".get_logfile_contents";

    /**
     * Mixins for managing functions.
     */
    public final static String DELETE_FUNCTION = ".delete_function";
    public final static String ADD_FUNCTION = ".add_function";
    public final static String EDIT_FUNCTION = ".edit_function";

    /**
     * Mixins for playing music and for pausing and continuing.
     */
    public final static String PLAY_MUSIC = ".play_music";
    public final static String PAUSE = ".pause";
    public final static String CONTINUE = ".continue";

    /**
     * Mixins for actions applied to a task's results, such as fix, cancel, download, save and
     * process.
     */
    public final static String FIX = ".fix";
    public final static String CANCEL = ".cancel";
    public final static String DOWNLOAD = ".download";
    public final static String SAVE = ".save";
    public final static String PROCESS = ".process";
    public final static String PROCESS_MELCO = ".process_melco";
    public final static String SEED = ".seed";

    /**
     * Mixins for update and the Melco-specific logging and license calls.
     */
    public final static String UPDATE = ".update";
    public final static String LOG_MELCO = ".log_melco";
    public final static String GET_MELCO_LICENSE = ".get_melco_license";

    public final static String DONE = ".done";

    /**
     * Mixins for the task and for accepting or rejecting the EULA.
     */
    public final static String TASK = ".task";
    public final static String EULACCEPT = ".eulaaccept";
    public final static String EULAREJECT = ".eulareject";

    /**
     * Folder tree routes start with "/" even though they sit among the "." mixins.
     */
    public final static String FOLDERTREE = "/foldertree";
    public final static String FOLDERTREESUB = "/foldertreesub";
    public final static String FOLDERVIEWCHANGED = "/folderviewchanged";

    public final static String FOLDER_CREATE = "/foldercreate";

    /**
     * Mixin for checking the AcoustID user key.
     */
    public final static String CHECK_ACOUSTID_USER_KEY = ".check_acoustid_user_key";
}
