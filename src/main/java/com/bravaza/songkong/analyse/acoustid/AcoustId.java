/*
 * Computes audio fingerprints by running the platform's fpcalc executable on a song file, stores
 * them in the song's metadata, submits fingerprints with their tags to the AcoustID server, and
 * looks up recordings or user-submitted metadata for fingerprints and AcoustIDs. Each lookup is
 * split into batches of at most 10 songs or ids, and each batch is sent as one server query
 * through AcoustIdQuery. Results from all batches are merged into one list or insertion-ordered
 * map. The Linux executable path is held in a static field that is set on the first Unix run. A
 * fingerprint must be saved on a Song before getListOfSongsWithAcoustIdOrFingerprints will pick
 * that song for lookup. When fingerprinting fails, the error goes to the user log, the warnings
 * list and the error counter instead of being thrown, except for a FileNotFoundException raised
 * inside the run.
 */
package com.bravaza.songkong.analyse.acoustid;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Artist;
import com.bravaza.acoustid.acoustidschema.Fingerprint;
import com.bravaza.acoustid.acoustidschema.Recording;
import com.bravaza.acoustid.acoustidschema.Releasegroup;
import com.bravaza.acoustid.acoustidschema.Response;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.acoustidschema.Results;
import com.bravaza.acoustid.acoustidschema.Submission;
import com.bravaza.acoustid.acoustidschema.SubmissionStatus;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.acoustid.query.AcoustIdServerQuery;
import com.bravaza.acoustid.query.AcoustIdSubmitParams;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.StreamGobbler;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.LinuxArch;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lookup and Submission of Fingerprints
 */
public class AcoustId
{
    public static final String ACOUSTID_ORG_API_KEY_URL = "https://acoustid.org/api-key";

    public static final int MIN_ACOUSTID_DURATION_DIFFERENCE = 10;

    /**
     * Number of seconds generateFingerprint waits for fpcalc to exit. After that it kills the
     * process and reports the file as unreadable.
     */
    private final static int CREATE_ACOUSTIC_ID_TIMEOUT_IN_SECS = 500;

    /**
     * Seconds of audio passed to fpcalc's -length option in place of 120 when the config reports
     * isN1(). A song shorter than 120 seconds still uses its own duration, even in this mode.
     */
    public final static int N1_ACOUSTID_ANALYSIS_LENGTH = 30;

    /**
     * Recordings that report fewer sources than this are skipped when user-submitted metadata is
     * built. A recording whose source count is null is kept.
     */
    public static final int MIN_NUM_SOURCES_ACCEPTABLE_FOR_MBLINK = 3;

    private static Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.acoustid.AcoustId");
    /**
     * Full path of the Linux fpcalc binary. It is null until the first Unix fingerprint run, when
     * identifyLinuxExe fills it, and that path is reused for every later run.
     */
    private static String linux_exe = null;

    /**
     * Only treat a song as having an AcoustIdFingerprint if the field is not empty
     */
    public String getAcoustIdFingerprint(Song editTag)
    {
        String acoustid = editTag.getFieldValue(SongFieldKey.ACOUSTID_FINGERPRINT);
        // Missing and empty values both map to null, so callers need only one null test to decide
        // whether a fingerprint still has to be generated.
        if ((acoustid != null) && (acoustid.length()>0))
        {
            return acoustid;
        }
        return null;
    }

    /**
     * Store Fingerprint in metadata NOTE does not commit the data to file
     */
    public void saveAcoustIdFingerprint(Song editTag, String fingerprint)
    {
        editTag.setField(SongFieldKey.ACOUSTID_FINGERPRINT, fingerprint);
    }

    /**
     * Add Fingerprint to Song
     */
    public String createAcoustIdFingerprint(Song editTag) throws FileNotFoundException
    {
        String fingerprint = getAcoustIdFingerprint(editTag);

        //Already got Fingerprint so just return it
        if(fingerprint!=null)
        {
            return fingerprint;
        }
        // Files whose format AudioFormat reports as not supporting fingerprinting return null
        // without starting any process.
        if(!AudioFormat.isSupportsFingerprinting(AudioFormat.getAudioFormatForFile(new File(editTag.getFilename()))))
        {
            return null;
        }

        //Generate Fingerprint
        fingerprint = generateFingerprint(editTag);
        // Only a successful result is stored. On failure the tag gets no fingerprint, so a later
        // call tries fpcalc again instead of reusing a bad value.
        if(fingerprint != null)
        {
            saveAcoustIdFingerprint(editTag,fingerprint);
        }
        return fingerprint;
    }

    /**
     * Picks the fpcalc build in the installed Linux app folder from the CPU architecture. It tests
     * LinuxArch.is64Bit first, then isArm64Bit, then isArm32Bit, and falls back to fpcalc_linux.
     * The chosen path is stored in linux_exe rather than returned.
     */
    private static void identifyLinuxExe()
    {
        //Do we want 64bit exe
        if (LinuxArch.is64Bit())
        {
            linux_exe = FolderCopying.getInstallLinuxAppPath().toString() + "/fpcalc_linux64";
        }
        else if (LinuxArch.isArm64Bit())
        {
            linux_exe = FolderCopying.getInstallLinuxAppPath().toString() + "/fpcalc_arm64";
        }
        else if (LinuxArch.isArm32Bit())
        {
            linux_exe = FolderCopying.getInstallLinuxAppPath().toString() + "/fpcalc_arm32";
        }
        else
        {
            //Just do 32bit version
            linux_exe = FolderCopying.getInstallLinuxAppPath().toString() + "/fpcalc_linux";
        }
    }


