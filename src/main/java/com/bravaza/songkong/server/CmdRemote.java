/*
 * Runs the application as a long-lived web server. start() sets up an embedded Jetty server
 * through Spark and serves report files and classpath resources. It then registers either a small
 * reports-only route set (minimal mode) or the full browser UI plus a JSON API, and blocks its
 * thread until it is interrupted. Most task groups share one route lifecycle: choose a profile,
 * go, fix or gonow, poll progress, pause, continue or cancel, and summary. Each group's routes
 * call one handler object fetched when routes are configured. The static currentPaths field is
 * read by those handlers at request time, and the static progress helpers reshape the bars of the
 * shared current task's counters.
 */
package com.bravaza.songkong.server;

import com.bravaza.songkong.cmdline.Cmd;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.server.callback.ReportsList;
import com.bravaza.songkong.server.callback.ServerAbout;
import com.bravaza.songkong.server.callback.ServerAdmin;
import com.bravaza.songkong.server.callback.ServerApi;
import com.bravaza.songkong.server.callback.ServerCreateSupportFiles;
import com.bravaza.songkong.server.callback.ServerDeleteReports;
import com.bravaza.songkong.server.callback.ServerEmptyDatabase;
import com.bravaza.songkong.server.callback.ServerLicense;
import com.bravaza.songkong.server.callback.ServerPreferences;
import com.bravaza.songkong.server.callback.ServerProfile;
import com.bravaza.songkong.server.callback.ServerShutdownGraceful;
import com.bravaza.songkong.server.callback.ServerStart;
import com.bravaza.songkong.server.callback.ServerUploadSupportFiles;
import com.bravaza.songkong.server.callback.WebCreateFolder;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerAddToMusicBrainz;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerApplyPreview;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerAutoEdit;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerBandcamp;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerDeleteDuplicates;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerEditMatchAlbum;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerEditSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixCharsetEncoding;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerMatchAlbum;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerMetaGrater;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerNaimImport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerRenameFiles;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerScripter;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerStatusReport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerUndoChanges;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerWatchSongs;
import com.bravaza.songkong.server.page.ApplyPreviewPage;
import com.bravaza.songkong.server.page.CreateForumTopicSupportFilesPage;
import com.bravaza.songkong.server.page.CreateSupportFilesPage;
import com.bravaza.songkong.server.page.EditSongsPage;
import com.bravaza.songkong.server.page.MatchAlbumEditPage;
import com.bravaza.songkong.server.page.MatchAlbumResultsPage;
import com.bravaza.songkong.server.page.RemoteUICreateFolderTree;
import com.bravaza.songkong.server.page.SelectProfilePage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.ThreadPool;

import spark.Filter;
import spark.Spark;
import spark.embeddedserver.EmbeddedServers;
import spark.embeddedserver.jetty.EmbeddedJettyFactory;
import spark.embeddedserver.jetty.JettyServerFactory;

/**
 * When running in command line mode you have the option of running as a daemon process and then accessing the
 * work using the browser
 */
public class CmdRemote extends Cmd
{
    /**
     * Static and shared by every route lambda below. The lambdas read it each time a request is
     * served, not when the routes are registered, so a value stored here after start() is still
     * seen by later .go, /editsongs.go and /send_support_files requests. As a Java static
     * reference, it holds null until something assigns it, and that null is what the handlers then
     * receive.
     */
    public static List<Path> currentPaths;

    /**
     * Created with the instance and handed out by getCounters(); nothing in this class adds
     * counters to it. The progress bars that the static helpers at the end of the class change
     * belong to the current task's own Counters, not to this object.
     */
    private Counters dummyCounters = new Counters();

    /**
     * Returns the same object on every call, so all callers of one CmdRemote share a single
     * Counters instance.
     */
    @Override
    public Counters getCounters()
    {
        return dummyCounters;
    }

    /**
     * Read once inside start(List) to choose between the reports-only routes and the full UI.
     * setMinimal() therefore has to be called before start(), because changing the flag later does
     * not re-register anything. Nothing in the class sets it back to false.
     */
    private boolean isMinimal=false;

    /**
     * One-way switch into minimal mode; it only takes effect if called before start().
     */
    public void setMinimal()
    {
        isMinimal=true;
    }

    /**
     * Passes an empty file list on. Every start overload ends in start(List), which does not
     * return until the thread is interrupted.
     */
    public void start()
    {
        List<File> files = new ArrayList<>();
        start(files);
    }

    /**
     * Wraps the single file in a one-element list and delegates, so this overload blocks in the
     * same way as the others.
     */
    @Override
    public void start(File musicFile)
    {
        List<File> files = new ArrayList<>();
        files.add(musicFile);
        start(files);
    }

