/*
 * Server controller for the add-to-MusicBrainz task, kept as one lazily created instance. Its
 * options page comes from AddToMusicBrainzPage, and saving options stores only the maximum album
 * count from the request. addAlbum answers with a redirect to a root path named after the
 * requested file.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AddToMusicBrainzTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.AddToMusicBrainzPage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import spark.Request;
import spark.Response;

public class ServerAddToMusicBrainz extends AbstractServerModifySongs
{
    private static ServerAddToMusicBrainz instance;

    protected ServerAddToMusicBrainz()
    {
        super();
        // The task detail is set after super() so that the inherited task logic uses the
        // add-to-MusicBrainz detail.
        taskDetail =  new AddToMusicBrainzTaskDetail();
    }

    public static ServerAddToMusicBrainz getInstanceOf()
    {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if(instance==null)
        {
            instance =  new ServerAddToMusicBrainz();
        }
        return instance;
    }

    @Override
    protected void saveOptions(Request req)
    {
        UserPreferences up = UserPreferences.getInstance();
        setBasicOptions(req, up);
        up.saveSettingsAndIgnoreException();
    }


    private void setBasicOptions(Request req, UserPreferences up)
    {
        UserOption.MAX_NO_ALBUMS.getUserPref().setValue(req);
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        return new AddToMusicBrainzPage(currentPaths).createPage(null, null, null, null);
    }

    public byte[] addAlbum(Request request, Response response)
    {
        String seedFilename = request.queryParams("filename");

        MainWindow.logger.severe("AddAlbumToMusicBrainz:" + seedFilename);

        // The report folder path is not used in the redirect; only File.getName survives, so
        // "sub/album.html" redirects to "/album.html".
        File addAlbumFile = new File(Platform.getPlatformReportFolder(), seedFilename);
        response.redirect("/" + addAlbumFile.getName());
        // Null is returned because the redirect is the whole response.
        return null;
    }


}
