/*
 * Gathers log files, properties files and recent report folders into one zip in the report folder,
 * and uploads that zip over HTTP together with a user message. createSupportFiles builds the zip:
 * createSupportZip collects the three file lists and hands them to createAttachmentOfSupportFiles.
 * sendSupportFiles must come afterwards, because it fails unless the zip exists; it adds the
 * message to the zip, posts it and then deletes it. The remote-mode wrappers run the same two
 * steps, set the shared volatile isStarted and isCompleted flags, and report errors through
 * SongKong. Progress goes to the create and upload counters on the Swing event thread.
 */
package com.bravaza.songkong.logging;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.LogFileFilter;
import com.bravaza.songkong.action.ReportFileFilter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.ProgressHttpEntityWrapper;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Combines all support files together in a zip format so can send to us for support.
 * <p/>
 * <p>Only the most recent reports of each kind are included.
 */
public class CreateSupportFile
{
    /**
     * A fixed location shared by every method here, so a zip built by createSupportFiles is the
     * same file that sendSupportFiles later checks, rewrites, posts and deletes.
     */
    private final static File SONGKONG_SUPPORT_ZIP = new File(Platform.getPlatformReportFolder(), "SongKongSupport.zip");

    //Threading state, particularly for background mode, can be reset
    public static volatile boolean isStarted = false;
    /**
     * Set to true whether the remote-mode operation succeeded or failed, so it only signals that
     * the work has finished; a failure is reported separately through addRemoteErrorMsg.
     */
    public static volatile boolean isCompleted = false;

    /**
     * A limit applied per report kind in addReports. It counts report folders, not files, so five
     * folders can add any number of files.
     */
    private static final int MAX_NO_OF_REPORTS_TO_GENERATE = 5;

    private static CreateSupportFile createSupportFile;

    private CreateSupportFile()
    {

    }

    /**
     * Creates the single instance the first time it is asked for and returns that same object
     * afterwards.
     */
    public static CreateSupportFile getInstance()
    {
        if (createSupportFile == null)
        {
            createSupportFile = new CreateSupportFile();
        }
        return createSupportFile;
    }

    /**
     * create support files but dont send
     *
     * @return the support zip
     */
    public File createSupportFiles()
    {
        // Removes any user message left from an earlier send, so it is not picked up while the zip
        // is being built.
        deleteUserMessageFile();
        return createSupportZip();
    }

    public File getSupportFile()
    {
        return SONGKONG_SUPPORT_ZIP;
    }

    /**
     * Send previously created support files
     */
    public void sendSupportFiles(String userMessage) throws IOException
    {
        // Building and sending are separate steps, so a zip must already exist from
        // createSupportFiles.
        if (!SONGKONG_SUPPORT_ZIP.exists())
        {
            throw new IOException("Support file does not exist:" + SONGKONG_SUPPORT_ZIP.getAbsolutePath());
        }

        // The message is written to disk first, because addUserMessageToSupportZip reads it back
        // from that file. If the write fails, it is only logged, and the missing file then makes
        // the next step throw.
        writeUserMessageFile(userMessage);
        try
        {
            // The zip is deleted only after a successful post. If the upload fails, the zip is
            // kept together with the embedded message; a retry writes the new message, and the old
            // entry is then replaced rather than duplicated.
            addUserMessageToSupportZip();
            sendAsHttpPost();
            deleteSupportFiles();
        }
        finally
        {
            // Runs on both success and failure, so the message file never outlives a single send
            // attempt.
            deleteUserMessageFile();
        }
    }

    //for remote mode
    public void createSupportFilesInRemoteMode()
    {
        isStarted = true;
        isCompleted = false;

        // The counter is reset and set to indeterminate until createSupportZip knows how many
        // files there are and switches it to a 0-100 scale.
        Counters.getCreateSupport().reset();
        Counters.getCreateSupport().getBar().setIndeterminate(true);

        try
        {
            createSupportFiles();
            isCompleted = true;
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            SongKong.songKong.addRemoteErrorMsg("Unable to create support files: " + Strings.nullToEmpty(ex.getMessage()));
            isCompleted = true;
        }
    }

