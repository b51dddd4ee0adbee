package com.bravaza.songkong.cmdline;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.Permission;

/**
 * Starts the program the way SongKong.main does, up to the licence check, in a fresh data folder,
 * and then runs what main runs behind a passed check (database and cache checks), so that a test
 * can go on with CmdLineDecoder.start, the web routes or the main window as the program joins them.
 */
public final class ProgramStart
{
    /** Where remote mode serves its pages */
    public static final String BASE_URL = "http://localhost:4567";

    private static boolean isRemoteStarted = false;

    private ProgramStart()
    {
    }

    /**
     * Once per test JVM: a new user.home, SongKong.init() (first-time copy from install/), then the
     * database and cache checks of the licensed branch.
     */
    public static synchronized void behindLicenceCheck() throws Exception
    {
        if (SongKong.songKong != null)
        {
            return;
        }
        File home = Files.createTempDirectory("songkong-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.launcher.path", new File("install").getAbsolutePath());
        SongKong.songKong = new SongKong();
        SongKong.songKong.init();
        SongKongDatabase.checkDatabaseCmdLine(false);
        Method checkCache = SongKong.class.getDeclaredMethod("checkCache");
        checkCache.setAccessible(true);
        checkCache.invoke(null);
    }

    /**
     * Starts remote mode as "-r" does behind the licence check, in a background thread, and waits
     * until the start page answers.
     */
    public static synchronized void remote() throws Exception
    {
        behindLicenceCheck();
        if (isRemoteStarted)
        {
            return;
        }
        Thread server = new Thread(() -> new CmdLineDecoder().start(new String[]{"-r"}), "remote");
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 120; i++)
        {
            try
            {
                get("/");
                isRemoteStarted = true;
                return;
            }
            catch (java.io.IOException ioe)
            {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("remote mode did not start");
    }

    /**
     * @return the response of a GET of the path on the remote server
     */
    public static HttpResponse<String> get(String path) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE_URL + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * @return the response of a form POST of the body to the path on the remote server
     */
    public static HttpResponse<String> post(String path, String formBody) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE_URL + path))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(formBody)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Runs code that may end the program with System.exit, and gives the status it exited with,
     * or null if it returned.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable code)
    {
        Integer[] first = new Integer[1];
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                // the program may catch the first exit and exit again from its handler
                if (first[0] == null)
                {
                    first[0] = status;
                }
                throw new ExitException(status);
            }
        });
        try
        {
            code.run();
            return null;
        }
        catch (ExitException ee)
        {
            return first[0];
        }
        finally
        {
            System.setSecurityManager(before);
        }
    }

    /**
     * Thrown in place of System.exit while exitStatus runs.
     */
    private static final class ExitException extends SecurityException
    {
        private ExitException(int status)
        {
            super("exit " + status);
        }
    }
}