    /**
     * Configure Json web end points
     */
    private void configureApiWebEndPoints()
    {
        // Spark joins each path() prefix to the route string exactly as written. So "/start" under
        // "/api" and "/fixsongs" becomes /api/fixsongs/start, while ".cancel" becomes
        // /api/fixsongs.cancel, with no slash before the dot. Each handler builds a new ServerApi
        // per request, so nothing is kept in a handler object between calls. Every API route is a
        // GET, including those that update the language or shut down.
        Spark.path("/api", () ->
        {
            Spark.path("/fixsongs", () ->
            {
                Spark.get("/start", (request, response) -> new ServerApi().fixSongsStart(request, response));
                Spark.get(".cancel", (request, response) -> new ServerApi().fixSongsCancel(request, response));
                Spark.get(".progress", (request, response) -> new ServerApi().fixSongsProgress(request, response));
                Spark.get(".report", (request, response) -> new ServerApi().fixSongsReport(request, response));
            });
            // Two shutdown entry points, /api/shutdown/start and /api/shutdown.force, each
            // answered by a fresh ServerApi.
            Spark.path("/shutdown", () ->
            {
                Spark.get("/start", (request, response) -> new ServerApi().shutdownStart(request, response));
                Spark.get(".force", (request, response) -> new ServerApi().shutdownForce(request, response));
            });
            // Language lookup, language list and language update, for example
            // /api/preferences.get.language. The dot-joined names sit directly on the
            // /api/preferences prefix.
            Spark.path("/preferences", () ->
            {
                Spark.get(".get.language", (request, response) -> new ServerApi().getLanguage(request, response));
                Spark.get(".get.languages", (request, response) -> new ServerApi().getLanguages(request, response));
                Spark.get(".update.language", (request, response) -> new ServerApi().modifyLanguage(request, response));

            });
        });
    }
    
    /**
     * Registers only what minimal mode serves. The report list is answered at both / and
     * /reports_local with true passed to processRoute, where the full UI's /reports passes false.
     * No start page, preference, profile or API routes exist in this mode.
     */
    private void configureMinimalEndPoints()
    {
        Spark.get("/", (request, response) -> new ReportsList().processRoute(request, response, true));
        Spark.get("/reports_local", (request, response) -> new ReportsList().processRoute(request, response, true));

        // The handler is fetched once here and captured by the lambda, so every .play_music
        // request in minimal mode goes to that same object.
        ServerFixSongs ssfs = ServerFixSongs.getInstanceOf();        
        Spark.path("/fixsongs", () ->
        {
            Spark.get(".play_music", (request, response) -> ssfs.playUrl(request, response));
        });
        
        // The seed route is the only other task route kept in minimal mode. Like the one above, it
        // is bound to a handler fetched once at configuration time.
        ServerAddToMusicBrainz smb = ServerAddToMusicBrainz.getInstanceOf();
        Spark.path("/addtomusicbrainz", () ->
        {
            Spark.get(".seed", (request, response) -> smb.addAlbum(request, response));
        });
    }
    
