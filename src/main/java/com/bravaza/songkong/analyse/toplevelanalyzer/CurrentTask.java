/*
 * Maps each top-level task to the AbstractTaskDetail subclass that carries out its details, along
 * with a flag saying whether the task's set is deterministic. getTaskDetail builds a fresh task
 * detail by reflection through that class's no-argument constructor, and it returns null if this
 * cannot be done.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AddToMusicBrainzTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;

import java.lang.reflect.Constructor;

/**
 * Each task is an enum value with the class implementing its task detail.
 * Some tasks are deterministic and some are not.
 */
public enum CurrentTask
{
    STATUS_REPORT(StatusReportTaskDetail.class, true),
    FIX_SONGS(FixSongsTaskDetail.class, true),
    EDIT_SONGS(EditSongsTaskDetail.class, true),
    RENAME_FILES(RenameFilesTaskDetail.class, true),
    WATCH_SONGS(WatchSongsTaskDetail.class, false),   //None deterministic
    DELETE_DUPLICATES(DeleteDuplicatesTaskDetail.class, true),
    UNDO_CHANGES(UndoChangesTaskDetail.class, false),  //None deterministic
    NAIM_IMPORT(NaimImportTaskDetail.class, true),
    META_GRATER(MetaGraterTaskDetail.class, true),
    MATCH_ALBUM(MatchAlbumTaskDetail.class, true),
    AUTO_EDIT(AutoEditTaskDetail.class, true),
    BANDCAMP(BandcampTaskDetail.class, true),
    FIX_CHARSET_ENCODING(FixCharsetEncodingTaskDetail.class, true),
    SCRIPTER(ScripterTaskDetail.class, true),
    ADD_TO_MUSICBRAINZ(AddToMusicBrainzTaskDetail.class, true),
    APPLY_LAST_PREVIEW(ApplyPreviewDetail.class, true);

    /**
     * A raw Class. getTaskDetail needs it to declare a no-argument constructor and to be a
     * subclass of AbstractTaskDetail, because otherwise the lookup or the cast fails and the
     * caller gets null.
     */
    Class taskDetailClass;

    /**
     * Only WATCH_SONGS and UNDO_CHANGES pass false, and every other constant passes true.
     */
    boolean isSetDeterministic;

    CurrentTask(Class taskDetailClass, boolean isSetDeterministic)
    {
        this.taskDetailClass = taskDetailClass;
        this.isSetDeterministic = isSetDeterministic;
    }

    public AbstractTaskDetail getTaskDetail()
    {
        try
        {
            // getDeclaredConstructor finds a no-argument constructor of any visibility.
            // setAccessible is never called, though, so for an inaccessible one newInstance throws
            // IllegalAccessException, which is caught below.
            Constructor<?> ctor = taskDetailClass.getDeclaredConstructor();
            // Each call builds a new object, so separate callers never share task-detail state.
            AbstractTaskDetail object = (AbstractTaskDetail) ctor.newInstance();
            return object;
        }
        //Return null if the task detail cannot be instantiated
        catch (Exception ex)
        {
            // This catch takes the exceptions from the constructor lookup, the invocation and the
            // cast alike, so callers must handle a null result.
            return null;
        }
    }

    public boolean isSetDeterministic()
    {
        return isSetDeterministic;
    }
}
