/*
 * Catalogue of numbered messages the server returns to clients, each pairing a code with English
 * text. getOkMsg and getErrorMsg turn a constant into a colon-separated string: a success flag (0)
 * or error flag (1), then the code, then the text. The constants fall into groups: missing input,
 * a task already running, task state, unexpected errors per operation, refusals to shut down while
 * a task runs, and language and profile updates.
 */
package com.bravaza.songkong.server.callback;

/**
 * Server Api Message
 */
public enum ServerApiMessage
{
    NO_FOLDER_PROVIDED(1001, "No Folder Provided"),
    FOLDER_DOES_NOT_EXIST(1001, "Folder does not exist:"),

    FIX_SONGS_ALREADY_STARTED(1002, "Fix Songs task already started"),
    DELETE_DUPLICATES_ALREADY_STARTED(1003, "Delete Duplicates task already started"),
    UNDO_CHANGES_ALREADY_STARTED(1004, "Undo Changes task already started"),
    EDIT_METADATA_ALREADY_STARTED(1005, "Edit Songs task already started"),
    STATUS_REPORT_ALREADY_STARTED(1006, "Status Report task already started"),

    FIX_SONGS_UNEXPECTED_ERROR(1007, "Fix Songs failed with Unexpected Error:"),

    TASK_NOT_RUNNING(1008, "No Task is running"),
    TASK_ALREADY_COMPLETED(1009, "Task Already Completed"),
    TASK_CANCELLING(1010, "Cancelling Task"),
    TASK_CANCELLING_REPORT_CREATION(1011, "Cancelling Task Report Creation"),
    TASK_ALREADY_CANCELLED(1012, "Task has already been cancelled"),

    FIX_SONGS_CANCEL_UNEXPECTED_ERROR(1013, "Fix Songs Cancel failed with Unexpected Error:"),

    FIX_SONGS_PROGRESS_UNEXPECTED_ERROR(1014, "Fix Songs Progress failed with Unexpected Error:"),

    SHUTDOWN_UNEXPECTED_ERROR(1015, "Shutdown failed with Unexpected Error:"),
    NO_FIX_SONGS(1016, "No Fix Songs report could be found"),

    CANNOT_SHUTDOWN_FIX_SONGS_ALREADY_STARTED(1017, "Cannot Shutdown because Fix Songs task already started"),
    CANNOT_SHUTDOWN_DELETE_DUPLICATES_ALREADY_STARTED(1018, "Cannot Shutdown because Delete Duplicates task already started"),
    CANNOT_SHUTDOWN_UNDO_CHANGES_ALREADY_STARTED(1019, "Cannot Shutdown because Undo Changes task already started"),
    CANNOT_SHUTDOWN_EDIT_METADATA_ALREADY_STARTED(1020, "Cannot Shutdown because Edit Songs task already started"),
    CANNOT_SHUTDOWN_STATUS_REPORT_ALREADY_STARTED(1021, "Cannot Shutdown because Status Report task already started"),

    GET_LANGUAGE_UNEXPECTED_ERROR(1022, "Get Language failed with Unexpected Error:"),
    MODIFY_LANGUAGE_UNEXPECTED_ERROR(1023, "Update Language failed with Unexpected Error:"),
    MODIFY_LANGUAGE_NOT_SUPPORTED_LANGUAGE(1024, "Update Language, not supported language:"),
    MODIFY_LANGUAGE_NO_LANGUAGE_PROVIDED(1025, "Update Language, no language provided"),
    GET_LANGUAGES_UNEXPECTED_ERROR(1026, "Get Languages failed with Unexpected Error:"),
    GET_PROFILE_UNEXPECTED_ERROR(1027, "Get Profile failed with Unexpected Error:"),
    GET_PROFILES_UNEXPECTED_ERROR(1028, "Get Profiles failed with Unexpected Error:"),
    MODIFY_PROFILE_UNEXPECTED_ERROR(1029, "Update Profile failed with Unexpected Error:"),
    MODIFY_PROFILE_NOT_FOUND(1030, "Update Profile failed because unable to find profile file:"),

    CANNOT_SHUTDOWN_WATCH_SONGS_ALREADY_STARTED(1031, "Cannot Shutdown because Watch Songs task already started"),
    WATCH_SONGS_ALREADY_STARTED(1032, "Watch Songs task already started"),
    RENAME_FILES_ALREADY_STARTED(1033, "Rename Files task already started"),
    NAIM_IMPORT_ALREADY_STARTED(1034, "Naim Import task already started"),

    CANNOT_SHUTDOWN_RENAME_FILES_ALREADY_STARTED(1035, "Cannot Shutdown because Rename Files already started"),
    CANNOT_SHUTDOWN_NAIM_IMPORT_ALREADY_STARTED(1035, "Cannot Shutdown because Naim Import task already started");

    /**
     * Both fields can be changed through the setters. Each enum constant is a single instance for
     * the whole JVM, so a change made by one caller is seen by every other caller of that
     * constant.
     */
    private int msgNo;
    private String message;

    ServerApiMessage(int msgNo, String message)
    {
        this.msgNo = msgNo;
        this.message = message;
    }

    /**
     * Joins code and text with a colon. It reads the text through getMessage, so a value set by
     * setMessage is used.
     */
    private String getMsgNoWithMsg()
    {
        return msgNo + ":" + getMessage();
    }

    public String getOkMsg()
    {
        // For example, NO_FIX_SONGS.getOkMsg() yields "0:1016:No Fix Songs report could be found".
        return "0:" + getMsgNoWithMsg();
    }

    public String getErrorMsg()
    {
        // For example, TASK_NOT_RUNNING.getErrorMsg() yields "1:1008:No Task is running". Texts
        // that end in a colon, such as FOLDER_DOES_NOT_EXIST, come out with nothing after that
        // colon.
        return "1:" + getMsgNoWithMsg();
    }

    public int getMsgNo()
    {
        return msgNo;
    }

    public void setMsgNo(int msgNo)
    {
        this.msgNo = msgNo;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