    //for remote mode
    public void sendSupportFilesInRemoteMode(String forumUrl)
    {
        isStarted = true;
        isCompleted = false;

        // The upload counter stays indeterminate until sendAsHttpPost switches it to a 0-100 scale
        // just before the request body is built.
        Counters.getUploadSupport().reset();
        Counters.getUploadSupport().getBar().setIndeterminate(true);

        try
        {
            sendSupportFiles(forumUrl);
            isCompleted = true;
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_SUPPORT_FILES_FAIL.getMsg() + Strings.nullToEmpty(ex.getMessage()));
            isCompleted = true;
        }
    }

    /**
     * Create zip archive of all the support files, the zip is placed in the report folder and named SongKongSupport.zip
     *
     * @return File handle to created zip
     */
    private File createSupportZip()
    {
        MainWindow.userInfoLogger.severe("Generating Support Files");
        MainWindow.logger.severe("Generating Support Files");

        List<File> logFiles = getLogFiles();
        List<File> reportFiles = getReports();
        List<File> propFiles = getPropertiesFiles();

        MainWindow.logger.warning("Support files: logs=" + logFiles.size() + ", reports=" + reportFiles.size() + ", properties=" + propFiles.size());

        List<File> files = new ArrayList<>();
        files.addAll(logFiles);
        files.addAll(reportFiles);
        files.addAll(propFiles);

        // This is the number of files per percent, so updateProgress can compute count / step as a
        // percentage. Example: with 40 files, step = 0.4, and after 10 files the bar is at
        // (int)(10 / 0.4) = 25.
        final float step = (float) (files.size() / 100.0);
        // Bar changes are posted to the Swing event thread, because this method runs on the worker
        // thread that does the zipping.
        SwingUtilities.invokeLater(() -> {
            Counters.getCreateSupport().getBar().setMaximum(100);
            Counters.getCreateSupport().getBar().setIndeterminate(false);
            SongKong.refreshProgress(27);
        });

        // If all three lists are empty, this call writes nothing, and the returned File may then
        // not exist.
        createAttachmentOfSupportFiles(logFiles, reportFiles, propFiles, step);

        return SONGKONG_SUPPORT_ZIP;
    }

    private Path getUserMessageFile()
    {
        // Placed in the log folder under a fixed name, so the same path is used to write, zip and
        // delete the message.
        return Paths.get(Platform.getPlatformLogFolder().getPath(), "userMsg.log");
    }

    private void writeUserMessageFile(String userMessage)
    {
        Path userFile = getUserMessageFile();
        try
        {
            Files.deleteIfExists(userFile);
            // A null message is written as an empty file, so the zip always gets a userMsg.log
            // entry.
            Files.write(userFile, Strings.nullToEmpty(userMessage).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void deleteUserMessageFile()
    {
        try
        {
            Files.deleteIfExists(getUserMessageFile());
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * A zip cannot be appended to in place. Every entry is therefore copied into a sibling .tmp
     * file, the message entry is added, and the .tmp file is moved over the original.
     */
    private void addUserMessageToSupportZip() throws IOException
    {
        Path supportZip = SONGKONG_SUPPORT_ZIP.toPath();
        Path tempZip = Paths.get(SONGKONG_SUPPORT_ZIP.getAbsolutePath() + ".tmp");
        Path userMessageFile = getUserMessageFile();

        byte[] buffer = new byte[16384];

        // Clears any temp file left over from an earlier failed attempt, so it cannot be mixed
        // into this one.
        Files.deleteIfExists(tempZip);

        try
        {
            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(SONGKONG_SUPPORT_ZIP)));
                 ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempZip.toFile()))))
            {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null)
                {
                    String entryName = entry.getName();
                    // Any earlier copy of the message, whether under logs/ or at the root and in
                    // any letter case, is dropped. Without this, a retried send would try to write
                    // the same entry name twice, and ZipOutputStream rejects duplicate names.
                    if ("logs/userMsg.log".equalsIgnoreCase(entryName) || "userMsg.log".equalsIgnoreCase(entryName))
                    {
                        zis.closeEntry();
                        continue;
                    }

                    // Only the name and time are taken from the source entry; the output stream
                    // works out its own sizes and checksum as it compresses.
                    ZipEntry copiedEntry = new ZipEntry(entryName);
                    // ZipEntry.getTime returns -1 when no time was stored, so the copy then keeps
                    // its default time.
                    if (entry.getTime() >= 0)
                    {
                        copiedEntry.setTime(entry.getTime());
                    }
                    zos.putNextEntry(copiedEntry);

                    int len;
                    while ((len = zis.read(buffer)) != -1)
                    {
                        zos.write(buffer, 0, len);
                    }

                    zos.closeEntry();
                    zis.closeEntry();
                }

                // The message is always added last, under logs/, next to the other log files.
                zos.putNextEntry(new ZipEntry("logs/userMsg.log"));
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(userMessageFile.toFile())))
                {
                    int len;
                    while ((len = in.read(buffer)) != -1)
                    {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }

            // The original is replaced only after both streams have closed successfully, so a
            // failure partway through leaves the previous zip unchanged.
            Files.move(tempZip, supportZip, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
            // Removes the partly written temp file and rethrows, so sendSupportFiles skips the
            // upload.
            Files.deleteIfExists(tempZip);
            throw ex;
        }
    }

    /**
     * Missing files are ignored, and a failed delete is only logged, so callers never see an
     * exception from this method.
     */
    public void deleteSupportFiles()
    {
        try
        {
            Files.deleteIfExists(SONGKONG_SUPPORT_ZIP.toPath());
        }
        catch(IOException ex)
        {
            MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    private void sendAsHttpPost() throws IOException
    {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        // The licence email is appended to the query string as it is, and identifies the upload.
        HttpPost httpPost = new HttpPost("https://www.supportsite.example/songkong/action?uploadsupportfiles=" + LicensePreferences.getInstance().getLicenseEmail());
        httpPost.setHeader("Connection", "close");

        // The socket timeout is 300000 ms, so the upload waits up to five minutes for data from
        // the server before giving up.
        RequestConfig config = RequestConfig.custom()
            .setExpectContinueEnabled(false)
            .setSocketTimeout(300000)
            .build();
        httpPost.setConfig(config);

        MainWindow.logger.warning("SongKongSupport.zip file, size:" + SONGKONG_SUPPORT_ZIP.length());

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                Counters.getUploadSupport().getBar().setIndeterminate(false);
                Counters.getUploadSupport().getBar().setMaximum(100);
                SongKong.refreshProgress(28);
            }
        });

        // The zip is sent as one multipart part named bin. It is wrapped so that the number of
        // bytes written can be reported through the callback below.
        HttpEntity reqEntity = MultipartEntityBuilder
            .create()
            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
            .addBinaryBody("bin", SONGKONG_SUPPORT_ZIP)
            .build();
        ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback()
        {
            @Override
            public void progress(final float progress)
            {
                // The callback runs on the thread writing the request body, so the counter update
                // is posted to the Swing event thread. The float percentage is truncated to an
                // int.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MainWindow.logger.severe("progress:" + String.valueOf(progress));
                        Counters.getUploadSupport().set((int) progress);
                        SongKong.refreshProgress(28);
                    }
                });
            }
        };
        httpPost.setEntity(new ProgressHttpEntityWrapper(reqEntity, progressCallback));

        // This call blocks until the whole body has been written and the response has arrived.
        HttpResponse response = httpclient.execute(httpPost);
        HttpEntity resEntity = response.getEntity();
        if (resEntity != null)
        {
            // The response body is only logged; only the status code below decides success.
            MainWindow.logger.severe(org.apache.http.util.EntityUtils.toString(resEntity));
        }
        if (resEntity != null)
        {
            resEntity.consumeContent();
        }

        // The connection manager is shut down before the status is checked, so the client is
        // released even when a non-200 status is about to be thrown.
        httpclient.getConnectionManager().shutdown();
        if (response.getStatusLine().getStatusCode() != 200)
        {
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying the status line. That stops sendSupportFiles before it deletes the zip.
            throw new IOException(response.getStatusLine().toString());
        }
    }

    /**
     * Add file to zip, ignoring files whose name has already been added
     */
    private void addZipEntry(byte[] buffer, ZipOutputStream zos, Set<String> fileSet, File next, String folderName)
    {
        try
        {
            // The duplicate key is the lower-cased bare file name, ignoring the folder. For
            // example, logs/debug.log and a report named Debug.log collide, and whichever is added
            // first wins. Because reports are listed newest first, the newest report folder's copy
            // of a shared file name is the one kept.
            String zipName = next.getName().toLowerCase();
            if (!fileSet.add(zipName))
            {
                MainWindow.logger.warning("Duplicate File Ignoring:" + next.getName());
                return;
            }
            // The status text names the file currently being compressed.
            Counters.setTextualProgress(String.format(InfoMessage.MSG_COMPRESSING.getMsg(), next.getName()));

            // A null folderName puts the entry at the zip root; report files use this.
            if (folderName != null)
            {
                zos.putNextEntry(new ZipEntry(folderName + "/" + next.getName()));
            }
            else
            {
                zos.putNextEntry(new ZipEntry(next.getName()));
            }
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(next)))
            {
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    zos.write(buffer, 0, len);
                }
            }
            zos.closeEntry();
        }
        catch (IOException ioe)
        {
            // A failure on one file is logged and swallowed, so the caller goes on with the next
            // file and the zip is still produced.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    private void updateProgress(int count, float step)
    {
        // The value is copied into a final local so the lambda can capture it on the event thread.
        final int finalCount = count;
        SwingUtilities.invokeLater(() ->
        {
            int newProgress = (int) (finalCount / step);
            Counters.getCreateSupport().set(newProgress);
            SongKong.refreshProgress(27);
        });
    }

    private void createAttachmentOfSupportFiles(List<File> logFiles, List<File> reportFiles, List<File> propFiles, float step)
    {
        // With nothing to add, no zip is created or changed, and any zip from a previous run is
        // left in place.
        if (logFiles.isEmpty() && reportFiles.isEmpty() && propFiles.isEmpty())
        {
            return;
        }
        Set<String> fileSet = new HashSet<>();

        //Delete old file if present
        if (SONGKONG_SUPPORT_ZIP.exists())
        {
            // A stale zip from an earlier run is removed before the new one is written.
            SONGKONG_SUPPORT_ZIP.delete();
        }

        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(SONGKONG_SUPPORT_ZIP))))
        {
            byte[] buffer = new byte[16384];
            // A single count across all three loops, so progress rises from 0 to 100 over the
            // combined list that step was based on.
            int count = 0;
            // The order is logs, then properties, then reports. Because duplicates are dropped by
            // name, an earlier group wins any name clash.
            for (File next : logFiles)
            {
                count++;
                addZipEntry(buffer, zos, fileSet, next, "logs");
                updateProgress(count, step);
            }
            for (File next : propFiles)
            {
                count++;
                addZipEntry(buffer, zos, fileSet, next, "properties");
                updateProgress(count, step);
            }
            for (File next : reportFiles)
            {
                count++;
                addZipEntry(buffer, zos, fileSet, next, null);
                updateProgress(count, step);
            }
            SongKong.refreshProgress(27);
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // Failures to open, write or close the zip stream itself are rethrown unchecked;
            // createSupportFilesInRemoteMode reports them through its catch of Exception.
            throw new RuntimeException("Unable to zip support files:" + ioe.getMessage());
        }
    }

    /**
     * @return Log files that should be sent as support files
     */
    private List<File> getLogFiles()
    {
        List<File> logs = new ArrayList<>();

        //Get the main log files
        Path logFolder = Platform.getPlatformLogFolder().toPath();

        //Flush the handlers so pending log output is written to the files
        for (Handler handler : StandardLogging.debugLogger.getHandlers())
        {
            // Each handler is flushed first, so any output still in its buffer reaches the log
            // files before they are read into the zip.
            handler.flush();
        }

        for (Handler handler : StandardLogging.userInfoLogger.getHandlers())
        {
            handler.flush();
        }

        for (Handler handler : StandardLogging.processLogger.getHandlers())
        {
            handler.flush();
        }

        // If the log folder is missing, an empty list is returned and the zip is built from the
        // other sources.
        if (Files.isDirectory(logFolder))
        {
            File[] logFiles = logFolder.toFile().listFiles(new LogFileFilter());
            logs.addAll(Arrays.asList(logFiles));
        }

        return logs;
    }

    /**
     * @return reports that have been created and should be sent as support files
     */
    private List<File> getReports()
    {
        // Each report kind is handled separately: subfolders whose names start with that kind's
        // prefix are listed, and addReports keeps files only from the newest five of them.
        List<File> reportList = new ArrayList<>();
        File reportFolder = Platform.getPlatformReportFolder();
        if (reportFolder.isDirectory())
        {
            //Add the most recent 5 Fix Songs Reports
            List<File> files = new ArrayList<>();

            Collections.addAll(files, reportFolder.listFiles(new FixSongsReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new MetaGraterReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new AutoEditReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new NaimImportMetadataReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new RenameFilesReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new UndoChangesReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new DeleteDuplicatesReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new EditSongsReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new StatusReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new WatchSongsReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new BandcampReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new FixCharsetEncodingReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new MatchOneAlbumReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new ScripterReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new AddToMusicBrainzReportFolderFilter()));
            addReports(files, reportList);

            files = new ArrayList<>();
            Collections.addAll(files, reportFolder.listFiles(new ApplyPreviewReportFolderFilter()));
            addReports(files, reportList);
        }
        return reportList;
    }

    /**
     * Add up to max number of reports to list to be zipped up, newest first
     */
    private void addReports(List<File> files, List<File> reportList)
    {

        // Orders files by their file-system creation time, read fresh for each comparison.
        Comparator<File> comparator = Comparator.comparing(file -> {
            try
            {
                return Files.readAttributes(Paths.get(file.toURI()), BasicFileAttributes.class).creationTime();
            }
            catch (IOException e)
            {
                return null;
            }
        });
        // An ascending sort followed by a reverse puts the newest first, so the cut-off below
        // keeps the most recent folders.
        Collections.sort(files, comparator);
        Collections.reverse(files);
        int count = 0;
        for (File next : files)
        {
            // Plain files that match a report prefix are skipped and do not count toward the
            // limit. Example: with eight matching folders, only the newest five folders' files are
            // added.
            if (next.isDirectory())
            {
                // Only files accepted by ReportFileFilter are taken from inside each report
                // folder.
                File[] reports = next.listFiles(new ReportFileFilter());
                reportList.addAll(Arrays.asList(reports));
                count++;
                if (count == MAX_NO_OF_REPORTS_TO_GENERATE)
                {
                    break;
                }
            }
        }
    }

    /**
     * @return properties file that should be sent as support files
     */
    private List<File> getPropertiesFiles()
    {
        File[] propertiesFiles = null;
        File propertiesFolder = Platform.getPlatformPreferencesFolder();
        if (propertiesFolder.isDirectory())
        {
            propertiesFiles = propertiesFolder.listFiles(new PropertiesFileFilter());
        }
        // Null covers both a missing preferences folder and a failed listing, and an empty list is
        // returned in either case.
        if (propertiesFiles == null)
        {
            return new ArrayList<>();
        }
        // A fresh ArrayList is returned, so the caller gets a list it can change.
        return new ArrayList<>(Arrays.asList(propertiesFiles));
    }

    private static class PropertiesFileFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            // The suffix match is case-sensitive, so a name ending in .TXT is not included.
            return file.getName().endsWith(".properties") || file.getName().endsWith(".txt");
        }
    }

    /**
     * Each report filter accepts names that start with a message string from InfoMessage, so
     * report folders are found under the name the application gives them. The same pattern repeats
     * for every report kind below.
     */
    private static class FixSongsReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_FIX_SONGS_REPORT.getMsg());
        }
    }

    private static class BandcampReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_BANDCAMP_REPORT.getMsg());
        }
    }

    private static class FixCharsetEncodingReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_INCORRECT_ENCODING_REPORT.getMsg());
        }
    }

    private static class MatchOneAlbumReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_MATCH_ALBUM_REPORT.getMsg());
        }
    }

    private static class WatchSongsReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_WATCH_SONGS_REPORT.getMsg());
        }
    }

    private static class UndoChangesReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_REVERT_SONGS_REPORT.getMsg());
        }
    }

    private static class DeleteDuplicatesReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_DELETE_DUPLICATES_REPORT.getMsg());
        }
    }

    private static class EditSongsReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_EDIT_SONGS_REPORT.getMsg());
        }
    }

    private static class StatusReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_STATUS_REPORT.getMsg());
        }
    }

    private static class RenameFilesReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_RENAME_FILES_REPORT.getMsg());
        }
    }

    private static class NaimImportMetadataReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_NAIM_IMPORT_METADATA_REPORT.getMsg());
        }
    }

    private static class MetaGraterReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_META_GRATER_REPORT.getMsg());
        }
    }

    private static class AutoEditReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_AUTO_EDIT_REPORT.getMsg());
        }
    }

    private static class ScripterReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_SCRIPTER_REPORT.getMsg());
        }
    }

    private static class AddToMusicBrainzReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_ADD_TO_MUSICBRAINZ_REPORT.getMsg());
        }
    }

    /**
     * Applied last in getReports, so if its files share a name with files from an earlier report
     * kind, the earlier files are the ones kept in the zip.
     */
    private static class ApplyPreviewReportFolderFilter implements FileFilter
    {
        @Override
        public boolean accept(File file)
        {
            return file.getName().startsWith(InfoMessage.MSG_APPLY_PREVIEW_REPORT.getMsg());
        }
    }
}
