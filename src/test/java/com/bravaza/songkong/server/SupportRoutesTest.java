/*
 * Exercises remote mode's support routes in the order set by @Order, reusing the form, body,
 * follow, postText and unescape helpers from RoutesTest. Profile, rename mask, script and function
 * routes are posted as plain text with the page as referrer and answer "ok", "ok:" with a value,
 * or "error:" with a program message, which the checks build from InfoMessage and TextLabel.
 * Background admin jobs are followed with this class's own nextPage, which polls a full progress
 * route, and with adminDone, which polls /admin.done until a given message shows. The admin jobs
 * delete reports, empty the database and close the data, so they come after the other tests.
 */
package com.bravaza.songkong.server;

import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import static com.bravaza.songkong.server.RoutesTest.body;
import static com.bravaza.songkong.server.RoutesTest.follow;
import static com.bravaza.songkong.server.RoutesTest.form;
import static com.bravaza.songkong.server.RoutesTest.postText;
import static com.bravaza.songkong.server.RoutesTest.unescape;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The support pages in remote mode: folders, profiles, preferences and their editors, licence, about,
 * updates and admin, called as their pages call them. The admin jobs and the shutdown run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SupportRoutesTest
{
    /**
     * The status report profile page: the referrer for the profile routes and the page read back
     * after them.
     */
    private static final String PROFILE_PAGE = "/statusreport.select_profile";

    @BeforeAll
    public static void start() throws Exception
    {
        ProgramStart.remote();
    }

    private static File prefs(String name)
    {
        // A file of that name in the preferences folder, where profiles and settings files are
        // kept.
        return new File(Platform.getPlatformPreferencesFolder(), name);
    }

    /**
     * @return the admin page with the messages of the job just done
     */
    private static String adminDone(String expected) throws Exception
    {
        // Polls at most 100 times 100 ms, ten seconds, unescaping each page so messages with
        // quotes compare as text; when the message never shows, the last page is returned and the
        // caller's contains check fails.
        String page = "";
        for (int i = 0; i < 100 && !page.contains(expected); i++)
        {
            Thread.sleep(100);
            page = unescape(ProgramStart.get("/admin.done").body());
        }
        return page;
    }

    /**
     * Polls a progress route until it names the page to go to
     */
    private static String nextPage(String route) throws Exception
    {
        // The route is given in full and polled at most 300 times 200 ms, one minute; only an
        // answer starting with '<' counts as progress, so an empty answer is returned.
        for (int i = 0; i < 300; i++)
        {
            String answer = ProgramStart.get(route).body();
            if (!answer.startsWith("<"))
            {
                return answer;
            }
            Thread.sleep(200);
        }
        return fail(route);
    }

    @Test
    @Order(1)
    public void folderTreeListsFoldersAndCreatesOne(@TempDir Path music) throws Exception
    {
        // One subfolder, so the subfolder listing of music has an entry to show.
        Files.createDirectory(music.resolve("Album"));
        // %23 is the URL encoding of "#", the id asked for at the top of the tree.
        assertTrue(ProgramStart.get("/foldertree?id=%23").body().startsWith("{\"id\":\"/\""));
        assertTrue(ProgramStart.get("/foldertreesub?id=" + music).body().contains("\"text\":\"Album\""));

        // The same body is sent twice: the first creates the folder, the second must be refused.
        String form = body(List.of(), "parent", music.toString(), "name", "New");
        assertEquals(200, ProgramStart.post("/foldercreate", form).statusCode());
        assertTrue(Files.isDirectory(music.resolve("New")));
        HttpResponse<String> again = ProgramStart.post("/foldercreate", form);
        assertEquals(400, again.statusCode());
        // The refusal message is formatted with the full path of the folder that already exists.
        assertEquals(InfoMessage.MSG_FOLDER_ALREADY_EXISTS.getMsg().formatted(music.resolve("New")), again.body());
    }

    /**
     * A clone takes the name given and becomes the current profile; the default one cannot be renamed or deleted
     */
    @Test
    @Order(2)
    public void profileIsClonedRenamedAndDeletedButNotTheDefault() throws Exception
    {
        String standard = prefs("songkong_statusreport.properties").getPath();
        // The body is the source profile path, a NUL character and the new name; the answer is
        // "ok:" followed by the clone's path, which substring(3) takes.
        String answer = postText("/statusreport.clone_profile", standard + "\0Mine", PROFILE_PAGE);
        assertTrue(answer.startsWith("ok:"), answer);
        Path clone = Path.of(answer.substring(3));
        assertTrue(Files.readString(clone).contains("Mine"));
        // A second clone with the same name is refused with the message followed by that name.
        assertEquals("error:" + InfoMessage.MSG_PROFILE_DUPLICATE_NAME.getMsg() + "Mine",
                postText("/statusreport.clone_profile", standard + "\0Mine", PROFILE_PAGE));

        // Rename takes the profile path and new name split by the same NUL character.
        assertEquals("ok", postText("/statusreport.rename_profile", clone + "\0Ours", PROFILE_PAGE));
        assertTrue(ProgramStart.get(PROFILE_PAGE).body().contains("Ours"));
        assertEquals("error:" + InfoMessage.MSG_PROFILE_CANNOT_RENAME_DEFAULT.getMsg(),
                postText("/statusreport.rename_profile", standard + "\0Other", PROFILE_PAGE));
        assertEquals("error:" + InfoMessage.MSG_PROFILE_CANNOT_DELETE_DEFAULT.getMsg(),
                postText("/statusreport.delete_profile", standard, PROFILE_PAGE));

        // Delete takes the path only; the clone may be deleted, the default above may not.
        assertEquals("ok", postText("/statusreport.delete_profile", clone.toString(), PROFILE_PAGE));
        assertFalse(Files.exists(clone));
        // The profile page still loads once the deleted profile is gone.
        assertEquals(200, ProgramStart.get(PROFILE_PAGE).statusCode(), "the deleted profile is no longer the current one");
    }

    /**
     * What the preferences page saves is in the preferences file and shown when the page opens again
     */
    @Test
    @Order(3)
    public void preferencesSavedFromThePageAreShownAgain() throws Exception
    {
        List<String[]> fields = form(ProgramStart.get("/preferences.go").body(), "/preferences.process");
        // A 302 answer means the preferences were saved and the page redirected.
        assertEquals(302, ProgramStart.post("/preferences.process",
                body(fields, "reportRetention", "3", "minimServerUrl", "http://localhost:9791", "start", "Save")).statusCode());

        String saved = Files.readString(prefs("general.properties").toPath());
        assertTrue(saved.contains("reportRetention=3"), saved);
        // The form is read again to show the saved values fill the page when it reopens.
        List<String[]> again = form(ProgramStart.get("/preferences.go").body(), "/preferences.process");
        assertTrue(again.stream().anyMatch(f -> f[0].equals("reportRetention") && f[1].equals("3")));
        assertTrue(again.stream().anyMatch(f -> f[0].equals("minimServerUrl") && f[1].equals("http://localhost:9791")));
    }

    @Test
    @Order(4)
    public void renameMasksAreAddedEditedAndDeletedUnlessAProfileUsesThem() throws Exception
    {
        // The body is name:mask; a name already in use and a mask that does not parse are each
        // refused with their own message.
        assertEquals("ok", postText("/preferences.add_rename_mask", "Web:artist + '/' + title", "/preferences.go"));
        assertEquals("error:" + InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg(),
                postText("/preferences.add_rename_mask", "Web:album", "/preferences.go"));
        assertEquals("error:" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg(),
                postText("/preferences.add_rename_mask", "Broken:artist + ", "/preferences.go"));
        // An edit sends old name, new name and mask, split by colons.
        assertEquals("ok", postText("/preferences.edit_rename_mask", "Web:Web2:album + '/' + title", "/preferences.go"));
        assertTrue(Files.readString(prefs("renamemask.properties").toPath()).contains("Web2"));
        assertEquals("ok", postText("/preferences.delete_rename_mask", "Web2", "/preferences.go"));
        assertFalse(Files.readString(prefs("renamemask.properties").toPath()).contains("Web2"));

        // The rename mask used by the fix songs profile cannot be deleted; the message takes the
        // mask and "Default" as its arguments.
        Properties fixSongs = new Properties();
        fixSongs.load(Files.newBufferedReader(prefs("songkong_fixsongs.properties").toPath()));
        String mask = fixSongs.getProperty("renameMask");
        assertEquals("error:" + InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(mask, "Default"),
                postText("/preferences.delete_rename_mask", mask, "/preferences.go"));
    }

    @Test
    @Order(5)
    public void scriptsAndFunctionsAreAddedEditedAndDeleted() throws Exception
    {
        assertEquals("ok", postText("/preferences.add_script", "Upper:title = title.toUpperCase();", "/preferences.go"));
        // Scripts follow the same name:script and old:new:script forms as rename masks.
        assertEquals("ok", postText("/preferences.edit_script", "Upper:Upper2:title = title + \"x\";", "/preferences.go"));
        assertTrue(Files.readString(prefs("scripter.properties").toPath()).contains("Upper2"));
        assertEquals("ok", postText("/preferences.delete_script", "Upper2", "/preferences.go"));

        // A function is answered with "ok:" and its signature, which the edit and delete below use
        // as its name.
        assertEquals("ok:shout(a)", postText("/preferences.add_function", "function shout(a) { return a + \"!\"; }", "/preferences.go"));
        assertEquals("error:" + InfoMessage.MSG_FUNCTION_INVALID.getMsg(),
                postText("/preferences.add_function", "function broken(a) { return a + ; }", "/preferences.go"));
        assertEquals("ok:shout(a)", postText("/preferences.edit_function", "shout(a):function shout(a) { return a + \"?\"; }", "/preferences.go"));
        assertEquals("ok", postText("/preferences.delete_function", "shout(a)", "/preferences.go"));

        // Key checks answer "1:" with a message: one for an empty key, another formatted with the
        // key for a key that is not valid.
        assertEquals("1:" + TextLabel.ACOUSTID_NO_USER_KEY.getMsg(), postText("/preferences.check_acoustid_user_key", "", "/preferences.go"));
        assertEquals("1:" + TextLabel.ACOUSTID_USER_KEY_INVALID.getMsg().formatted("abc"),
                postText("/preferences.check_acoustid_user_key", "abc", "/preferences.go"));
    }

    /**
     * A key that does not verify is refused with the program's message and not stored
     */
    @Test
    @Order(6)
    public void licencePageRefusesAKeyThatDoesNotVerify() throws Exception
    {
        // The licence file's text is kept to show the refused key left it unchanged.
        String before = Files.readString(prefs("license.properties").toPath());
        String page = ProgramStart.post("/license.process", body(List.of(), "licenseEmail", "someone@example.com",
                "licenseKey1", "0123456789abcdef", "licenseKey2", "fedcba9876543210", "save", "Save")).body();
        assertTrue(page.contains(InfoMessage.MSG_LICENSE_INVALID.getMsg()), page);
        assertEquals(before, Files.readString(prefs("license.properties").toPath()));
    }

    @Test
    @Order(7)
    public void aboutShowsTheVersionAndUpdateCheckSaysItCannotCheck() throws Exception
    {
        // The about page shows the program version, and the update check page answers that it
        // cannot check.
        assertTrue(ProgramStart.get("/about.go").body().contains("12.10"));
        assertTrue(ProgramStart.get("/check-for-updates").body().contains("Unable to check for updates"));
    }

    /**
     * Empty cache and logs, support files (the zip is written, the upload fails here), delete reports, empty database
     */
    @Test
    @Order(8)
    public void adminJobsRunToTheAdminPageWithTheirMessages() throws Exception
    {
        // The form field name picks the admin job; each job redirects to a page showing its
        // message.
        assertTrue(follow(ProgramStart.post("/admin.process", "empty_cache=x")).body().contains(InfoMessage.MSG_CACHE_DELETED.getMsg()));
        assertTrue(follow(ProgramStart.post("/admin.process", "empty_log=x")).body().contains(InfoMessage.MSG_LOGS_DELETED.getMsg()));

        // Creating support files leads to a page whose form starts the job that writes the zip.
        String page = follow(ProgramStart.post("/admin.process", "create_support_files=x")).body();
        assertEquals(200, ProgramStart.post("/send_support_files.fix", body(form(page, "/send_support_files.fix"), "start", "Start")).statusCode());
        assertEquals("/send_support_files.update", nextPage("/send_support_files.update_progress"));
        // The zip is written into the report folder, and its download begins with the zip
        // signature "PK".
        assertTrue(new File(Platform.getPlatformReportFolder(), "SongKongSupport.zip").length() > 0);
        assertTrue(ProgramStart.get("/send_support_files.download").body().startsWith("PK"));
        page = ProgramStart.get("/send_support_files.update").body();
        // The upload is started from the update page's form; the test expects its failure message
        // on the admin page.
        ProgramStart.post("/send_support_files.update", body(form(page, "/send_support_files.update"),
                "forumUrl", "https://support-forum.example/t/1", "start", "Upload"));
        assertEquals("/admin.done", nextPage("/upload_support_files.update_progress"));
        assertTrue(adminDone(InfoMessage.MSG_SUPPORT_FILES_FAIL.getMsg()).contains(InfoMessage.MSG_SUPPORT_FILES_FAIL.getMsg()));

        // A planted report folder that the delete reports job must remove, while the style folder
        // stays.
        File oldReport = new File(Platform.getPlatformReportFolder(), "Status report00077");
        assertTrue(oldReport.mkdir());
        assertEquals("/delete_reports.go", follow(ProgramStart.post("/admin.process", "delete_reports=x")).uri().getPath());
        assertEquals("/admin.done", nextPage("/delete_reports.update_progress"));
        assertTrue(adminDone(InfoMessage.MSG_REPORTS_DELETED.getMsg()).contains(InfoMessage.MSG_REPORTS_DELETED.getMsg()));
        assertFalse(oldReport.exists());
        assertTrue(new File(Platform.getPlatformReportFolder(), "style").isDirectory());

        // Emptying the database runs in the background; its progress ends at the admin page with
        // the success message.
        assertEquals(200, follow(ProgramStart.post("/admin.process", "empty_db=x")).statusCode());
        assertEquals(200, ProgramStart.get("/empty_database.check_progress").statusCode());
        assertEquals("/admin.done", nextPage("/empty_database.update_progress"));
        assertTrue(adminDone(InfoMessage.MSG_RECREATE_SUCCESSFUL.getMsg()).contains(InfoMessage.MSG_RECREATE_SUCCESSFUL.getMsg()));
    }

    /**
     * The web shutdowns close the data and say so, but, as their code does, leave the program running
     */
    @Test
    @Order(9)
    public void webShutdownsCloseTheDataAndLeaveTheServerAnswering() throws Exception
    {
        // The immediate shutdown answers with its completed message; the graceful one runs through
        // its progress to the admin page.
        assertTrue(follow(ProgramStart.post("/admin.process", "shutdown_now=x")).body().contains(InfoMessage.MSG_SHUTDOWN_NOW_COMPLETED.getMsg()));
        assertEquals(200, ProgramStart.get("/shutdown_graceful.go").statusCode());
        assertEquals(200, ProgramStart.get("/shutdown_graceful.check_progress").statusCode());
        assertEquals("/admin.done", nextPage("/shutdown_graceful.update_progress"));
        // The server still answers after both shutdowns.
        assertEquals(200, ProgramStart.get("/about.go").statusCode());
    }
}