    /**
     * Configure web end points
     */
    public void configureWebEndPoints()
    {
        // Marks the shared configuration as remote before any route is mapped, so every handler
        // invoked later runs with remote mode already set.
        SongKong.songKong.config.setRemote(true);

        // / and /index.html are handled identically. Each request goes through
        // StartPage.recreateIndexPageAndRedirect rather than serving the page generated once in
        // start(), and a StartPage is constructed just before that static call.
        Spark.get("/", (request, response) ->
        {
            new StartPage();
            return StartPage.recreateIndexPageAndRedirect(request, response);
        });

        Spark.get("/index.html", (request, response) ->
        {
            new StartPage();
            return StartPage.recreateIndexPageAndRedirect(request, response);
        });

        // The update check runs again on every request. no-store stops the browser from caching
        // the rendered answer and reusing it, and the content type declares UTF-8 HTML for the
        // rendered output.
        Spark.get("/check-for-updates", (request, response) ->
        {
            response.type("text/html; charset=UTF-8");
            response.header("Cache-Control", "no-store");
            return CheckVersion.checkForUpdatesForRemote().render();
        });

        // Start-page routes. .task is bound for both POST and GET to the same processRoutes call,
        // so the handler sees either form. The EULA accept and reject posts and .done each get a
        // new ServerStart per request.
        Spark.path("/start", () ->
        {
            Spark.post(".task", (request, response) -> new ServerStart().processRoutes(request, response));
            Spark.get(".task", (request, response) -> new ServerStart().processRoutes(request, response));
            Spark.post(".eulaaccept", (request, response) -> new ServerStart().eulaAccepted(request, response));
            Spark.post(".eulareject", (request, response) -> new ServerStart().eulaRejected(request, response));
            Spark.get(".done", (request, response) -> new ServerStart().processTaskCompleted(request, response));
        });

        // /foldertree roots the tree at entry 0 of the recent-path list kept in GeneralPreferences
        // and passes false as the final flag. /foldertreesub uses the two-argument overload that
        // takes only the request and response.
        Spark.get("/foldertree", (request, response) -> RemoteUICreateFolderTree.createFolderJsonData(request,response,GeneralPreferences.getInstance().getRecentPath(0),false));
        Spark.get("/foldertreesub", (request, response) -> RemoteUICreateFolderTree.createFolderJsonData(request,response));

        // The folder view toggle bypasses the callback classes and hands the request straight to
        // the GeneralPreferences singleton.
        Spark.get("/folderviewchanged", (request, response) -> GeneralPreferences.getInstance().modifyDockerShowOnlyMusicFromRemoteUI(request,response));

        // The full UI's report list passes false, where the minimal routes pass true, to the same
        // ReportsList handler.
        Spark.get("/reports", (request, response) -> new ReportsList().processRoute(request, response, false));

        // Preference editing. .go renders the page and .process saves the main form. Each
        // remaining POST handles one edit of rename masks, scripts, functions, example data or
        // files. Every route creates a new ServerPreferences, so no edit state survives in the
        // handler object between requests.
        Spark.path("/preferences", () ->
        {
            Spark.get(".go", (request, response) -> new ServerPreferences().processRoute(request, response));
            Spark.post(".process", (request, response) -> new ServerPreferences().process(request, response));
            
            Spark.post(".delete_rename_mask", (request, response) -> new ServerPreferences().deleteMask(request, response));
            Spark.post(".add_rename_mask", (request, response) -> new ServerPreferences().addMask(request, response));
            Spark.post(".edit_rename_mask", (request, response) -> new ServerPreferences().editMask(request, response));

            Spark.post(".delete_script", (request, response) -> new ServerPreferences().deleteScript(request, response));
            Spark.post(".add_script", (request, response) -> new ServerPreferences().addScript(request, response));
            Spark.post(".edit_script", (request, response) -> new ServerPreferences().editScript(request, response));
            // Checks a script against example data. It is a POST like the other editors, so the
            // script text travels in the request body rather than the URL.
            Spark.post(".example_script", (request, response) -> new ServerPreferences().verifyScriptAgainstExampleData(request, response));

            Spark.post(".delete_function", (request, response) -> new ServerPreferences().deleteJavascriptFunction(request, response));
            Spark.post(".add_function", (request, response) -> new ServerPreferences().addJavascriptFunction(request, response));
            Spark.post(".edit_function", (request, response) -> new ServerPreferences().editJavascriptFunction(request, response));

            Spark.post(".check_acoustid_user_key", (request, response) -> new ServerPreferences().checkAcoustidUserKey(request, response));

            Spark.post(".example_mask", (request, response) -> new ServerPreferences().verifyMaskAgainstExampleData(request, response));
            Spark.post(".example_song_data", (request, response) -> new ServerPreferences().saveExampleSongData(request, response));

            // Reading and saving property files and reading the log file also go through POST,
            // with the file or content carried in the request rather than the path.
            Spark.post(".get_file_contents", (request, response) -> new ServerPreferences().getPropertyFileContents(request, response));
            Spark.post(".save_file_contents", (request, response) -> new ServerPreferences().savePropertyFileContents(request, response));
            Spark.post(".get_logfile_contents", (request, response) -> new ServerPreferences().getLogFileContents(request, response));
        });

        // About page: the same .go (GET render) and .process (POST save) pair as preferences, each
        // with a fresh ServerAbout.
        Spark.path("/about", () ->
        {
            Spark.get(".go", (request, response) -> new ServerAbout().processRoute(request, response));
            Spark.post(".process", (request, response) -> new ServerAbout().process(request, response));
        });

        // Beyond .go and .process, three further posts on ServerLicense handle a second license
        // kind: fetch, process and log. Each request builds its own ServerLicense.
        Spark.path("/license", () ->
        {
            Spark.get(".go", (request, response) -> new ServerLicense().processRoute(request, response));
            Spark.post(".process", (request, response) -> new ServerLicense().process(request, response));
            Spark.post(".get_melco_license", (request, response) -> new ServerLicense().processGetMelcoLicense(request, response));
            Spark.post(".process_melco", (request, response) -> new ServerLicense().processMelco(request, response));
            Spark.post(".log_melco", (request, response) -> new ServerLicense().logMelco(request, response));
        });

        // Admin page: .go and .process as above, plus a GET .done that calls processTaskCompleted
        // when an admin task ends.
        Spark.path("/admin", () ->
        {
            Spark.get(".go", (request, response) -> new ServerAdmin().processRoute(request, response));
            Spark.post(".process", (request, response) -> new ServerAdmin().process(request, response));
            Spark.get(".done", (request, response) -> new ServerAdmin().processTaskCompleted(request, response));
        });

        // This group is the template for most task groups below. GET .select_profile renders
        // SelectProfilePage built with this group's prefix. .go passes currentPaths along with the
        // chosen profile, and .fix and .gonow start the task. .check_progress and .update_progress
        // are polled, while .pause, .continue, .cancel and .summary control and report the run.
        // Task routes call the one captured handler, but profile edits (POST .select_profile,
        // delete, rename, clone) each create a new ServerProfile. .select_profile is therefore
        // bound twice, once per HTTP method, to different handlers.
        ServerStatusReport ssr = ServerStatusReport.getInstanceOf();
        Spark.path("/statusreport", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/statusreport")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssr.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssr.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssr.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssr.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssr.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssr.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssr.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssr.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> ssr.summary(request, response)); 
        });