    /**
     * Generate Fingerprint
     */
    public String generateFingerprint(Song song) throws FileNotFoundException
    {
        // DURATION is parsed with Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException to the caller instead of returning null.
        int duration = Integer.parseInt(song.getFieldValue(SongFieldKey.DURATION));
        int recNo = song.getRecNo();
        String filename = song.getFilename();

        // Songs under 20 seconds get no fingerprint. For example, a 15-second clip returns null
        // and fpcalc is never started. A song of exactly 20 seconds is fingerprinted.
        if (duration < 20)
        {
            return null;
        }

        return generateFingerprint(recNo,filename,duration);
    }

    /**
     * Generate Fingerprint
     */
    public String generateFingerprint(SongFile song) throws FileNotFoundException
    {
        // Same rules as the Song overload: duration parsed from the field and a 20-second minimum,
        // but the fields are read from a SongFile.
        int duration = Integer.parseInt(song.getFieldValue(SongFieldKey.DURATION));
        int recNo = song.getRecNo();
        String filename = song.getFilename();

        if (duration < 20)
        {
            return null;
        }
        return generateFingerprint(recNo,filename,duration);
    }


    /**
     * Generate Fingerprint by running fpcalc on the file
     */
    String generateFingerprint(int recNo, String filename, int duration) throws FileNotFoundException
    {
        // The start time is used only for the elapsed-milliseconds log line at the end of a run
        // that did not return early.
        Date startDate=new Date();

        //Only analyse the first 120s of the song
        String submittedSongLength=String.valueOf(120);
        // Analysis length is 120 seconds by default and N1_ACOUSTID_ANALYSIS_LENGTH in N1 mode.
        // The song's own duration replaces either value when it is under 120. For example,
        // duration 95 gives -length 95 even in N1 mode, while duration 300 gives 120, or 30 in N1
        // mode.
        if(SongKong.songKong.config.isN1())
        {
            submittedSongLength=String.valueOf(N1_ACOUSTID_ANALYSIS_LENGTH);
        }
        if(duration<120)
        {
            submittedSongLength=String.valueOf(duration);
        }

        File file = new File(filename);
        // A missing file is reported as a warning, counted as an error and returns null rather
        // than throwing, so no FileNotFoundException reaches the caller on this path.
        if(!file.exists())
        {
            MainWindow.logger.warning("Unable to create Acoustid for:"+recNo+":"+filename);
            String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename, "Unable to Find File");
            MainWindow.userInfoLogger.log(Level.WARNING,msg);
            Errors.addWarning(msg);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }

