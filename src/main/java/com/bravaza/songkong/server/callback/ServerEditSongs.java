/*
 * Handles web requests for the edit-songs task and for changing artwork during an edit. startTask
 * builds a FileMapping from the chosen folder and the submitted base folder, then hands it, along
 * with the whole query map, to an EditSongsController running on a background thread.
 * createProgress, updateProgress and cancelTask follow the same polling and two-stage cancel cycle
 * as ServerDeleteDuplicates, through the static EditSongsController.isRemoteCompleted flag and
 * SongKong's task monitor. updateArtwork takes either a base64 data URL or an http address, stores
 * the image through ImageCache, and returns a small JSON description of it, or an empty string
 * when nothing was stored.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.analyse.toplevelanalyzer.EditSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.EditSongsReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.EditSongsProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.EditSongsCounters;
import com.bravaza.songlayer.CoverImage;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.QueryParamsMap;
import spark.Request;
import spark.Response;

public class ServerEditSongs 
{
    /**
     * Assigned by createProgress and used by cancelTask; it is null until the progress page has
     * been created.
     */
    private EditSongsProgressPage progressPage;
    private static ServerEditSongs instance;

    private ServerEditSongs()
	{
	}
	
	/**
	 * Returns the single shared handler, creating it on first call, so the progress page survives
	 * between requests.
	 */
	public static ServerEditSongs getInstanceOf()
	{
		if(instance==null)
		{
			instance = new ServerEditSongs();
		}
		return instance;
    }
    
    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }
    
	//Handle request to start the task
	public String startTask(Request request, Response response)
	{
        try
        {
            Path path = CmdRemote.currentPath;
           	// With no folder chosen, the browser is sent back to the start page.
           	if (path == null)
        	{
        		response.redirect("/");
            	return "";
        	}

            // On cancel, the index page is rebuilt and the redirect carries the current time in
            // milliseconds, so each URL differs.
            if (request.queryParams("cancel") != null)
            {
                StartPage.recreateIndexPage();
        		response.redirect("/?"+new Date().getTime());
            	return "";
            }
            
            if (request.queryParams("start") != null)
            {
            	// A missing basefolder parameter makes Paths.get fail inside configureFileMapping,
            	// and that failure is only logged by the catch below.
            	Task task = new Task(configureFileMapping(request,path),request.queryMap());
                // A fresh single-thread executor runs the task; shutdown lets it finish while this
                // request returns at once.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(task);
                executor.shutdown();
                response.redirect("/editsongs.check_progress");
            }
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to edit songs:" + e.getMessage());
        }
        return "";
	}
    /**
     * Create the progress page for the task
     */
	public String createProgress(Request request, Response response)
	{
        // Builds the page that cancelTask later reuses, showing any errors or info queued by an
        // earlier run.
        progressPage = new EditSongsProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
	}

	public String updateProgress(Request request, Response response)
	{
        // On completion the flag, task monitor and counters are cleared before the report URL is
        // returned, so the next task starts fresh.
        if(EditSongsController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();
            EditSongsController.isRemoteCompleted = false;
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            return EditSongsReport.getInstance().getReport().getUrl();
        }
        else
        {
            // While running, each poll returns the current counter values rendered for the
            // progress bars.
            EditSongsCounters counters = new EditSongsCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }

	public String cancelTask(Request request, Response response)
	{
        // The first cancel stops the task. A second cancel stops report creation. Any later cancel
        // only repeats the report-cancel message.
        if(!SongKong.getTaskMonitor().isUserCancelled())
		{
            CmdLogger.log("---------------ServerEditSongs:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
			return progressPage.createPage(null,null,null, InfoMessage.MSG_EDIT_SONGS_TASK_CANCELLED.getMsg());
		}
		else if(!SongKong.getTaskMonitor().isReportCancelled())
		{
            CmdLogger.log("---------------ServerEditSongs:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
			return progressPage.createPage(null,null,null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
		}
		else
			return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
	}

    /**
     * Carries the mapping and the request's query parameters onto the worker thread for the
     * controller.
     */
    class Task implements Runnable
    {
        private QueryParamsMap queryMap;
        private FileMapping fileMapping;

        public Task(FileMapping fileMapping,  QueryParamsMap queryMap)
        {
            this.fileMapping = fileMapping;
            this.queryMap = queryMap;
        }
        public void run()
        {
            try
            {
                // Counters are reset first so the progress reflects only this edit.
                Counters.resetCounters();
                EditSongsController editSongsController = new EditSongsController();
                editSongsController.start(fileMapping,queryMap);
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to start edit songs:" + ex.getMessage());
                // The exception class is included in the queued message. Setting the flag makes
                // the next poll finish and return the report URL.
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
                EditSongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Configure our file mapping
     */
    protected FileMapping configureFileMapping(Request request, Path path)
    {
        // The mapping ends up with a single pair linking the scanned path to the submitted base
        // folder.
        String baseFolder = request.queryParams("basefolder");
        FileMapping fileMapping = new FileMapping(path);
        // Existing entries in both directions are cleared first, so no other base folder remains.
        fileMapping.getPathToBaseMapping().clear();
        fileMapping.getBaseToPathMapping().clear();
        fileMapping.setBaseFolder(path, Paths.get(baseFolder));
        return fileMapping;
    }

    private String convertImageDetailsToJson(CoverImage coverImage)
    {
        // A 600 by 400 image gives {"path":"<data key>", "dim":"600 x 400"}.
        return String.format("{\"path\":\"%s\", \"dim\":\"%s\"}",coverImage.getDataKey(),coverImage.getWidth() + " x " + coverImage.getHeight());
    }

    public String updateArtwork(Request request, Response response)
    {
        try
        {
            // Stays empty unless an image is stored, so every failed branch returns an empty
            // string.
            String imageLocation = "";
            String body = request.body();
            MainWindow.logger.severe("Decoding Image:" + body);
            if(body.contains(";base64"))
            {
                // In a data URL, everything after the first comma is the payload. The MIME decoder
                // ignores characters outside the base64 alphabet, such as line breaks.
                byte[] imageData = Base64.getMimeDecoder().decode(body.substring(body.indexOf(',') + 1));
                BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, "internet");
                // Null means the decoded bytes could not be read as an image.
                if (bi != null)
                {
                    // The cache key is derived from the raw bytes, and the minimum and maximum
                    // image sizes come from preferences; a null result means the image was not
                    // stored.
                    CoverImage coverImage = ImageCache.saveNewCoverImage(bi,imageData, "internet",CoverImage.createKeyFromData(imageData),UserPreferences.getInstance().getMinImageSize(),UserPreferences.getInstance().getMaxImageSize());
                    if(coverImage!=null)
                    {
                        SongCache.saveImagesForReport(coverImage, null);
                        imageLocation = convertImageDetailsToJson(coverImage);
                    }
                    else
                    {
                        MainWindow.logger.severe("Unable To Save BufferedImage as CoverImage:" + body);
                    }
                }
                else
                {
                    MainWindow.logger.severe("Unable To Decode Base 64 Image:" + body);
                }
            }
            else if(body.startsWith("http"))
            {
                // For a plain URL the bytes are fetched directly, and the URL itself is passed as
                // the source where the data-URL branch passes "internet".
                byte[] imageData = RemoteArtworkLookup.getDirectImage(body);
                if (imageData!= null)
                {
                    BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, body);
                    CoverImage coverImage = ImageCache.saveNewCoverImage(bi,imageData, "internet",CoverImage.createKeyFromData(imageData),UserPreferences.getInstance().getMinImageSize(),UserPreferences.getInstance().getMaxImageSize());
                    SongCache.saveImagesForReport(coverImage, null);
                    imageLocation = convertImageDetailsToJson(coverImage);
                }
                else
                {
                    MainWindow.logger.severe("Unable To Decode Image:" + body);
                }
            }
            else
            {
                MainWindow.logger.severe("Unrecognised Image Data:" + body);
            }
            return imageLocation;
        }
        catch(Exception ex)
        {
            // Any exception, including one from the base64 decoder or the download, is logged, and
            // an empty string is returned.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }
}
