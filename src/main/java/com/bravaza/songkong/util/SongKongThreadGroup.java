/*
 * Supplies one lazily created ThreadGroup that SongKongThreadFactory places its threads into, plus
 * string constants for thread names. Most constants are fully qualified class names taken from
 * Class.getName(); the rest are fixed strings. uncaughtException overrides the inherited
 * ThreadGroup handling, which would pass the throwable up to the parent group, and writes a single
 * warning line instead.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.analyse.analyser.task.UndoChanges;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.musicbrainz.WikipediaArtistArtworkOnlineLookup;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.fileloader.worker.DeleteDuplicatesLoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerAutoEdit;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerBandcamp;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerEditSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixCharsetEncoding;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerMetaGrater;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerNaimImport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerRenameFiles;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerScripter;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerStatusReport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerUndoChanges;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerWatchSongs;
import com.bravaza.songkong.ui.MainWindow;

public class SongKongThreadGroup extends ThreadGroup
{
	private static final String SONGKONG_THREAD_GROUP = "Song Kong Thread Group";
    /**
     * Holds the single instance, and stays null until getInstanceOf first runs.
     */
    private static SongKongThreadGroup songkongThreadGroup;

    /**
     * Fixed strings, not class names.
     */
    public final static String THREAD_STREAM_GOBBLER = "StreamGobbler";
    public final static String THREAD_LOAD_SONG_COUNTFILES = "SongLoaderCountFiles";
    /**
     * Computed from the class at initialisation, so renaming or moving one of these classes
     * changes the constant's value.
     */
    public final static String THREAD_LOAD_FOLDER_WORKER = LoadFolderWorker.class.getName();
    public final static String THREAD_LOAD_SONGLOADER = SongLoader.class.getName();
    public final static String THREAD_LOAD_DELETE_SONG_WORKER = DeleteDuplicatesLoadFolderWorker.class.getName();
    public final static String THREAD_UNDO_CHANGES = UndoChanges.class.getName();
    public final static String THREAD_ITUNES_MODEL_WORKER = "ITunesModelWorker";
    public final static String THREAD_ITUNES_UPDATE = "ITunesUpdate";
    public final static String THREAD_ARTIST_ONLINE_LOOKUP = WikipediaArtistArtworkOnlineLookup.class.getName();
    public final static String THREAD_WORKER ="Worker";

    /**
     * Constants for the server-side tasks, each the fully qualified name of its Server class.
     */
    public final static String THREAD_REMOTE_FIX_SONGS = ServerFixSongs.class.getName();
    public final static String THREAD_REMOTE_BANDCAMP = ServerBandcamp.class.getName();
    public final static String THREAD_REMOTE_WATCH_SONGS = ServerWatchSongs.class.getName();
    public final static String THREAD_REMOTE_NAIM_IMPORT = ServerNaimImport.class.getName();
    public final static String THREAD_REMOTE_RENAME_FILES = ServerRenameFiles.class.getName();
    public final static String THREAD_REMOTE_UNDO_CHANGES = ServerUndoChanges.class.getName();
    public final static String THREAD_REMOTE_FIX_CHARSET_ENCODING = ServerFixCharsetEncoding.class.getName();
    public final static String THREAD_REMOTE_META_GRATER = ServerMetaGrater.class.getName();
    public final static String THREAD_REMOTE_SCRIPTER = ServerScripter.class.getName();
    public final static String THREAD_REMOTE_AUTO_EDIT = ServerAutoEdit.class.getName();

    public final static String THREAD_SONG_SAVER = SongSaver.class.getName();

    public final static String THREAD_REMOTE_EDIT_SONGS = ServerEditSongs.class.getName();

    public final static String THREAD_REMOTE_STATUS_REPORT = ServerStatusReport.class.getName();

    private SongKongThreadGroup()
	{
		// super(name) makes the parent the thread group of whichever thread first calls
		// getInstanceOf.
		super(SONGKONG_THREAD_GROUP);
	}

	public static SongKongThreadGroup getInstanceOf()
	{
		if(songkongThreadGroup == null)
		{
			songkongThreadGroup = new SongKongThreadGroup();
		}
		return songkongThreadGroup;
	}

	/**
	 * Logs a warning for any throwable not caught by a thread in this group
	 * @param t
	 * @param e
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// The text is chosen in order: the throwable's own message, else its cause's message, else
		// a fixed note. An exception with a null message whose cause says timeout logs cause
		// was:timeout. Only the text and the thread name are logged, never the stack trace.
		if(e.getMessage() != null)
				MainWindow.logger.warning("Uncaught throwable:" + e.getMessage() + " on thread:" + t.getName() + " caught by SongKongThreadGroup");
		else
		{
			if( e.getCause()!= null && e.getCause().getMessage() != null)
			{
				MainWindow.logger.warning("Uncaught throwable, cause was:" + e.getCause().getMessage() + " on thread:" + t.getName() + " caught by SongKongThreadGroup");
			}
			else
			{
				MainWindow.logger.warning("Uncaught throwable with no error message on thread:" + t.getName() + " caught by SongKongThreadGroup");
			}
		}
	}
}