        File tempFile = null;
        String fingerprint=null;
        try
        {
            Process p = null;
            // Each platform branch starts fpcalc with the arguments -plain -length <seconds>
            // <path> and leaves the running process in p for the output handling below.
            switch (Platform.getPlatform())
            {
                case Platform.OS_MACOS:
                {
                    List<String> params = new ArrayList<String>();
                    // On macOS the binary is taken from SongKong.exeFolder, not from an install
                    // app path as on Linux and Windows.
                    params.add(new File(SongKong.exeFolder, "fpcalc_osx").getAbsolutePath());
                    params.add("-plain");
                    params.add("-length");
                    params.add(submittedSongLength);
                    params.add(file.getPath());
                    p = Runtime.getRuntime().exec(params.toArray(new String[1]));
                    break;
                }
                case Platform.OS_UNIX:
                {
                    // The architecture check runs only once; every later Unix run reuses the
                    // cached path.
                    if(linux_exe==null)
                    {
                        AcoustId.identifyLinuxExe();
                    }
                    // ProcessBuilder passes each argument separately, so spaces in the file path
                    // need no quoting.
                    ProcessBuilder pb = new ProcessBuilder()
                        .command(linux_exe,
                            "-plain",
                            "-length",
                            submittedSongLength,
                            file.getPath());
                    p = pb.start();
                    break;
                }
                case Platform.OS_WINDOWS_VISTA:
                case Platform.OS_WINDOWS:
                {
                    List<String> params = new ArrayList<String>();
                    // The Windows binary comes from the installed Windows app folder and is the
                    // first element of the argument array.
                    String windows_exe= FolderCopying.getInstallWindowsAppPath().toString() + "\\fpcalc.exe";
                    params.add(windows_exe);
                    //If Windows unable to handle this filename we create a temp file just for this purpose
                    if(checkFilename(file))
                    {
                        params.add("-plain");
                        params.add("-length");
                        params.add(submittedSongLength);
                        params.add(file.getPath());
                        p = Runtime.getRuntime().exec(params.toArray(new String[1]));
                    }
                    else
                    {
                        //Copy the actual file to a tempfile and process that
                        tempFile = File.createTempFile("acoustid", file.getName().substring(file.getName().lastIndexOf('.')));
                        MainWindow.logger.warning("AcoustIdQuery create temp file:" + tempFile.getName()+" for " + file.getName());
                        copy(file,tempFile);
                        params.add("-plain");
                        params.add("-length");
                        params.add(submittedSongLength);
                        params.add(tempFile.getPath());
                        p = Runtime.getRuntime().exec(params.toArray(new String[1]));
                    }
                    break;
                }
            }

            //Get back Fingerprint itself
            final StringBuilder output = new StringBuilder();
            final StringBuilder errorOutput  = new StringBuilder();
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), output);
            StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), errorOutput);
            Future f1=StreamGobbler.getExecutorService().submit(outputGobbler);
            Future f2=StreamGobbler.getExecutorService().submit(errorGobbler);
            // After CREATE_ACOUSTIC_ID_TIMEOUT_IN_SECS without exit, the process is killed. The
            // IOException raised here is reported by the IOException handler below as an
            // unreadable, maybe corrupt file.
            if(!p.waitFor(CREATE_ACOUSTIC_ID_TIMEOUT_IN_SECS, TimeUnit.SECONDS))
            {
                p.destroyForcibly();
                throw new IOException(InfoMessage.UNABLE_TO_READ_FILE_MAYBE_CORRUPT.getMsg());
            }
            // Waiting on both futures makes sure the gobblers have copied all output into the
            // builders before they are read.
            f1.get();
            f2.get();

            // Any text at all on stderr counts as failure, even if stdout also holds a
            // fingerprint. The stderr text becomes the reason shown to the user.
            if (errorOutput.length() > 0)
            {
                MainWindow.logger.warning("Unable to create Acoustid for:"+recNo+":"+filename);
                String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename, errorOutput);
                MainWindow.userInfoLogger.log(Level.WARNING,msg);
                Errors.addWarning(msg);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
                return null;
            }

            //No fingerprint was output
            if(output.length()==0)
            {
                MainWindow.logger.warning("Unable to create Acoustid for:"+recNo+":"+filename);
                if(errorOutput.length()>0)
                {
                    MainWindow.logger.warning("Unable to create Acoustid:" + errorOutput);
                }
                String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename, InfoMessage.UNABLE_TO_READ_FILE_MAYBE_CORRUPT.getMsg());
                MainWindow.userInfoLogger.log(Level.WARNING,msg);
                Errors.addWarning(msg);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
                return null;
            }

            // Stdout is taken whole as the fingerprint, and the fingerprints-created counter is
            // incremented only on this path.
            fingerprint = output.toString();
            if (fingerprint != null && fingerprint.length() != 0)
            {
                Counters.getSongFingerprintCreated().increment();
                MainWindow.logger.finest("Rec No:" + recNo + " AcoustId calculated is:" + fingerprint);
            }
        }
        catch(FileNotFoundException fe)
        {
            // Rethrown before the broader IOException handler can catch it, so callers still see
            // the FileNotFoundException declared in the signature.
            throw fe;
        }
        catch (IOException ioe)
        {
            // Other I/O failures, including the timeout above and a failed temp copy, are logged
            // as warnings and leave fingerprint null.
            MainWindow.logger.log(Level.WARNING,"Unable to create Acoustid(IOException) for:" + recNo + ":" + filename
                +  Strings.nullToEmpty(ioe.getMessage()),ioe);
            String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename,  Strings.nullToEmpty(ioe.getMessage()));
            MainWindow.userInfoLogger.log(Level.WARNING,msg);
            Errors.addWarning(msg);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch (Exception ioe)
        {
            // Runtime exceptions and interruptions of waitFor or Future.get land here. They are
            // reported like I/O failures and the method returns null.
            MainWindow.logger.log(Level.WARNING,"Exception:",ioe);
            MainWindow.logger.warning("Unable to create Acoustid for:" + recNo + ":" + filename+  Strings.nullToEmpty(ioe.getMessage()));
            String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename,  Strings.nullToEmpty(ioe.getMessage()));
            MainWindow.userInfoLogger.log(Level.WARNING,msg);
            Errors.addWarning(msg);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch (Error e)
        {
            // Errors are caught too but recorded through Errors.addError rather than addWarning.
            // The caller still gets a null fingerprint instead of an Error.
            MainWindow.logger.log(Level.WARNING,"Error:",e);
            MainWindow.logger.warning("Unable to create Acoustid for:" + recNo + ":" + filename+ Strings.nullToEmpty(e.getMessage()));
            String msg = InfoMessage.MSG_UNABLE_TO_CREATES_ACOUSTICID_BECAUSE.getMsg(recNo, filename, Strings.nullToEmpty(e.getMessage()));
            MainWindow.userInfoLogger.log(Level.WARNING,msg);
            Errors.addError(msg);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        finally
        {
            // Runs on every exit path, including the early returns in the try block, so the
            // temporary copy made for awkward Windows paths does not stay on disk.
            if(tempFile !=null)
            {
                if(tempFile.exists())
                {
                    tempFile.delete();
                }
            }
        }
        MainWindow.logger.warning("generateAcoustid:End:"+filename+":"+getDateDiff(startDate,new Date(),TimeUnit.MILLISECONDS));

        return fingerprint;
    }

    /**
     * Subtracts epoch milliseconds and converts to the requested unit, truncating. For example,
     * 1500 ms requested in SECONDS gives 1. A negative result means date2 is earlier than date1.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    /**
     * Add required params for submitting fingerprint
     *
     * @param query
     * @param editTag
     * @param fingerprint
     */
    private void addFingerprintToQuery(int recNo, AcoustIdServerQuery query, Song editTag, String fingerprint)
    {
        // Every parameter is keyed by recNo, the song's position in the submission list. The
        // server reports that index back on each Submission, and submitListOfFingerprints uses it
        // to find the right wrapper.
        int duration = Integer.parseInt(editTag.getFieldValue(SongFieldKey.DURATION));
        //Add the Track Specific data
        query.setParamCount(recNo, AcoustIdSubmitParams.FINGERPRINT, fingerprint);

        //Compulsory
        query.setParamCount(recNo, AcoustIdSubmitParams.DURATION, String.valueOf(duration));

        //Always add the file format, taken from the filename suffix
        query.setParamCount(recNo, AcoustIdSubmitParams.FILEFORMAT, editTag.getFilename().substring(editTag.getFilename().lastIndexOf('.') + 1));

        //If MBID use this otherwise use string version
        if(editTag.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).length()==36)
        {
            // A recording id of 36 characters, the length of a hyphenated UUID, is sent as MBID,
            // and the text fields are then skipped. Otherwise each non-empty tag field among
            // artist, album artist, album, title, disc, track and year is sent on its own.
            query.setParamCount(recNo, AcoustIdSubmitParams.MBID, editTag.getFieldValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID));
        }
        else
        {
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.ARTIST).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.ARTIST, editTag.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.ALBUMARTIST, editTag.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.ALBUM).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.ALBUM, editTag.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.TITLE).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.TRACK, editTag.getFieldValueOrEmptyString(SongFieldKey.TITLE));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.DISC_NO).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.DISCNO, editTag.getFieldValueOrEmptyString(SongFieldKey.DISC_NO));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.TRACK).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.TRACKNO, editTag.getFieldValueOrEmptyString(SongFieldKey.TRACK));
            }
            if(editTag.getFieldValueOrEmptyString(SongFieldKey.YEAR).length()>0)
            {
                query.setParamCount(recNo, AcoustIdSubmitParams.YEAR, editTag.getFieldValueOrEmptyString(SongFieldKey.YEAR));
            }
        }
    }

    /**
     * Do the Submission of the fingerprint to Acoustid
     *
     * If the Acoustid has come back then we store back in the tag
     *
     * @throws AcoustidException
     */
    public Response submitListOfFingerprints(List< TagWithFingerprintWrapper> tagsWithFingerprint
        ) throws AcoustidException
    {
        //Provide a way out
        if (SongKong.isStopTask())
        {
            // Returns null, not an empty response, when the task has been stopped; no query is
            // built in that case.
            return null;
        }
        SongKong.checkIn();

        AcoustIdServerQuery query = new AcoustIdServerQuery();

        MainWindow.userInfoLogger.severe("--Submitting "+tagsWithFingerprint.size()+" Fingerprints");
        // The query is put into submission mode before the shared parameters are set: xml format,
        // the user key from preferences, the client API key and a wait value of 5. Each of these
        // is set once for the whole batch.
        query.prepareForSubmission();

        query.setParam(AcoustIdSubmitParams.FORMAT,"xml");

        query.setParam(AcoustIdSubmitParams.USER, GeneralPreferences.getInstance().getAcoustidUserKey());

        query.setParam(AcoustIdSubmitParams.CLIENT, AcoustIdQuery.getApiKey());

        query.setParam(AcoustIdSubmitParams.WAIT,"5");

        // count starts at 0 and rises by one per wrapper, so it always equals the wrapper's list
        // index.
        int count=0;
        for (TagWithFingerprintWrapper wrapper : tagsWithFingerprint)
        {
            addFingerprintToQuery(count++,query,wrapper.getTag(),wrapper.getFingerprint());
        }

        Response response = query.performQuery();

        //Now save the Acoustid
        if(response!=null && response.getSubmissions()!=null)
        {
            for (Submission submission : response.getSubmissions().getSubmission())
            {
                // submission.getIndex() maps each result back to the wrapper at that list
                // position.
                TagWithFingerprintWrapper wrapper = tagsWithFingerprint.get(submission.getIndex());

                String acoustid = wrapper.getTag().getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
                // Songs that already hold an AcoustID are left unchanged. Only an IMPORTED status
                // with an id that passes isPuidValidFormat writes a new id to the tag, and a
                // PENDING status is only logged.
                if (acoustid.isEmpty())
                {
                    if (submission.getStatus().equals(SubmissionStatus.IMPORTED.getValue()))
                    {
                        String acoustId = submission.getResult().getId();
                        if (AcoustIdQuery.isPuidValidFormat(acoustId))
                        {
                            wrapper.getTag().setAcoustidId(acoustId);
                        }
                        MainWindow.userInfoLogger.log(Level.SEVERE, "--Acoustid Imported for" + wrapper.getTag().getFilename());
                    }
                    else if (submission.getStatus().equals(SubmissionStatus.PENDING.getValue()))
                    {
                        MainWindow.userInfoLogger.log(Level.SEVERE, "--Acoustid still pending for" + wrapper.getTag().getFilename());
                    }
                }
            }
        }
        else
        {
            // A null response or one without submissions is reported as a failed submission that
            // needs an API key check. The response, possibly null, is still returned to the
            // caller.
            MainWindow.userInfoLogger.log(Level.SEVERE,"--Acoustid Submission Failed Check Api Key");
        }
        return response;
    }

    /**
     * Pair the tag and the fingerprint
     */
    public static class TagWithFingerprintWrapper
    {
        /**
         * The song whose metadata is sent; it receives the imported AcoustID if the server returns
         * one.
         */
        private Song tag;

        private String fingerprint;

        public TagWithFingerprintWrapper(Song tag,String fingerprint)
        {
            setTag(tag);
            setFingerprint(fingerprint);
        }

        public Song getTag()
        {
            return tag;
        }

        public void setTag(Song tag)
        {
            this.tag = tag;
        }

        public String getFingerprint()
        {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint)
        {
            this.fingerprint = fingerprint;
        }
    }

    /**
     * We need the filename to be able to be passed to fpcalc on Windows
     *
     * so we check that a) is a filename we can encode in windows-1252 format
     * b) The path is not longer than 260 characters
     */
    private boolean checkFilename(File file)
    {
        // The encoder checks the whole path, not only the file name. Any character outside
        // windows-1252 anywhere in the path makes this return false, and the caller then uses a
        // temp copy.
        Charset charset = Charset.forName("windows-1252");
        CharsetEncoder ce = charset.newEncoder();
        boolean result = ce.canEncode(file.getPath());
        if(!result)
        {
            return false;
        }
        // A path of 260 characters passes; one of 261 or more is rejected.
        if(!(file.getPath().length()<=260))
        {
            return false;
        }
        return true;
    }

    /**
     * Copy fromFile to toFile, deleting toFile if the copy is incomplete
     *
     * @return true if the copy has the same length as the original
     */
    private boolean copy(File fromFile, File toFile)
    {
        // Copies one byte at a time through buffered streams. The explicit closes flush the output
        // before the lengths are compared, so the comparison sees fully written data.
        try (FileInputStream in = new FileInputStream(fromFile);
             FileOutputStream out =new FileOutputStream(toFile);
             BufferedInputStream inBuffer = new BufferedInputStream(in);
             BufferedOutputStream outBuffer = new BufferedOutputStream(out))
        {
            int theByte;
            while ((theByte = inBuffer.read())  > -1)
            {
                outBuffer.write(theByte);
            }
            outBuffer.close();
            inBuffer.close();
            out.close();
            in.close();
            // A length mismatch deletes the partial copy and returns false. A matching length
            // returns true.
            if (fromFile.length() == toFile.length())
            {
                return true;
            }
            else
            {
                toFile.delete();
                return false;
            }
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     *
     * Get Songs that contain Fingerprints or Acoustids for analysing
     *
     * 1) AcoustId Exists and is valid, song is included unless a song with the same acoustid has already been included
     * 2) Acoustid Does Not Exist but Fingerprint does, song is included if its duration is more than 20 secs
     */
    public static List<Song>getListOfSongsWithAcoustIdOrFingerprints(List<Song> songs)
    {
        // Holds the AcoustIDs already taken, so several songs sharing an id cause only one lookup,
        // and the first such song in list order is the one kept.
        Set<String> preventDuplicateIdLookup = new HashSet<String>();
        List<Song> songsWithFingerprintsOrAcoustIds = new ArrayList<Song>();
        for (Song song : songs)
        {
            //fingerprint exists
            String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
            //acoustid exists
            String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            // getFieldValueAsInt can give null; the fingerprint-only branch below checks for null
            // and then excludes the song.
            Integer duration = song.getFieldValueAsInt(SongFieldKey.DURATION);

            //Acoustid Exists so use this but only if have not already seen this acoustId for this group
            if (!acoustid.isEmpty() && AcoustIdQuery.isPuidValidFormat(acoustid))
            {
                if (preventDuplicateIdLookup.add(acoustid))
                {
                    songsWithFingerprintsOrAcoustIds.add(song);
                }
            }
            //Acoustid Does Not Exist but Fingerprint does
            else if (acoustid.isEmpty() && (!fingerprint.isEmpty()))
            {
                //Song is > 20secs
                if (duration != null && duration > 20)
                {
                    // Songs whose stored fingerprint is exactly this literal are skipped.
                    if (!fingerprint.equals("AQAAAA"))
                    {
                        songsWithFingerprintsOrAcoustIds.add(song);
                    }
                }
            }
        }
        return songsWithFingerprintsOrAcoustIds;
    }

    /**
     * Create an Acoustid user key via the Acoustid server and store it in the preferences.
     */
    public static void setAcoustidUserKey()
    {
        try
        {
            // Asks the server to create a user. Only a response that carries both a user and an
            // API key changes the stored preference.
            Response response = AcoustIdQuery.getInstance(null).createUser();
            if(response!=null)
            {
                if(response.getUser()!=null)
                {
                    if(response.getUser().getApikey()!=null)
                    {
                        GeneralPreferences.getInstance().setAcoustidUserKey(response.getUser().getApikey());
                    }
                    else
                    {
                        MainWindow.userInfoLogger.severe("No Acoustid User API Key");
                        MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                        MainWindow.logger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                    }
                }
                else
                {
                    // In headless mode the failure is printed to standard error instead of going
                    // to the window loggers.
                    if(!GraphicsEnvironment.isHeadless())
                    {
                        MainWindow.userInfoLogger.severe("No Acoustid User");
                        MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                        MainWindow.logger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                    }
                    else
                    {
                        System.err.println(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                    }
                }
            }
            else
            {
                if(!GraphicsEnvironment.isHeadless())
                {
                    MainWindow.userInfoLogger.severe("No Acoustid response");
                    MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                    MainWindow.logger.severe(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                }
                else
                {
                    System.err.println(InfoMessage.MSG_UNABLE_TO_CREATE_ACOUSTID_KEY.getMsg());
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception is logged to both loggers, and the stored key stays as it was.
            MainWindow.userInfoLogger.log(Level.SEVERE,Strings.nullToEmpty(ex.getMessage()),ex);
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()),ex);
        }
    }

    /**
     * Check to see if this the users current acoustid key is valid
     *
     * Returns true if we cant contact acoustid so dont break other stuff. If internet down user needs to realise
     * this and not worry too much about Acoustid
     *
     * @return true if account is valid
     */
    public static boolean isValidAcoustidUser()
    {
        return isValidAcoustidUser(GeneralPreferences.getInstance().getAcoustidUserKey());
    }

    /**
     * Check the provided apikey is a valid Acoustid user
     *
     * @param acoustIdUserKey
     */
    public static boolean isValidAcoustidUser(String acoustIdUserKey)
    {
        try
        {
            // Only an explicit error status, or a response with no user, returns false. A null
            // response or any exception returns true, so a connection failure is not taken as an
            // invalid key.
            Response response = AcoustIdQuery.getInstance(null).lookupUser(acoustIdUserKey);
            if(response!=null)
            {
                if (response.getStatus().equals("error"))
                {
                    MainWindow.userInfoLogger.log(Level.WARNING, response.getError().getMessage());
                    return false;
                }
                else
                {
                    if (response.getUser() == null)
                    {
                        return false;
                    }
                    MainWindow.userInfoLogger.log(Level.WARNING, "Acoustid User Key is Valid");
                    return true;
                }
            }
            else
            {
                MainWindow.userInfoLogger.log(Level.WARNING,"Response is Null Problem connecting to AcoustId(1), assume current User okay");
                return true;
            }
        }
        catch(Exception ex)
        {
            MainWindow.userInfoLogger.log(Level.WARNING,"Problem connecting to AcoustId(2), assume current User okay");
            MainWindow.userInfoLogger.log(Level.WARNING, Strings.nullToEmpty(ex.getMessage()),ex);
            return true;
        }
    }

    /**
     *
     * Lookup Acoustid and return the user submitted metadata, in batches of up to 10 songs
     *
     * @param songs
     * @param ignoreMusicBrainzMatches if true then we ignore any responses that can match with MusicBrainz data.
     *
     */
    private static List<UserSubmittedAcoustidDatas> lookupRecordingsWithUsermetaThatMatchFingerprints(SongGroup songGroup, List<Song> songs, boolean ignoreMusicBrainzMatches) throws AcoustidException
    {
        List<UserSubmittedAcoustidDatas> usads = new ArrayList<UserSubmittedAcoustidDatas>();

        //Provide a way out because this can be many steps
        if (SongKong.isStopTask())
        {
            // A stop request returns the empty list before any server query.
            return usads;
        }
        SongKong.checkIn();

        // Sends batches of 10 as subList views. For example, 23 songs go as 10, 10 and then 3. The
        // views are backed by the caller's list, so that list must not be resized while this loop
        // runs.
        while(songs.size()>10)
        {
            List<Song> batchTags = songs.subList(0, 10);
            lookupRecordingsWithUsermetaThatMatchSongsUptoMaxLimit(songGroup, batchTags, usads,ignoreMusicBrainzMatches);
            songs = songs.subList(10,songs.size());
        }

        if (songs.size() > 0)
        {
            lookupRecordingsWithUsermetaThatMatchSongsUptoMaxLimit(songGroup, songs, usads,ignoreMusicBrainzMatches);
        }
        return usads;
    }

    /**
     * Lookup Acoustid recordings with user submitted metadata for the songs
     *
     * NOTE this does not always return data, may return an empty list.
     *
     * @param songGroup
     * @param songs
     */
    public static List<UserSubmittedAcoustidDatas> lookupRecordingsWithUsermetaThatMatchSongs(SongGroup songGroup, List<Song> songs, boolean ignoreMusicBrainzMatches)
    {
        List<UserSubmittedAcoustidDatas> usads = new ArrayList<UserSubmittedAcoustidDatas>();

        try
        {
            //Get the songs with fingerprints or acoustids associated
            List<Song> songsWithFingerprintsOrAcoustIds = getListOfSongsWithAcoustIdOrFingerprints(songs);

            //Only need to do lookups if there are songs to use fingerprints as the source
            if (songsWithFingerprintsOrAcoustIds.size() > 0)
            {
                usads=lookupRecordingsWithUsermetaThatMatchFingerprints(songGroup, songsWithFingerprintsOrAcoustIds,ignoreMusicBrainzMatches);
            }
        }
        catch (AcoustidException ex)
        {
            // Any failure is logged with the group key and an empty list is returned. usads is
            // replaced only when the whole batched lookup completes, so results from batches that
            // succeeded earlier are dropped too.
            MainWindow.logger.log(Level.WARNING, songGroup.getKey()+":Problem with Acoustid Lookup:", ex);
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, songGroup.getKey()+":Unexpected Exception with Acoustid Lookup:", e);
        }
        return usads;
    }

    /**
     * Do Query for Acoustid user submitted metadata for up to 10 songs, adding the results to usadsList
     *
     * @param songs
     * @param usadsList
     * @param ignoreMusicBrainzMatches
     */
    private static void lookupRecordingsWithUsermetaThatMatchSongsUptoMaxLimit(SongGroup songGroup, List<Song> songs, List<UserSubmittedAcoustidDatas> usadsList, boolean ignoreMusicBrainzMatches) throws AcoustidException
    {
        // Guard for direct callers: a list longer than 10 is truncated, and the songs after the
        // tenth are not looked up.
        if (songs.size() > 10)
        {
            songs = songs.subList(0, 10);
        }
        // One server request covers the whole batch and asks for recordings with their
        // user-submitted metadata.
        Response response = AcoustIdQuery.getInstance(null).lookupReleasesWithUsermetaForFingerprints(songs);
        if(response==null)
        {
            logger.severe("Unable to lookup fingerprints");
            return;
        }
        // An error status ends only this batch. The calling loop goes on to later batches, and
        // entries that earlier batches added to usadsList stay in place.
        if(response.getStatus().equals("error"))
        {
            logger.severe("Unable to lookup fingerprints:"+response.getStatus());
            return;
        }

        for(Fingerprint fingerprint:response.getFingerprints().getFingerprint())
        {
            Results results = fingerprint.getResults();
            // Only the best result per fingerprint is used. Each one adds an entry carrying its
            // AcoustID, even if no recording passes the filters below.
            Result bestResult = AcoustIdQuery.getBestResult(results);
            if (bestResult != null)
            {
                UserSubmittedAcoustidDatas usads = new UserSubmittedAcoustidDatas();
                usads.setAcoustId(bestResult.getId());
                usadsList.add(usads);

                if (bestResult.getRecordings()!=null && bestResult.getRecordings().getRecording()!=null)
                {
                    List<Recording> recordings = bestResult.getRecordings().getRecording();
                    for (Recording recording : recordings)
                    {
                        // With ignoreMusicBrainzMatches, recordings that have a MusicBrainz id are
                        // skipped, so only user-submitted metadata is kept.
                        if (ignoreMusicBrainzMatches)
                        {
                            if (!Strings.isNullOrEmpty(recording.getId()))
                            {
                                continue;
                            }
                        }
                        if(bestResult.getId()==null)
                        {
                            continue;
                        }
                        // For example, a recording with 2 sources is skipped, one with 3 or more
                        // is kept, and one with a null count is kept.
                        if(recording.getSources()!=null && recording.getSources()<MIN_NUM_SOURCES_ACCEPTABLE_FOR_MBLINK)
                        {
                            continue;
                        }

                        UserSubmittedAcoustidData usad = new UserSubmittedAcoustidData(bestResult.getId());
                        usads.addToUsadList(usad);

                        if (recording.getTitle() != null)
                        {
                            usad.setRecording(recording.getTitle().trim());
                        }
                        if (recording.getArtists() != null)
                        {
                            // Artist names are joined with single spaces and the trailing space is
                            // trimmed: artists A and B give "A B".
                            StringBuilder sb = new StringBuilder();
                            for (Artist artist : recording.getArtists().getArtist())
                            {
                                if (artist != null && artist.getName() != null)
                                {
                                    sb.append(artist.getName() + " ");
                                }
                            }
                            usad.setArtist(sb.toString().trim());
                        }
                        if (recording.getReleasegroups() != null)
                        {
                            if (recording.getReleasegroups().getReleasegroup() != null)
                            {
                                List<Releasegroup> rgs = recording.getReleasegroups().getReleasegroup();
                                // Each titled release group overwrites the one before it, so the
                                // release kept is the last titled group in the list.
                                for (Releasegroup rg : rgs)
                                {
                                    if (rg.getTitle() != null)
                                    {
                                        usad.setRelease(rg.getTitle().trim());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lookup Acoustic ids for recording and Ids
     *
     * @param acoustIds
     */
    public static Map<String, Result> lookupRecordingsForAcoustIds(Set<String> acoustIds)
    {
        // LinkedHashMap keeps results in batch order. The set is copied to a list so it can be cut
        // into batches of 10, and the order follows the set's iteration order.
        Map<String, Result> songMap = new LinkedHashMap<String, Result>();

        List<String> acoustIdList = new ArrayList<String>(acoustIds);
        // Same batching as the fingerprint lookups: 25 ids go as 10, 10 and then 5, and results
        // from later batches overwrite equal keys from earlier ones.
        while(acoustIdList.size()>10)
        {
            List<String> batchTags = acoustIdList.subList(0, 10);
            songMap.putAll(lookupRecordingsForAcoustIdsUptoMaxLimit(batchTags));
            acoustIdList = acoustIdList.subList(10,acoustIdList.size());
        }

        if (acoustIdList.size() > 0)
        {
            songMap.putAll(lookupRecordingsForAcoustIdsUptoMaxLimit(acoustIdList));
        }
        return songMap;
    }

    /**
     * Queries one batch. Best results that have at least one recording are keyed by their
     * AcoustID. A server exception is logged and gives an empty map for this batch only.
     */
    private static Map<String, Result> lookupRecordingsForAcoustIdsUptoMaxLimit(List<String> acoustIds)
    {
        Map<String, Result> songMap = new LinkedHashMap<String, Result>();
        Response response;
        try
        {
            response = AcoustIdQuery.getInstance(null).lookupRecordingReleasesGroupsForAcoustIds(acoustIds);

            // Each level of the response is checked for null before the loop, so a response with
            // no fingerprints gives an empty map.
            if (response != null && response.getFingerprints()!=null && response.getFingerprints().getFingerprint()!=null)
            {
                for (Fingerprint fp : response.getFingerprints().getFingerprint())
                {
                    //Get best Match
                    Result bestResult = AcoustIdQuery.getBestResult(fp.getResults());
                    if (bestResult != null)
                    {
                        //They may be matchs against acoustids but does the acoustid have any recordings
                        if (bestResult.getRecordings() != null && bestResult.getRecordings().getRecording().size() > 0)
                        {
                            songMap.put(bestResult.getId(),bestResult);
                        }
                    }
                }
            }
        }
        catch(AcoustidException aie)
        {
            MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(aie.getMessage()),aie);
        }
        return songMap;
    }

    /**
     * Get Releases
     *
     * @param songs
     */
    public static Map<Song, Result> lookupRecordingsForSongs(List<Song> songs)
    {
        // Same batching of 10 as the other lookups. Results from every batch are merged in batch
        // order and keyed by the Song object.
        Map<Song, Result> songMap = new LinkedHashMap<Song, Result>();
        while(songs.size()> 10)
        {
            List<Song> batchTags = songs.subList(0, 10);
            songMap.putAll(lookupRecordingsForSongsUptoMaxLimit(batchTags));
            songs = songs.subList(10,songs.size());
        }

        if (songs.size() > 0)
        {
            songMap.putAll(lookupRecordingsForSongsUptoMaxLimit(songs));
        }
        return songMap;
    }

    /**
     * Do the Lookup of the Fingerprint and retrieve the Acoustic Id and if its actually got a recording get that as well
     * @param songs
     */
    private static Map<Song, Result> lookupRecordingsForSongsUptoMaxLimit(List<Song> songs)
    {
        // A HashMap is used here, so order within one batch is not kept; the caller's
        // LinkedHashMap keeps only the order of the batches.
        Map<Song, Result> songToResultMap = new HashMap<Song, Result>();
        Response response;
        try
        {
            // One request per batch asks for recordings, release groups and releases for the
            // songs' fingerprints.
            response = AcoustIdQuery.getInstance(null).lookupRecordingsReleaseGroupsReleasesForFingerprints(songs);

            if (response != null && response.getFingerprints()!=null && response.getFingerprints().getFingerprint()!=null)
            {
                for (Fingerprint fp : response.getFingerprints().getFingerprint())
                {
                    //Get best Match
                    Result bestResult = AcoustIdQuery.getBestResult(fp.getResults());
                    if (bestResult != null)
                    {
                        //They may be matches against acoustids but does the acoustid have any recordings
                        if (bestResult.getRecordings() != null && bestResult.getRecordings().getRecording().size() > 0)
                        {
                            // fp.getIndex() is the song's position within this batch, so it
                            // indexes songs directly. The matched song's ACOUSTID_ID field is set
                            // in memory as a side effect before the song is mapped to its result.
                            songs.get(fp.getIndex()).setField(SongFieldKey.ACOUSTID_ID, bestResult.getId());
                            songToResultMap.put(songs.get(fp.getIndex()), bestResult);
                        }
                    }
                }
            }
        }
        catch(AcoustidException aie)
        {
            // A failed batch is logged, and this batch returns whatever was mapped before the
            // exception, which may be nothing, without stopping the remaining batches.
            MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(aie.getMessage()),aie);
        }
        return songToResultMap;
    }
}