        // Same lifecycle as /statusreport plus .play_music, which is the same route that minimal
        // mode registers. Here a separate getInstanceOf call supplies the handler captured for
        // this group.
        ServerFixSongs ssfs = ServerFixSongs.getInstanceOf();
        Spark.path("/fixsongs", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/fixsongs")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssfs.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssfs.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssfs.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssfs.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssfs.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssfs.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssfs.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssfs.cancelTask(request, response));
            Spark.get(".play_music", (request, response) -> ssfs.playUrl(request, response));
            Spark.get(".summary", (request, response) -> ssfs.summary(request, response));
        });

        // Same lifecycle as /statusreport with no extra routes, all task routes going to the one
        // captured handler.
        ServerBandcamp ssbc = ServerBandcamp.getInstanceOf();
        Spark.path("/bandcamp", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/bandcamp")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssbc.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssbc.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssbc.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssbc.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssbc.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssbc.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssbc.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssbc.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> ssbc.summary(request, response));
        });

        // Adds .example_mask, which checks a rename mask against example data by name on the
        // shared handler. This differs from /preferences.example_mask, which builds a new
        // ServerPreferences per request.
        ServerRenameFiles ssrf = ServerRenameFiles.getInstanceOf();
        Spark.path("/renamefiles", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/renamefiles")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssrf.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssrf.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssrf.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssrf.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssrf.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssrf.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssrf.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssrf.cancelTask(request, response));
            Spark.post(".example_mask", (request, response) -> ssrf.verifyMaskAgainstExampleDataFromName(request, response));
            Spark.get(".summary", (request, response) -> ssrf.summary(request, response));
        });

        // Same route set as /renamefiles, including .example_mask, bound to the handler captured
        // here.
        ServerScripter ss = ServerScripter.getInstanceOf();
        Spark.path("/scripter", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/scripter")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ss.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ss.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ss.startTaskImmediately(request, response));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ss.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ss.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ss.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ss.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ss.cancelTask(request, response));
            Spark.post(".example_mask", (request, response) -> ss.verifyMaskAgainstExampleDataFromName(request, response));
            Spark.get(".summary", (request, response) -> ss.summary(request, response));
        });

        // Same lifecycle as /statusreport, with .go reading currentPaths at request time like
        // every other group.
        ServerNaimImport snis = ServerNaimImport.getInstanceOf();
        Spark.path("/naimimport", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/naimimport")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> snis.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> snis.startTask(request, response));
            Spark.post(".gonow", (request, response) -> snis.startTaskImmediately(request, response));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> snis.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> snis.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> snis.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> snis.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> snis.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> snis.summary(request, response));
        });

        // Like /fixsongs, this group also exposes .play_music, here on its own captured handler.
        ServerWatchSongs ssws = ServerWatchSongs.getInstanceOf();
        Spark.path("/watchsongs", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/watchsongs")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssws.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssws.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssws.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssws.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssws.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssws.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssws.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssws.cancelTask(request, response));
            Spark.get(".play_music", (request, response) -> ssws.playUrl(request, response));
            Spark.get(".summary", (request, response) -> ssws.summary(request, response));
        });

        // Same lifecycle as /statusreport. Pause, continue and cancel act on the single captured
        // handler, so they reach whichever run that object is managing.
        ServerDeleteDuplicates sdd = ServerDeleteDuplicates.getInstanceOf();
        Spark.path("/deleteduplicates", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/deleteduplicates")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> sdd.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> sdd.startTask(request, response));
            Spark.post(".gonow", (request, response) -> sdd.startTaskImmediately(request, response));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> sdd.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sdd.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> sdd.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> sdd.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> sdd.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sdd.summary(request, response));
        });

        // Same routes as /statusreport, registered in a different order. The order has no effect,
        // because each path and method pair is distinct, so Spark never has two candidates to
        // choose between.
        ServerUndoChanges su = ServerUndoChanges.getInstanceOf();
        Spark.path("/undochanges", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/undochanges")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> su.processSelectedProfile(request, response, currentPaths));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.post(".fix", (request, response) -> su.startTask(request, response));
            Spark.post(".gonow", (request, response) -> su.startTaskImmediately(request, response));        
            Spark.get(".check_progress", (request, response) -> su.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> su.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> su.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> su.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> su.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> su.summary(request, response));
        });

        // Same lifecycle and ordering as /undochanges, bound to its own captured handler.
        ServerMetaGrater smg = ServerMetaGrater.getInstanceOf();
        Spark.path("/metagrater", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/metagrater")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> smg.processSelectedProfile(request, response, currentPaths));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.post(".fix", (request, response) -> smg.startTask(request, response));
            Spark.post(".gonow", (request, response) -> smg.startTaskImmediately(request, response));        
            Spark.get(".check_progress", (request, response) -> smg.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> smg.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> smg.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> smg.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> smg.cancelTask(request, response));            
            Spark.get(".summary", (request, response) -> smg.summary(request, response));
        });

        // Same lifecycle and ordering as /undochanges, bound to its own captured handler.
        ServerAutoEdit sae = ServerAutoEdit.getInstanceOf();
        Spark.path("/autoedit", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/autoedit")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> sae.processSelectedProfile(request, response, currentPaths));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.post(".fix", (request, response) -> sae.startTask(request, response));
            Spark.post(".gonow", (request, response) -> sae.startTaskImmediately(request, response));
            Spark.get(".check_progress", (request, response) -> sae.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sae.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> sae.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> sae.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> sae.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sae.summary(request, response));
        });

        // There is no profile step here. .go builds EditSongsPage from currentPaths at request
        // time, and .fix starts the edit. The group adds .update_artwork and .save_options, and it
        // has no .gonow, .pause or .continue route.
        ServerEditSongs sed = ServerEditSongs.getInstanceOf();
        Spark.path("/editsongs", () ->
        {
            Spark.get(".go", (request, response) -> (new EditSongsPage(currentPaths)).createPage(null,null,null,null));
            Spark.post(".fix", (request, response) -> sed.startTask(request, response));
            Spark.get(".check_progress", (request, response) -> sed.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sed.updateProgress(request, response));
            Spark.post(".update_artwork", (request, response) -> sed.updateArtwork(request, response));
            Spark.post(".save_options", (request, response) -> sed.saveOptions(request, response));
            Spark.get(".cancel", (request, response) -> sed.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sed.summary(request, response));
        });

        // Full /statusreport lifecycle. The handler captured here is reused by /matchalbum_find
        // and by /matchalbum_edit.summary below.
        ServerMatchAlbum sma = ServerMatchAlbum.getInstanceOf();
        Spark.path("/matchalbum", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/matchalbum")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> sma.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> sma.startTask(request, response));
            Spark.post(".gonow", (request, response) -> sma.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> sma.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sma.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> sma.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> sma.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> sma.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sma.summary(request, response));
        });

        ServerFixCharsetEncoding ssfc = ServerFixCharsetEncoding.getInstanceOf();
        Spark.path("/fixencoding", () ->
        {
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/fixencoding")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> ssfc.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> ssfc.startTask(request, response));
            Spark.post(".gonow", (request, response) -> ssfc.startTaskImmediately(request, response));            
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> ssfc.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> ssfc.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> ssfc.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> ssfc.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> ssfc.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> ssfc.summary(request, response));
        });

        // The results step reuses the match-album handler sma for release details, for its own
        // .fix and for .summary. This way the search and the results pages act on one object and
        // its state.
        Spark.path("/matchalbum_find", () ->
        {
            Spark.get(".go", (request, response) -> (new MatchAlbumResultsPage()).createPage(null,null,null,null));
            Spark.get(".get_release_details", (request, response) -> sma.viewReleaseDetails(request, response));
            Spark.post(".fix", (request, response) -> sma.processShowResultsTask(request, response));
            Spark.get(".summary", (request, response) -> sma.summary(request, response));
        });

        // The edit step. .go builds MatchAlbumEditPage from the request, .save is a GET, and .fix
        // posts the selected release with edits. Progress, artwork, pause, continue and cancel go
        // to sea, while .summary is answered by sma, like /matchalbum_find.summary.
        ServerEditMatchAlbum sea = ServerEditMatchAlbum.getInstanceOf();
        Spark.path("/matchalbum_edit", () ->
        {
            Spark.get(".go", (request, response) -> (new MatchAlbumEditPage(request)).createPage(null,null,null,null));
            Spark.get(".save", (request, response) -> sea.processSaveSelectRelease(request,response));
            Spark.post(".fix", (request, response) -> sea.processSaveSelectReleaseWithEdits(request, response));
            Spark.post(".gonow", (request, response) -> sea.startTaskImmediately(request, response));
            Spark.get(".check_progress", (request, response) -> sea.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sea.updateProgress(request, response));
            Spark.post(".update_artwork", (request, response) -> sea.updateArtwork(request, response));
            Spark.get(".pause", (request, response) -> sea.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> sea.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> sea.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sma.summary(request, response));
        });
        
        // Full lifecycle plus .seed, the route that minimal mode also registers on a handler
        // fetched the same way.
        ServerAddToMusicBrainz smb = ServerAddToMusicBrainz.getInstanceOf();
        Spark.path("/addtomusicbrainz", () ->
        {
            Spark.get(".seed", (request, response) -> smb.addAlbum(request, response));
            Spark.get(".select_profile", (request, response) -> ( new SelectProfilePage("/addtomusicbrainz")).createPage(null,null,null,null));
            Spark.post(".go", (request, response) -> smb.processSelectedProfile(request, response, currentPaths));
            Spark.post(".fix", (request, response) -> smb.startTask(request, response));
            Spark.post(".gonow", (request, response) -> smb.startTaskImmediately(request, response));
            Spark.post(".select_profile", (request, response) -> (new ServerProfile()).selectProfile(request, response));
            Spark.post(".delete_profile", (request, response) -> (new ServerProfile()).deleteProfile(request, response));
            Spark.post(".rename_profile", (request, response) -> (new ServerProfile()).renameProfile(request, response));
            Spark.post(".clone_profile", (request, response) -> new ServerProfile().cloneProfile(request, response));
            Spark.get(".check_progress", (request, response) -> smb.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> smb.updateProgress(request, response));
            Spark.get(".pause", (request, response) -> smb.pauseTask(request, response));
            Spark.get(".continue", (request, response) -> smb.continueTask(request, response));
            Spark.get(".cancel", (request, response) -> smb.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> smb.summary(request, response));
        });

        // There is no profile step. .go renders ApplyPreviewPage, and the fix, progress, cancel
        // and summary routes follow on the shared handler.
        ServerApplyPreview sap = ServerApplyPreview.getInstanceOf();
        Spark.path("/applypreview", () ->
        {
            Spark.get(".go", (request, response) -> (new ApplyPreviewPage()).createPage(null,null,null,null));
            Spark.post(".fix", (request, response) -> sap.startTask(request, response));
            Spark.get(".check_progress", (request, response) -> sap.createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> sap.updateProgress(request, response));
            Spark.get(".cancel", (request, response) -> sap.cancelTask(request, response));
            Spark.get(".summary", (request, response) -> sap.summary(request, response));
        });

        // Each route here creates a new ServerCreateSupportFiles. Whatever .check_progress or
        // .update_progress reports therefore cannot come from fields of the object that handled
        // .fix. .update is bound twice: GET renders the topic page from currentPaths, and POST
        // processes the submitted topic.
        Spark.path("/send_support_files", () ->
        {
            Spark.get(".go", (request, response) -> (new CreateSupportFilesPage(currentPaths)).createPage(null,null,null,null));
            Spark.post(".fix", (request, response) -> (new ServerCreateSupportFiles()).startTask(request, response));
            Spark.get(".check_progress", (request, response) -> (new ServerCreateSupportFiles()).createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> (new ServerCreateSupportFiles()).updateProgress(request, response));
            Spark.get(".cancel", (request, response) -> (new ServerCreateSupportFiles()).cancelTask(request, response));
            Spark.get(".download", (request, response) -> (new ServerCreateSupportFiles()).downloadSupportFile(request, response));
            Spark.get(".update", (request, response) -> (new CreateForumTopicSupportFilesPage(currentPaths)).createPage(null,null,null,null));
            Spark.post(".update", (request, response) -> (new ServerCreateSupportFiles()).processForumTopic(request, response));
        });

        // The upload starts on POST .update and is then polled and cancelled. Each call gets a new
        // ServerUploadSupportFiles, as in the group above.
        Spark.path("/upload_support_files", () ->
        {
            Spark.post(".update", (request, response) -> new ServerUploadSupportFiles().startTask(request, response));
            Spark.get(".check_progress", (request, response) -> new ServerUploadSupportFiles().createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> new ServerUploadSupportFiles().updateProgress(request, response));
            Spark.get(".cancel", (request, response) -> new ServerUploadSupportFiles().cancelTask(request, response));
        });

        // .go is a GET that starts the task directly, with no confirmation route of its own, and
        // only the two progress routes follow it.
        Spark.path("/empty_database", () ->
        {
            Spark.get(".go", (request, response) -> new ServerEmptyDatabase().startTask(request, response));
            Spark.get(".check_progress", (request, response) -> new ServerEmptyDatabase().createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> new ServerEmptyDatabase().updateProgress(request, response));
        });

        // Only a start route and one progress route; there is no .check_progress or .cancel for
        // this task.
        Spark.path("/delete_reports", () ->
        {
            Spark.get(".go", (request, response) -> new ServerDeleteReports().startTask(request, response));
            Spark.get(".update_progress", (request, response) -> new ServerDeleteReports().updateProgress(request, response));
        });

        // Started by GET .go and then polled through .check_progress and .update_progress, each
        // with a fresh handler.
        Spark.path("/shutdown_graceful", () ->
        {
            Spark.get(".go", (request, response) -> new ServerShutdownGraceful().startTask(request, response));
            Spark.get(".check_progress", (request, response) -> new ServerShutdownGraceful().createProgress(request, response));
            Spark.get(".update_progress", (request, response) -> new ServerShutdownGraceful().updateProgress(request, response));
        });

        // Folder creation is registered outside any prefix group, so its full path is exactly
        // /foldercreate.
        Spark.post("/foldercreate", (request,response) -> WebCreateFolder.createFolder(request,response));
    }

    /**
     * Removes routes by their full composed path strings. For example, "/fixsongs" joined with
     * ".go" is unmapped as "/fixsongs.go". Spark's unmap(path) drops the route for that path
     * whatever its HTTP method, so one call covers a path registered for both GET and POST.
     * Nothing ties these strings to those built in configureWebEndPoints, so a renamed route must
     * be changed in both places by hand.
     */
    public void unconfigureWebEndPoints()
    {
        Spark.unmap("/");
        Spark.unmap("/index.html");
        Spark.unmap("/start.clone_profile");
        Spark.unmap("/start.select_profile");
        Spark.unmap("/start.task");
        Spark.unmap("/start.task");
        Spark.unmap("/start.eulaaccept");
        Spark.unmap("/start.eulareject");
        Spark.unmap("/start.done");
        Spark.unmap("/foldertree");
        Spark.unmap("/reports");
        Spark.unmap("/preferences.go");
        Spark.unmap("/preferences.process");
        Spark.unmap("/preferences.delete_profile");
        Spark.unmap("/preferences.delete_rename_mask");
        Spark.unmap("/preferences.add_rename_mask");
        Spark.unmap("/preferences.edit_rename_mask");
        Spark.unmap("/preferences.edit_rename_mask");
        Spark.unmap("/preferences.delete_function");
        Spark.unmap("/preferences.add_function");
        Spark.unmap("/preferences.edit_function");
        Spark.unmap("/about.go");
        Spark.unmap("/about.process");
        Spark.unmap("/license.go");
        Spark.unmap("/license.process");
        Spark.unmap("/admin.go");
        Spark.unmap("/admin.process");
        Spark.unmap("/admin.done");
        Spark.unmap("/fixsongs.go");
        Spark.unmap("/fixsongs.fix");
        Spark.unmap("/fixsongs.check_progress");
        Spark.unmap("/fixsongs.pause");
        Spark.unmap("/fixsongs.continue");
        Spark.unmap("/fixsongs.cancel");
        Spark.unmap("/fixsongs.example_mask");
        Spark.unmap("/fixsongs.update_progress");
        Spark.unmap("/watchsongs.go");
        Spark.unmap("/watchsongs.fix");
        Spark.unmap("/watchsongs.check_progress");
        Spark.unmap("/watchsongs.update_progress");
        Spark.unmap("/watchsongs.pause");
        Spark.unmap("/watchsongs.continue");
        Spark.unmap("/watchsongs.cancel");
        Spark.unmap("/watchsongs.example_mask");
        Spark.unmap("/watchsongs.play_music");
        Spark.unmap("/deleteduplicates.go");
        Spark.unmap("/deleteduplicates.fix");
        Spark.unmap("/deleteduplicates.check_progress");
        Spark.unmap("/deleteduplicates.update_progress");
        Spark.unmap("/deleteduplicates.pause");
        Spark.unmap("/deleteduplicates.continue");
        Spark.unmap("/deleteduplicates.cancel");
        Spark.unmap("/undochanges.go");
        Spark.unmap("/undochanges.fix");
        Spark.unmap("/undochanges.check_progress");
        Spark.unmap("/undochanges.update_progress");
        Spark.unmap("/undochanges.pause");
        Spark.unmap("/undochanges.continue");
        Spark.unmap("/undochanges.cancel");
        Spark.unmap("/send_support_files.go");
        Spark.unmap("/send_support_files.fix");
        Spark.unmap("/send_support_files.check_progress");
        Spark.unmap("/send_support_files.update_progress");
        Spark.unmap("/send_support_files.cancel");
        Spark.unmap("/empty_database.go");
        Spark.unmap("/empty_database.check_progress");
        Spark.unmap("/empty_database.update_progress");
        Spark.unmap("/shutdown_graceful.go");
        Spark.unmap("/shutdown_graceful.check_progress");
        Spark.unmap("/shutdown_graceful.update_progress");
        Spark.unmap("/editsongs.go");
        Spark.unmap("/editsongs.fix");
        Spark.unmap("/editsongs.update_artwork");
        Spark.unmap("/editsongs.cancel");
        Spark.unmap("/statusreport.go");
        Spark.unmap("/statusreport.fix");
        Spark.unmap("/statusreport.check_progress");
        Spark.unmap("/statusreport.update_progress");
        Spark.unmap("/statusreport.pause");
        Spark.unmap("/statusreport.continue");
        Spark.unmap("/statusreport.cancel");
    }

    /**
     * Supplies the Jetty Server that Spark runs, so the form limits below are in place from the
     * moment the server starts. It is registered in start() through EmbeddedJettyFactory.
     */
    class CustomJettyServerFactory implements JettyServerFactory {
        @Override
        public Server create(int maxThreads, int minThreads, int threadTimeoutMillis) {
            // The server is built without a thread pool argument, so Jetty uses its own default
            // pool. The maxThreads, minThreads and timeout values that Spark passes do not shape
            // it.
            Server server = new Server();
            // Jetty reads these server attributes when it parses form content. POST bodies up to
            // 1,000,000 bytes and forms with up to 100,000 fields are accepted before Jetty
            // rejects the request.
            server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", 1000000);
            server.setAttribute("org.eclipse.jetty.server.Request.maxFormKeys", 100000);

            return server;
        }

        @Override
        public Server create(ThreadPool threadPool) {
            return null;
        }
    }
    
    
    /**
     * Start the remote web server and wait until interrupted
     */
    @Override
    public void start(List<File> musicFiles)
    {
        // The database is touched once, by opening and closing a session, before any server setup
        // or route exists. The two log lines mark the points before and after that step.
        CmdLogger.log("songkong:remote dbinit");
        HibernateUtil.getSession().close();
        CmdLogger.log("songkong:remote started");


        //These must be set before web server is started (init())
        CustomJettyServerFactory customJettyServerFactory = new CustomJettyServerFactory();
        // Spark picks its embedded server factory when init() runs. Registering this factory any
        // later would leave Spark's default Jetty server, without the form limits above.
        EmbeddedServers.add(EmbeddedServers.Identifiers.JETTY, new EmbeddedJettyFactory(customJettyServerFactory));

        // Static files come from two places: the platform report folder on disk, and the classpath
        // root given as an empty location. Responses carry a 600-second expiry. Spark needs these
        // settings before init(), and this order meets that.
        Spark.staticFiles.externalLocation(Platform.getPlatformReportFolder().getPath());
        Spark.staticFiles.location("");
        Spark.staticFiles.expireTime(600L);

        // Minimal mode skips the index page rebuild and the API routes. Routes are mapped just
        // after init(), which Spark allows because its route table can change while the server is
        // running.
        if (isMinimal)
        {
            Spark.init();
            configureMinimalEndPoints();
        }
        else
        {
            // In full mode the index page is regenerated before init(), so it already exists when
            // the server starts accepting requests.
            StartPage.recreateIndexPage();    //Regenerate html page based on templates

            Spark.init();
            configureWebEndPoints();
            configureApiWebEndPoints();
        }

        //Log every request uri
        Filter filter = (request, response) ->
        {
            MainWindow.logger.severe(">>>>>" + request.uri());
            System.out.println(">>>>>" + request.uri());
        };

        // A before-filter with no path applies to every request. Each URI is therefore written to
        // the main logger and to standard output before its route runs, in both minimal and full
        // mode.
        Spark.before(filter);

        // Blocks the calling thread here, so start() does not return until that thread is
        // interrupted.
        listenForFinish();
    }

    /**
     * Checks the interrupt flag every 5 seconds. An interrupt that arrives during sleep() throws
     * InterruptedException, which clears the flag and runs the shutdown path in the catch block.
     * The flag is set again there so that code further up the stack still sees the interrupt.
     */
    private void listenForFinish()
    {
        try
        {
            while (!Thread.currentThread().isInterrupted())
            {
                Thread.sleep(5000);
            }
        }
        catch (InterruptedException e)
        {
            // Shutdown order matters. Spark is stopped first, so no new request can reach a
            // handler that uses the database, and only then is the Hibernate factory closed at the
            // end of this block.
            CmdLogger.log("songkong:remote interrupted");


            Spark.stop();
            MainWindow.logger.severe("songkong:remote ended");
            CmdLogger.log("songkong:remote ended");

            //Restore interrupted state
            Thread.currentThread().interrupt();

            //Release Hibernate resources
            HibernateUtil.closeFactory();
        }
    }

    @Override
    public void refreshProgress()
    {

    }

    /**
     * Delegates to the static helper, so code holding no CmdRemote instance can run the same
     * logic.
     */
    @Override
    public void setMaxProgress(int maximum)
    {
        setProgressDeterminate(maximum);
    }

    /**
     * Does nothing unless there is a current task and it is marked deterministic. For each of that
     * task's counters except types 0, 9 and 22, the bar is switched to determinate and its maximum
     * set to the given value. For example, maximum 250 gives every such bar a range ending at 250,
     * whatever it was before.
     */
    public static void setProgressDeterminate(int maximum)
    {
        if(SongKong.currentTask!=null)
        {
            if (SongKong.currentTask.isSetDeterministic())
            {
                Counters counters = SongKong.currentTask.getTaskDetail().getCounters();
                for(Integer type :counters.getCounters().keySet())
                {
                    // Counter types 0, 9 and 22 are skipped, so their bars keep their current
                    // determinate state and maximum.
                    if(type.intValue() != 9 && type.intValue() != 0 && type.intValue() != 22)
                    {
                        Counter counter = counters.getCounters().get(type);
                        counter.getBar().setIndeterminate(false);
                        counter.getBar().setMaximum(maximum);
                    }
                }
            }
        }
    }

    /**
     * Runs only when there is a current task and it is not marked deterministic, the opposite
     * guard from setProgressDeterminate. The maximum of the first eligible counter the loop
     * reaches is read once and logged. Every eligible bar is then set determinate with that base
     * plus amount. For example, a first bar at 100 with amount 20 gives each eligible bar 120,
     * even one whose own maximum was different.
     */
    public static void addProgressDeterminate(int amount)
    {
        if(SongKong.currentTask!=null)
        {
            if (!SongKong.currentTask.isSetDeterministic())
            {
                Counters counters = SongKong.currentTask.getTaskDetail().getCounters();
                // Null means no base has been taken yet. After the first eligible counter it holds
                // that counter's old maximum, and it is never re-read, so later bars are not
                // affected by the update just made.
                Integer maximum = null;
                for (Integer type : counters.getCounters().keySet())
                {
                    // Counter types 0, 9 and 22 are excluded here too, so they neither supply the
                    // base maximum nor receive the new one.
                    if (type.intValue() != 9 && type.intValue() != 0 && type.intValue() != 22)
                    {
                        Counter counter = counters.getCounters().get(type);
                        if(maximum==null)
                        {
                            maximum = counter.getBar().getMaximum();
                            MainWindow.logger.info("CounterMax:" + counter.getBar().getMaximum());
                        }

                        counter.getBar().setIndeterminate(false);
                        // Adds to the unboxed base. With base 100 and amount 20 the bar gets 120,
                        // and an amount that pushes the sum past Integer.MAX_VALUE wraps to a
                        // negative int.
                        counter.getBar().setMaximum(maximum + amount);
                    }
                }
            }
        }
    }
}
