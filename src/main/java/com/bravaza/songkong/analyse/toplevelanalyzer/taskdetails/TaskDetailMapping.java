/*
 * Finds the task-detail object for a task, either from a web route path or from a preference
 * profile key. Both maps are static HashMaps filled once by the static initializer when the class
 * is first used. Each map holds its own instances, so looking up the same task through the two
 * methods returns two different objects. The route map has fourteen entries and the profile map
 * thirteen; "/bandcamp" has no profile-key counterpart.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import java.util.HashMap;
import java.util.Map;

import spark.Request;

public class TaskDetailMapping
{
    private static Map<String,AbstractTaskDetail> mapping = new HashMap<>();

    private static Map<String,AbstractTaskDetail> profileMapping = new HashMap<>();

    /**
     * The route keys for Status Report, Undo Changes and Watch Songs equal what those details
     * return from getRoutePath; a key that drifts from its detail's route makes lookups for that
     * task return null.
     */
    static
    {
        mapping.put("/statusreport",new StatusReportTaskDetail());
        mapping.put("/fixsongs",new FixSongsTaskDetail());
        mapping.put("/renamefiles",new RenameFilesTaskDetail());
        mapping.put("/naimimport",new NaimImportTaskDetail());
        mapping.put("/watchsongs",new WatchSongsTaskDetail());
        mapping.put("/deleteduplicates",new DeleteDuplicatesTaskDetail());
        mapping.put("/undochanges",new UndoChangesTaskDetail());
        mapping.put("/metagrater",new MetaGraterTaskDetail());
        mapping.put("/matchalbum",new MatchAlbumTaskDetail());
        mapping.put("/autoedit",new AutoEditTaskDetail());
        mapping.put("/scripter",new ScripterTaskDetail());
        mapping.put("/bandcamp",new BandcampTaskDetail());
        mapping.put("/fixencoding",new FixCharsetEncodingTaskDetail());
        mapping.put("/addtomusicbrainz", new AddToMusicBrainzTaskDetail());

        // Profile keys are preference names rather than paths, and getTaskDetailForProfile is
        // their only reader.
        profileMapping.put("currentStatusReportProfile",new StatusReportTaskDetail());
        profileMapping.put("currentFixSongsProfile",new FixSongsTaskDetail());
        profileMapping.put("currentRenameFilesProfile",new RenameFilesTaskDetail());
        profileMapping.put("currentNaimImportProfile",new NaimImportTaskDetail());
        profileMapping.put("currentWatchSongsProfile",new WatchSongsTaskDetail());
        profileMapping.put("currentDeleteDuplicatesProfile",new DeleteDuplicatesTaskDetail());
        profileMapping.put("currentUndoChangesProfile",new UndoChangesTaskDetail());
        profileMapping.put("currentMetaGraterProfile",new MetaGraterTaskDetail());
        profileMapping.put("currentMatchAlbumProfile",new MatchAlbumTaskDetail());
        profileMapping.put("currentAutoEditProfile",new AutoEditTaskDetail());
        profileMapping.put("currentScripterProfile",new ScripterTaskDetail());
        profileMapping.put("currentFixEncodingProfile",new FixCharsetEncodingTaskDetail());
        profileMapping.put("currentAddToMusicBrainzProfile", new AddToMusicBrainzTaskDetail());
    }

    /**
     * Returns null for any path not registered, including a path that still carries an extension
     * such as ".html".
     */
    public static AbstractTaskDetail getTaskDetail(String routePath)
    {
        return mapping.get(routePath);
    }

    public static AbstractTaskDetail getTaskDetailForProfile(String profile)
    {
        return profileMapping.get(profile);
    }

    /**
     * Finds the task from the request uri, using the part before the first '.' as the route path.
     */
    public static AbstractTaskDetail getTaskDetailFromReferrer(Request request)
    {
        // Cuts the URI at its first dot, so "/statusreport.html" becomes "/statusreport". A URI
        // with no dot makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException. A prefix that matches no key yields null.
        String taskFromMap = request.uri().substring(0,request.uri().indexOf('.'));
        return getTaskDetail(taskFromMap);
    }
}
