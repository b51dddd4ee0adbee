package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.filename.SubFolderFormatter;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.save.AllAudioFilesFilter;
import com.bravaza.songkong.save.ArtworkWeShouldMoveFilter;
import com.bravaza.songkong.save.FilesWeCanLoseFilter;
import com.bravaza.songkong.save.FilesWeCanLoseInParentFilter;
import com.bravaza.songkong.save.NonMusicFilesMoveFilter;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

/**
 * Rename file and Move Files to Move Folder
 */
public class FileRenamer {
    /**
     * Maximum length of a single path segment; folders and filenames are cut to fit it.
     */
    public static final int MAX_FILELENGTH = 255;

    //Max total path length allowed on Windows
    public static final int MAX_WINDOWS_PATHLENGTH = 259;
    /**
     * Characters taken by a "(n)" count with a single digit.
     */
    public static final int SIZE_OF_COUNT = 3;
    /**
     * A folder segment is never cut below this many characters.
     */
    public static final int MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN = 10;
    public static final int MIN_LENGTH_OF_FILENAME_SEGMENT_TO_SHORTEN = 10;
    /**
     * Room reserved for an extension such as ".mp3".
     */
    public static final int SUFFIX_LENGTH = 4;
    /**
     * Matches names ending in a one-digit count, for example "Album (2)". "(10)" does not match.
     */
    public static final Pattern dupFolder = Pattern.compile(".*\\(([0-9])\\)$");

    /**
     * How long is new base folder it maybe shorter (moved), longer (different base) or the same as the current base
     *
     * @param song
     * @param isMatched, are we using MOVE folder or base folder?
     * @return
     */
    private static int calculateNewBaseFolderLength(Song song, boolean isMatched) {
        int baseOrMoveFolderLength = 0;
        //Base folder
        Path oldBaseFolderPath = FileNameFormatter.getBaseFolderForFilename(song);
        // A base folder that cannot be found counts as length 0.
        if (oldBaseFolderPath == null) {  //Broken Base
            return 0;
        }
        baseOrMoveFolderLength = oldBaseFolderPath.toString().length();
        // The move folder length replaces the base length only when moving is enabled and the
        // folder is set. Otherwise the current base length is used.
        if (isMatched) {
            if (UserPreferences.getInstance().isMoveMatchedFilesToFolder() && UserPreferences.getInstance().getMoveFolder().length() > 0) {
                baseOrMoveFolderLength = UserPreferences.getInstance().getMoveFolder().length();
            }
        } else {
            if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0) {
                baseOrMoveFolderLength = UserPreferences.getInstance().getMoveUnmatchedFolder().length();
            }

        }
        return baseOrMoveFolderLength;
    }


    /**
     * Formats the filename based on the users mask settings
     *
     * @param song
     * @param albumsSavedCount, to handle same album name in two different accounts in files(if 0 no action)
     * @param isMatched
     * @return
     */
    public static String renameSubFolderAndFilenameFromMask(Song song, int albumsSavedCount, boolean isMatched) {
        String newFilename;
        try {
            String mask;
            if (song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1")) {
                mask = UserPreferences.getInstance().getCompilationMaskMask();
            } else {
                mask = UserPreferences.getInstance().getRenameMaskMask();
            }

            //What is the total path length we dont want to exceed?
            //If windows we dont want the total path length to exceed the windows max path length
            boolean keepTotalLengthWithinLimits = false;
            int totalLengthLimit = getMaxFileLengthAllowed(song.getFilename());
            // Integer.MAX_VALUE means no limit applies, so no length is kept in check.
            if (totalLengthLimit < Integer.MAX_VALUE) {
                keepTotalLengthWithinLimits = true;
                // Example: a Windows limit of 259 becomes 255, leaving SUFFIX_LENGTH characters
                // for an extension such as ".mp3" that is appended after formatting.
                totalLengthLimit = totalLengthLimit - SUFFIX_LENGTH; //Leave space to add suffix (after get length to allow it to take this into account)
            }

            //Calculate current length of new base folder
            int baseOrMoveFolderLength = calculateNewBaseFolderLength(song,isMatched);

            // The formatter gets the length of the base or move folder so it can count it against
            // totalLengthLimit.
            newFilename = FileNameFormatter.getInstance().formatFromMask(mask, song, albumsSavedCount, baseOrMoveFolderLength, keepTotalLengthWithinLimits, totalLengthLimit);
            // On Unix a leading "." hides a file, and a leading "-" is read as an option by
            // command-line tools. These characters and a leading ellipsis become "_" at the start
            // of the name and of every folder below it.
            if (Platform.isOSXOrUnix()) {
                newFilename = newFilename.replaceFirst("^\\…", "_");
                newFilename = newFilename.replaceFirst("^\\.", "_");
                newFilename = newFilename.replaceFirst("^-", "_");

                //For every subfolder
                newFilename = newFilename.replace("/\u2026", "/_");
                // These replacements assume the mask output uses "/" as its separator.
                newFilename = newFilename.replace("/.", "/_");
                newFilename = newFilename.replace("/-", "/_");
            }

            //On Windows replace forward slashes with backward slashes ourselves
            if (Platform.isWindows()) {
                // This must happen before lastIndexOf(File.separator) below, which would otherwise
                // find no divider on Windows.
                newFilename = newFilename.replace('/', '\\');
            }

            int newFolderFilenameDivider = newFilename.lastIndexOf(File.separator);
            // No separator means the mask produced only a filename, with no subfolder.
            if (newFolderFilenameDivider > -1) {
                // Rename-file-only keeps the current subfolder path and takes only the last
                // segment of the mask result.
                if (UserPreferences.getInstance().isRenameFileOnly()) {
                    Path baseFolderPath = FileNameFormatter.getBaseFolderForFilename(song.getFilename());
                    Path currentFilePath = Paths.get(song.getFilename());
                    Path currentSubFolderPath = baseFolderPath.relativize(currentFilePath);
                    if (currentSubFolderPath.getNameCount() > 1) {
                        //File isnt in the Base folder but in a SubFolder, so we have to include the current SubFolderPath (once corrected just the same as
                        //the path was before anyway when it was created using this code)
                        Path currentSubFolderPathOnly = currentSubFolderPath.subpath(0, currentSubFolderPath.getNameCount() - 1);
                        String currentFilename = currentSubFolderPath.getName(currentSubFolderPath.getNameCount() - 1).toString();
                        // The suffix comes from the current name and includes its dot. A name
                        // without '.' makes substring(-1) throw.
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = SubFolderFormatter.getInstanceOf().correctValue(currentSubFolderPathOnly.toString()) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New RenameFile Only SubFolder/Filename Path is(1):" + newPath);
                        return newPath;
                    } else {
                        //File is directly in the Base folder so we just take the current filename and change its name but keep in the base folder
                        String currentFilename = currentSubFolderPath.toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New Rename File Only SubFolder/Filename Path is(2):" + newPath);
                        return newPath;
                    }

                } else {
                    String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                    String newFolderPath = newFilename.substring(0, newFolderFilenameDivider);

                    int folderFilenameDivider = song.getFilename().lastIndexOf(File.separator);
                    String filename = song.getFilename().substring(folderFilenameDivider + 1);
                    String fileSuffix = filename.substring(filename.lastIndexOf('.'));
                    // The extension is lowercased with a fixed locale so the result does not
                    // depend on the default locale. In the rename-file-only branches and when the
                    // mask gives no subfolder, the extension keeps its case.
                    String newPath = SubFolderFormatter.getInstanceOf().correctValue(newFolderPath) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix.toLowerCase(Locale.UK);
                    MainWindow.logger.warning("New SubFolder/Filename Path is(1):" + newPath);
                    return newPath;
                }
            } else {
                if (UserPreferences.getInstance().isRenameFileOnly()) {
                    Path baseFolderPath = FileNameFormatter.getBaseFolderForFilename(song.getFilename());
                    Path currentFilePath = Paths.get(song.getFilename());
                    Path currentSubFolderPath = baseFolderPath.relativize(currentFilePath);
                    if (currentSubFolderPath.getNameCount() > 1) {
                        //File isnt in the Base folder but in a SubFolder, so we have to include the current SubFolderPath (once corrected just the same as
                        //the path was before anyway when it was created using this code)
                        Path currentSubFolderPathOnly = currentSubFolderPath.subpath(0, currentSubFolderPath.getNameCount() - 1);
                        String currentFilename = currentSubFolderPath.getName(currentSubFolderPath.getNameCount() - 1).toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = SubFolderFormatter.getInstanceOf().correctValue(currentSubFolderPathOnly.toString()) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New SubFolder/Filename Path is(2):" + newPath);
                        return newPath;
                    } else {
                        //File is directly in the Base folder so we just take the current filename and change its name but keep in the base folder
                        String currentFilename = currentSubFolderPath.toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        // newFilename has no separator here, so the whole value becomes the new
                        // name.
                        String newPath = FileNameFormatter.getInstance().correctValue(newFilename) + fileSuffix;
                        MainWindow.logger.warning("New SubFolder/Filename Path is(3):" + newPath);
                        return newPath;
                    }
                } else {
                    int folderFilenameDivider = song.getFilename().lastIndexOf(File.separator);
                    String filename = song.getFilename().substring(folderFilenameDivider + 1);
                    String fileSuffix = filename.substring(filename.lastIndexOf('.'));
                    String newPath = FileNameFormatter.getInstance().correctValue(newFilename) + fileSuffix;
                    MainWindow.logger.warning("New SubFolder/Filename Path is(4):" + newPath);
                    return newPath;
                }
            }
        } catch (ScriptException se) {
            // An invalid mask records an error and returns the current filename, so the caller
            // still gets a value.
            Errors.addError(InfoMessage.MSG_INVALID_MASK_WHEN_USE.getMsg(UserPreferences.getInstance().getRenameMaskName(),
                    UserPreferences.getInstance().getCompilationMaskName()), se);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return song.getFilename();
        }
    }

    private static String[] splitPath(String path) {
        String filenameSeperatorAsRegexp;
        if (Platform.isWindows()) {
            filenameSeperatorAsRegexp = "\\\\";
        } else {
            filenameSeperatorAsRegexp = File.separator;
        }
        // On Windows the backslash must be escaped for the regex. On Unix "/" has no regex
        // meaning, so File.separator is used as is. An absolute Unix path gives an empty first
        // element, and rejoining it with File.separator restores the leading "/".
        return path.split(filenameSeperatorAsRegexp);
    }

    /**
     * The initial substitution didnt work so now try to take off extra length in the whole of the new filepath
     *
     * @param newPath
     * @return
     */
    private static String shortenFilenameSegments(String newPath) {
        StringBuilder sb = new StringBuilder();
        String[] pathComponents = splitPath(newPath);
        // The last component is the filename. It is handled below so its suffix survives.
        for (int i = 0; i < pathComponents.length - 1; i++) {
            if (pathComponents[i].length() > MAX_FILELENGTH) {
                // Folder segments are cut to 254 characters and then trimmed, so they can end up
                // shorter still.
                String shortened = pathComponents[i].substring(0, MAX_FILELENGTH - 1);
                shortened = shortened.trim();
                sb.append(shortened).append(File.separator);
            } else {
                sb.append(pathComponents[i]).append(File.separator);
            }
        }
        String lastPortion = pathComponents[pathComponents.length - 1];
        int lengthOfLastPortion = lastPortion.length();
        if (lengthOfLastPortion > MAX_FILELENGTH) {
            //Remove from the start of the name, keeping the suffix
            int finalDot = lastPortion.lastIndexOf('.');
            String dataPortion = lastPortion.substring(0, finalDot);
            String suffixPortion = lastPortion.substring(finalDot);
            // Keeps the end of the name and the whole suffix. Example: a 300-character name ending
            // ".mp3" has a 296-character data part. Dropping its first 45 characters leaves 251,
            // and adding ".mp3" gives exactly 255.
            sb.append(dataPortion.substring(lengthOfLastPortion - MAX_FILELENGTH) + suffixPortion);
        } else {
            sb.append(lastPortion);
        }
        return sb.toString();
    }

    /**
     * Shorten Album segment if segment needs shortening
     *
     * @param sb
     * @param lastFolderPortion
     * @param extraLengthRequired
     * @return extraRequiredLength once this has been substracted
     */
    private static int shortenAlbumSegment(StringBuilder sb, String lastFolderPortion, int extraLengthRequired, int groupNo) {
        String shortenedFolderName;
        // Takes this branch when the segment keeps more than
        // MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN characters after the cut. The whole requirement
        // is then met here and 0 is returned.
        if (lastFolderPortion.length() > extraLengthRequired + MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN) {
            if (dupFolder.matcher(lastFolderPortion).matches()) {
                // A folder ending in "(d)" loses the required length plus the three count
                // characters, then gets "(groupNo)" appended. Example: "Greatest Hits Collection
                // (2)" is 28 characters. With 5 required it is cut to 20, "Greatest Hits Collec",
                // and becomes "Greatest Hits Collec(2)" for groupNo 2.
                shortenedFolderName = lastFolderPortion.substring(0, lastFolderPortion.length() - extraLengthRequired - SIZE_OF_COUNT);
                shortenedFolderName = shortenedFolderName.trim() + "(" + groupNo + ")";
            } else {
                shortenedFolderName = lastFolderPortion.substring(0, lastFolderPortion.length() - extraLengthRequired);
                shortenedFolderName = shortenedFolderName.trim();
            }
            sb.append(shortenedFolderName).append(File.separator);
            extraLengthRequired = 0;
        } else if (lastFolderPortion.length() > MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN) {
            //Just use the first n letters
            if (dupFolder.matcher(lastFolderPortion).matches()) {
                // The requirement cannot be fully met here. The folder keeps its first 10
                // characters plus the re-added count, only the characters beyond those count
                // against the requirement, and whatever is still needed is returned.
                extraLengthRequired -= (lastFolderPortion.length() - MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN - SIZE_OF_COUNT);
                shortenedFolderName = lastFolderPortion.substring(0, MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN);
                shortenedFolderName = shortenedFolderName.trim() + "(" + groupNo + ")";
            } else {
                extraLengthRequired -= (lastFolderPortion.length() - MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN);
                shortenedFolderName = lastFolderPortion.substring(0, MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN);
                shortenedFolderName = shortenedFolderName.trim();
            }
            sb.append(shortenedFolderName).append(File.separator);
        } else {
            // Folder segments of 10 characters or fewer are never shortened.
            sb.append(lastFolderPortion).append(File.separator);
        }
        return extraLengthRequired;
    }

    /**
     * Shorten Filename segment if segment needs shortening
     *
     * @param sb
     * @param lastPortion
     * @param extraLengthRequired
     * @return extraRequiredLength once this has been substracted
     */
    private static int shortenFilenameSegment(StringBuilder sb, String lastPortion, int extraLengthRequired) {
        if (extraLengthRequired > 0) {
            int lastIndexOfSuffix = lastPortion.lastIndexOf(".");
            String portionWithoutSuffix = lastPortion.substring(0, lastIndexOfSuffix);
            String suffix = lastPortion.substring(lastIndexOfSuffix);
            // Cuts only when more than MIN_LENGTH_OF_FILENAME_SEGMENT_TO_SHORTEN characters of the
            // name would remain. The suffix is always kept, and the count passed in is returned
            // unchanged.
            if (portionWithoutSuffix.length() > extraLengthRequired + MIN_LENGTH_OF_FILENAME_SEGMENT_TO_SHORTEN) {
                String shortedPortion = portionWithoutSuffix.substring(0, portionWithoutSuffix.length() - extraLengthRequired) + suffix;
                shortedPortion = shortedPortion.trim();
                sb.append(shortedPortion);
            } else {
                sb.append(lastPortion);
            }
        } else {
            sb.append(lastPortion);
        }
        return extraLengthRequired;
    }

    /**
     * The initial substitution didnt work so now try to take off extra length in Album part of filepath if there is one
     *
     * @param newPath
     * @return
     */
    public static String shortenFilenameByShorteningAlbumFolder(String newPath, int extraLengthRequired, int groupNo) {
        StringBuilder sb = new StringBuilder();
        String[] pathComponents = splitPath(newPath);
        // Fewer than three components means there is no album folder between base and file, so the
        // path is returned as is.
        if (pathComponents.length < 3) {
            return newPath;
        }
        else if (pathComponents.length == 3) {
            // Exactly three components are read as base, album and filename.
            sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);
            extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 2], extraLengthRequired, groupNo);
            shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);
            newPath = sb.toString();
            return newPath;
        }
        //Basefolder(but might also be other subfolders if renamefileonly
        for (int i = 0; i < pathComponents.length - 3; i++) {
            sb.append(pathComponents[i]).append(File.separator);
        }

        //Albumfolder
        if (pathComponents[pathComponents.length - 2].startsWith("Disc")) {
            extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired, groupNo);
            //Discfolder(if not shortened add to existing, because not shortened it cannot be too long)
            sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);

            shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);
        }
        //No Discfolder
        else {
            sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);
            extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 2], extraLengthRequired, groupNo);
            shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);
        }
        newPath = sb.toString();
        return newPath;
    }


    /**
     * Either removes exactly extraLengthRequired characters from the end or leaves the segment
     * whole. The count passed in is returned unchanged.
     */
    private static int shortenArtistSegment(StringBuilder sb, String folderPortion, int extraLengthRequired) {
        String shortenedFolderName;
        if (folderPortion.length() > extraLengthRequired + MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN) {
            shortenedFolderName = folderPortion.substring(0, folderPortion.length() - extraLengthRequired);
            shortenedFolderName = shortenedFolderName.trim();
            sb.append(shortenedFolderName).append(File.separator);
        } else {
            sb.append(folderPortion).append(File.separator);
        }
        return extraLengthRequired;
    }

    /**
     * The initial substitution didnt work so try to shorten the Artist folder segment
     *
     * @param newPath
     * @return
     */
    public static String shortenFilenameByShorteningArtistFolder(String newPath, int extraLengthRequired) {
        StringBuilder sb = new StringBuilder();
        String[] pathComponents = splitPath(newPath);
        if (pathComponents.length < 3) {
            return newPath;
        } else if (pathComponents.length == 3) {
            // With three components the first one is treated as the artist folder, and the
            // filename is never shortened.
            extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired);
            sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
            sb.append(pathComponents[pathComponents.length - 1]); //Filename is already short enough no need to shorten
            newPath = sb.toString();
            return newPath;
        }
        //Basefolder(but might also be other subfolders if renamefileonly
        for (int i = 0; i < pathComponents.length - 4; i++) {
            sb.append(pathComponents[i]).append(File.separator);
        }

        //Artist folder
        if (pathComponents[pathComponents.length - 2].startsWith("Disc")) {
            // With a "Disc…" folder the artist is four from the end. Without one it is three from
            // the end, and the component before it is copied as is.
            extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 4], extraLengthRequired);
            //Albumfolder
            sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);

            //Discfolder(if not shortened add to existing, because not shortened it cannot be too long)
            sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
        }
        //No DiscFolder
        else {
            sb.append(pathComponents[pathComponents.length - 4]).append(File.separator);
            extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired);
            sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
        }
        sb.append(pathComponents[pathComponents.length - 1]); //Filename should already short enough no need to shorten
        newPath = sb.toString();
        return newPath;
    }


    public static boolean isFilenameChanged(Song song) {
        // A null new filename counts as unchanged.
        if (song.getNewFilename() == null) {
            return false;
        }
        boolean isFilenameUnChanged;
        // On Windows, names that differ only in case refer to the same file.
        if (Platform.isWindows()) {
            isFilenameUnChanged = song.getFilename().equalsIgnoreCase(song.getNewFilename());
        } else {
            isFilenameUnChanged = song.getFilename().equals(song.getNewFilename());
        }

        return !isFilenameUnChanged;
    }


    public static boolean isFilenameChanged(Song song, String newPath) {
        boolean isFilenameUnChanged;
        if (Platform.isWindows()) {
            isFilenameUnChanged = song.getFilename().equalsIgnoreCase(newPath);
        } else {
            isFilenameUnChanged = song.getFilename().equals(newPath);
        }
        return !isFilenameUnChanged;

    }

    /**
     * Rename file
     *
     * @param song      be careful on windows the filename may have changed case only from the original
     * @param dupAlbumCount
     */
    private static void renameFileBasedOnMetadata(Song song, boolean isMatched, int dupAlbumCount) {

        MainWindow.logger.info(song.getRecNo() + ":Rename Song based on Metadata:" + song.getFilename());

        //Generate new filename based on subFolderMask and filenameMask
        String newSubFolderPath = renameSubFolderAndFilenameFromMask(song, dupAlbumCount, isMatched);

        //Now merge with the existing or new baseFolder
        String newPath = mergeFilenameWithBaseOrMoveFolderToCreateFullPath(newSubFolderPath, song.getFilename(), isMatched);
        if (newPath.isEmpty()) {
            song.setNewFilename(song.getFilename());
            return;
        }
        MainWindow.logger.info("newFilename(merged):" + newPath + "Length:" + newPath.length());

        //Shorten any path segments that exceed the max filename length
        String shortenedPath = shortenFilenameSegments(newPath);
        song.setNewFilename(shortenedPath);
    }

    /**
     * Get the max file length we will allow
     *
     * @param filename
     * @return max file length we will allow for filename
     */
    public static int getMaxFileLengthAllowed(String filename) {
        int totalLengthLimit = Integer.MAX_VALUE;
        Path path =  FileNameFormatter.getBaseFolderForFilename(filename);
        // Where the Windows limit applies, a user value takes effect only if it is below 259.
        // Example: 200 gives 200, while 300 stays 259.
        if (path != null && isWindowsPathShouldBeShortenedIfTooLong(path.toString())) {
            totalLengthLimit = MAX_WINDOWS_PATHLENGTH;
            if (UserPreferences.getInstance().isSetMaxFilePath()) {
                try {
                    int userDefinedTotalLengthLimit = Integer.valueOf(UserPreferences.getInstance().getMaxFilePath());
                    if (userDefinedTotalLengthLimit < MAX_WINDOWS_PATHLENGTH) {
                        totalLengthLimit = userDefinedTotalLengthLimit;
                    }
                } catch (NumberFormatException nfe) {
                    //do nothing
                }
            }
        } else {
            // Elsewhere, including when no base folder is found, a user value is used as given.
            // Non-numeric values are ignored.
            if (UserPreferences.getInstance().isSetMaxFilePath()) {
                try {
                    totalLengthLimit = Integer.valueOf(UserPreferences.getInstance().getMaxFilePath());
                } catch (NumberFormatException nfe) {
                    //do nothing
                }
            }
        }
        return totalLengthLimit;
    }


    /**
     * Move file to Moved files folder
     *
     * @param song filename sets newfilename to be changed if already exists and change hasn't been made
     */
    public static void moveFileToMoveFolder(Song song) {
        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(song.getFilename());
        MainWindow.logger.warning("Move Matched Song:" + song.getFilename() + ":ChangeBaseFolder:" + baseFolder);

        // A missing base records an error and leaves the new filename unset.
        if (baseFolder == null) {
            Errors.addError("Unable to find base folder for " + song.getFilename() + "unable to move matched file");
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return;
        }

        //Deal with weird case where baseFolder is ("") because that means working with fullpath
        if (baseFolder.getNameCount() == 0) {
            String filePath = song.getFilename().substring(baseFolder.toString().length());
            String newPath = mergeFilenameWithMoveFolderToCreateFullPath(filePath, song.getFilename());
            song.setNewFilename(newPath);

        } else {
            // Skips the base and the separator after it. Example: base "/music" with file
            // "/music/A/b.mp3" gives "A/b.mp3".
            String filePath = song.getFilename().substring(baseFolder.toString().length() + File.separator.length());
            String newPath = mergeFilenameWithMoveFolderToCreateFullPath(filePath, song.getFilename());
            song.setNewFilename(newPath);

        }
    }


    /**
     * Move file to Unmatched files folder
     *
     * @param song filename sets newfilename to be changed if already exists and change hasn't been made
     */
    public static void moveFileToUnmatchedFolder(Song song) {
        //Work out what the new name will be
        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(song.getFilename());
        MainWindow.logger.warning("Move Unmatched Song:" + song.getFilename() + ":ChangeBaseFolder:" + baseFolder);

        if (baseFolder == null) {
            Errors.addError("Unable to find Base Folder for " + song.getFilename() + " - unable to move unmatched file");
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return;
        }

        //Deal with weird case where baseFolder is ("") because that means working with fullpath
        if (baseFolder.getNameCount() == 0) {
            String filePath = song.getFilename().substring(baseFolder.toString().length());
            String newPath = mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(filePath, song.getFilename());
            song.setNewFilename(newPath);

        } else {
            String filePath = song.getFilename().substring(baseFolder.toString().length() + File.separator.length());
            String newPath = mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(filePath, song.getFilename());
            song.setNewFilename(newPath);

        }
    }


    /**
     * Move Files and folders in folder that conform to move associated files mask
     */
    public static boolean moveAssociatedFiles(File origParent, File newParent) {
        try {
            // The same folder means there is nothing to move or clean up.
            if (origParent.equals(newParent)) {
                return true;
            }

            //If there are no files in the folder we still need to delete this folder
            File[] childFiles = origParent.listFiles();
            // null means origParent is not a readable directory; this counts as success.
            if (childFiles == null) {
                return true;
            } else if (childFiles.length == 0) {
                boolean result = FileUtils.deleteQuietly(origParent);
                MainWindow.logger.warning("Deleting empty folder:" + origParent + ":" + result);
            } else {
                //First remove files we can lose
                File[] filesToDelete = origParent.listFiles(new FilesWeCanLoseFilter());
                for (File next : filesToDelete) {
                    FileUtils.deleteQuietly(next);
                }

                //Move associated files
                moveFiles(origParent, newParent);

                //If there are no more files then we can delete whole folder
                childFiles = origParent.listFiles();
                if(childFiles.length == 0)
                {
                    boolean result = FileUtils.deleteQuietly(origParent);
                    MainWindow.logger.warning("Deleting empty folder:" + origParent + ":" + result);
                }
            }
            //We may have removed audio file and other things in parent folder so lets clean up higher levels
            if(!origParent.exists())
            {
                // Once the folder is gone, walk up and remove parents left empty.
                deleteFolderIfEmpty(origParent.getParentFile());
            }
            return true;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed moving associated files in:" + origParent, ioe);
            return false;
        }
    }

    /**
     * Deleted Associated Files if no more audio files. If all the files will be deleted just delete the folder
     *
     * @param parent
     * @return
     */
    public static boolean deleteAssociatedFiles(File parent) {
        //If there is still audio there's nothing to do here
        File[] remainingAudioFiles = parent.listFiles(new AllAudioFilesFilter());
        // Audio still present means the folder is in use. This is the only case that returns
        // false.
        if (remainingAudioFiles != null && remainingAudioFiles.length > 0) {
            return false;
        }

        //If there are no files in the folder we still need to delete this folder
        File[] childFiles = parent.listFiles();
        if (childFiles == null) {
            return true;
        } else if (childFiles.length == 0) {
            boolean result = FileUtils.deleteQuietly(parent);
            MainWindow.logger.warning("Deleting empty folder:" + parent + ":" + result);
        } else {
            //First remove files we can lose
            File[] filesToDelete = parent.listFiles(new FilesWeCanLoseFilter());
            for (File next : filesToDelete) {

                FileUtils.deleteQuietly(next);
            }

            //Delete associated files
            deleteFiles(parent);

            //If there are no more files then we can delete whole folder
            childFiles = parent.listFiles();
            if(childFiles.length == 0)
            {
                boolean result = FileUtils.deleteQuietly(parent);
                MainWindow.logger.warning("Deleting empty folder:" + parent + ":" + result);
            }

            //We may have removed audio file and other things in parent folder so lets clean up higher levels
            if(!parent.exists())
            {
                deleteFolderIfEmpty(parent.getParentFile());
            }
        }
        return true;
    }

    private static void moveFiles(File origParent, File newParent) throws IOException {
        //Move Folder Contents : Music By Album Only
        if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_ONLY.ordinal()) {
            return;
        } //Move Folder Contents : Music + Artwork Only
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal()) {
            File[] filesToMove = origParent.listFiles(new ArtworkWeShouldMoveFilter());
            for (File next : filesToMove) {
                try {
                    if (next.exists()) {
                        // createDestDir is false, so newParent must already exist.
                        FileUtils.moveFileToDirectory(next, newParent, false);
                    }
                } catch (FileExistsException fee) {
                    MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + next + ":to:" + newParent + ":because already exists");
                    FileUtils.deleteQuietly(next);
                }
            }
        } //Move Folder Contents : Everything
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal()) {
            moveEverything(origParent, newParent);
        }
    }

    /**
     * Delete other files/folders associated with this file
     *
     * @param parent
     */
    private static void deleteFiles(File parent) {
        //Move Folder Contents : Music By Album Only
        if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_ONLY.ordinal()) {
            return;
        } //Move Folder Contents : Music + Artwork Only
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal()) {
            File[] filesToMove = parent.listFiles(new ArtworkWeShouldMoveFilter());
            for (File next : filesToMove) {
                if (next.exists()) {
                    FileUtils.deleteQuietly(next);
                }
            }
        } //Move Folder Contents : Everything
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal()) {
            deleteEverything(parent);
        }
    }

    private static void deleteEverything(File parent) {
        File[] filesToMove = parent.listFiles(new NonMusicFilesMoveFilter());
        for (File next : filesToMove) {
            if (next.isFile() && next.exists()) {
                FileUtils.deleteQuietly(next);
            } else if (next.isDirectory()) {
                //Subfolders containing audio are kept
                if (isRecursivelyContainsAudio(next)) {
                    // Subfolders with audio anywhere below them are kept.
                    continue;
                } else {
                    try {
                        FileUtils.deleteDirectory(next);
                    } catch (IOException ie) {
                        MainWindow.logger.log(Level.SEVERE, "Failed deleting subfolder file:" + next, ie);
                    }
                }
            }
        }
    }
    /**
     * Copy Files and folders in folder that conform to move associated files mask
     */
    public static boolean copyAssociatedFiles(File origParent, File newParent) {
        try {
            // The originals stay in place, so no folder is deleted afterwards. Losable files are
            // still removed from the source.
            if (origParent.equals(newParent)) {
                return true;
            }

            File[] childFiles = origParent.listFiles();
            if (childFiles == null) {
                return true;
            } else if (childFiles.length > 0) {
                //First remove files we can lose
                File[] filesToDelete = origParent.listFiles(new FilesWeCanLoseFilter());
                for (File next : filesToDelete) {
                    FileUtils.deleteQuietly(next);
                }

                //Copy associated files
                copyFiles(origParent, newParent);
            }
            return true;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed moving associated files in:" + origParent, ioe);
            return false;
        }
    }

    private static void copyFiles(File origParent, File newParent) throws IOException {
        //Move Folder Contents : Music By Album Only
        if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_ONLY.ordinal()) {
            return;
        } //Move Folder Contents : Music + Artwork Only
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal()) {
            File[] filesToMove = origParent.listFiles(new ArtworkWeShouldMoveFilter());
            for (File next : filesToMove) {
                try {
                    if (next.exists()) {
                        FileUtils.copyFileToDirectory(next, newParent, false);
                    }
                } catch (FileExistsException fee) {
                    // On FileExistsException the source file is deleted.
                    FileUtils.deleteQuietly(next);
                }
            }
        } //Move Folder Contents : Everything
        else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal()) {
            copyEverything(origParent, newParent);
        }
    }

    /**
     * Rename File
     *
     * @param originalFile
     * @param newFile
     * @return
     */
    public static boolean renameFile(File originalFile, File newFile) {
        //First make the directory tree
        try {
            // An existing file is never overwritten. The clash is reported and false is returned.
            if (newFile.exists()) {
                Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED_ALREADY_EXISTS.getMsg(originalFile, newFile));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
                return false;
            }
            // Parent folders are created before the move.
            FileUtils.forceMkdir(new File(newFile.getParent()));
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed making dir:" + newFile.getParent(), ioe);
            Errors.addError("Unable to create dir:" + newFile.getParent(), ioe);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
        //Now rename the file
        try {
            FileUtils.moveFile(originalFile, newFile);
            return true;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed moving from:" + originalFile + ":to:" + newFile, ioe);
            Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED.getMsg(originalFile, newFile, ioe.getMessage()), ioe);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        } catch (NullPointerException npe) {
            MainWindow.logger.log(Level.SEVERE, "Failed moving from:" + originalFile + ":to:" + newFile.getName(), npe);
            Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED.getMsg(originalFile, newFile, npe.getMessage()), npe);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Move every non-music file, and every subfolder that contains no audio
     *
     * @param origParent
     * @param newParent
     */
    private static void moveEverything(File origParent, File newParent) {
        File[] filesToMove = origParent.listFiles(new NonMusicFilesMoveFilter());
        for (File next : filesToMove) {
            if (next.isFile() && next.exists()) {
                try {
                    FileUtils.moveFileToDirectory(next, newParent, false);
                } catch (FileExistsException fee) {
                    MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from " + next + " to " + newParent + " because already exists");
                    FileUtils.deleteQuietly(next);
                } catch (IOException ie) {
                    MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from(0) " + next + " to " + newParent + " because IOException", ie);
                }
            } else if (next.isDirectory()) {
                //We don't move subfolders that contain audio anywhere below them
                if (isRecursivelyContainsAudio(next)) {
                    MainWindow.logger.log(Level.WARNING, "Unable to move subfolder from " + next + " to " + newParent + " because contains other audio files");
                    continue;
                } else {
                    try {
                        // Moves the whole subfolder into newParent under its own name.
                        FileUtils.moveDirectoryToDirectory(next, newParent, false);
                    } catch (FileExistsException fee) {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                    } catch (IOException ie) {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder file from(0) " + next + " to " + newParent + " because IOException", ie);
                    }
                }
            }
        }
    }
    /**
     * Copy every non-music file, and every subfolder that contains no audio
     *
     * @param origParent
     * @param newParent
     */
    private static void copyEverything(File origParent, File newParent) {
        File[] filesToCopy = origParent.listFiles(new NonMusicFilesMoveFilter());
        for (File next : filesToCopy) {
            if (next.isFile() && next.exists()) {
                try {
                    MainWindow.logger.log(Level.SEVERE, "Copying  file " + next + " to " + newParent);
                    FileUtils.copyFileToDirectory(next, newParent, false);
                } catch (FileExistsException fee) {
                    MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from " + next + " to " + newParent + " because already exists");
                    FileUtils.deleteQuietly(next);
                } catch (IOException ie) {
                    MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from(0) " + next + " to " + newParent + " because IOException", ie);
                }
            } else if (next.isDirectory()) {
                if (isRecursivelyContainsAudio(next)) {
                    MainWindow.logger.log(Level.WARNING, "Unable to move subfolder from " + next + " to " + newParent + " because contains other audio files");
                    continue;
                } else {
                    try {
                        MainWindow.logger.log(Level.SEVERE, "Copying  subfolder from " + next + " to " + newParent);

                        // Copies the whole subfolder into newParent under its own name.
                        FileUtils.copyDirectoryToDirectory(next, newParent);
                    } catch (FileExistsException fee) {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                    } catch (IOException ie) {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder file from(0) " + next + " to " + newParent + " because IOException", ie);
                    }
                }
            }
        }
    }

    /**
     * Test if folder recursively contains any audio
     *
     * @param folder
     * @return
     */
    private static boolean isRecursivelyContainsAudio(File folder) {
        // Depth-first search that stops at the first audio file found at any depth.
        File[] audioFilesInSubFolder = folder.listFiles(new AllAudioFilesFilter());
        if (audioFilesInSubFolder != null && audioFilesInSubFolder.length > 0) {
            return true;
        }
        File[] filesInFolder = folder.listFiles();

        for (File next : filesInFolder) {
            if (next.isDirectory() && isRecursivelyContainsAudio(next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After we have used move folder contents option we need to get rid of the empty folder,
     * we may have deleted audio files from folder, now we are safe to delete Dir.
     *
     * @param parent
     */
    private static void deleteFolderIfEmpty(File parent) {
        //Dont delete base folders even if they are empty
        if (SongKong.currentTask == CurrentTask.WATCH_SONGS) {
            // Base folders come from the controller of the running task. For any other task no
            // folder is protected here.
            if (WatchSongsController.getFileMapping().getBases().contains(parent.toPath())) {
                return;
            }
        } else if (SongKong.currentTask == CurrentTask.FIX_SONGS) {
            if (FixSongsController.getFileMapping().getBases().contains(parent.toPath())) {
                return;
            }
        }

        //May have previously deleted this
        if (!parent.exists()) {
            return;
        }
        //First remove files we can lose from a parent folder
        File[] filesToDelete = parent.listFiles(new FilesWeCanLoseInParentFilter());
        for (File next : filesToDelete) {
            FileUtils.deleteQuietly(next);
        }

        File[] childFiles = parent.listFiles();
        // Only a folder left with no entries at all is deleted.
        if (childFiles.length == 0) {
            boolean result = FileUtils.deleteQuietly(parent);
            MainWindow.logger.warning("Deleting empty folder:" + parent + ":" + result);
            //Recursively delete up the chain
            if (result) {
                // The walk up stops at the first folder that is not empty, at a base folder, or at
                // a delete that fails.
                deleteFolderIfEmpty(parent.getParentFile());
            }
        }

    }

    /**
     * Join file string to the move folder or the original base folder path
     *
     * @param filePath
     * @param origFullPath
     * @param isMatched
     * @return full path
     */
    private static String mergeFilenameWithBaseOrMoveFolderToCreateFullPath(String filePath, String origFullPath, boolean isMatched) {
        // Any failure is logged and gives an empty path.
        try {
            if (isMatched) {
                if (UserPreferences.getInstance().isMoveMatchedFilesToFolder()
                        && UserPreferences.getInstance().getMoveFolder().length() != 0) {
                    return mergeFileNameWithNewBase(new File(UserPreferences.getInstance().getMoveFolder()), filePath);
                } else {
                    return mergeFileNameWithExistingBase(filePath, origFullPath);
                }
            } else {
                if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() != 0) {
                    return mergeFileNameWithNewBase(new File(UserPreferences.getInstance().getMoveUnmatchedFolder()), filePath);
                } else {
                    return mergeFileNameWithExistingBase(filePath, origFullPath);
                }
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Merge Filename With Existing Base Folder
     *
     * @param filePath
     * @param origFullPath
     * @return
     */
    private static String mergeFileNameWithExistingBase(String filePath, String origFullPath) {
        StringBuilder root = new StringBuilder();

        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(origFullPath);
        // A root base already ends in a separator, so none is added.
        if (baseFolder.getNameCount() == 0) {
            root.append(baseFolder.toString());
        } else {
            root.append(baseFolder.toString()).append(File.separator);
        }
        root.append(filePath);
        return root.toString();
    }

    /**
     * Merge filename with new base folder
     *
     * @param newBaseFolder
     * @param filePath
     * @return
     */
    private static String mergeFileNameWithNewBase(File newBaseFolder, String filePath) {
        StringBuilder root = new StringBuilder();
        //Create if required
        if (!newBaseFolder.exists()) {
            try {
                // A failed create is only logged; the path is still built.
                FileUtils.forceMkdir(newBaseFolder);
            } catch (IOException ioe) {
                MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
            }
        }
        // Avoids a double separator when the folder path already ends with one.
        if (newBaseFolder.getAbsolutePath().endsWith(File.separator)) {
            root.append(newBaseFolder.getAbsolutePath());
        } else {
            root.append(newBaseFolder.getAbsolutePath()).append(File.separator);
        }
        root.append(filePath);
        return root.toString();
    }

    /**
     * Just join file string to the absolute folder path being paying careful attention to make sure single slash
     *
     * @param filePath
     * @return
     */
    private static String mergeFilenameWithMoveFolderToCreateFullPath(String filePath, String origFullPath) {
        try {
            StringBuilder root = new StringBuilder();
            if (UserPreferences.getInstance().isMoveMatchedFilesToFolder() && UserPreferences.getInstance().getMoveFolder().length() > 0) {
                File moveFolder = new File(UserPreferences.getInstance().getMoveFolder());
                //Create if required
                try {
                    FileUtils.forceMkdir(moveFolder);
                } catch (IOException ioe) {
                    MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
                }
                if (moveFolder.getAbsolutePath().endsWith(File.separator)) {
                    root.append(moveFolder.getAbsolutePath());
                } else {
                    root.append(moveFolder.getAbsolutePath()).append(File.separator);
                }
                root.append(filePath);
                return root.toString();
            } else {
                // Without a move folder the file stays under its current base.
                Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(origFullPath);
                if (baseFolder.getNameCount() == 0) {
                    root.append(baseFolder.toString());
                    root.append(filePath);
                } else {
                    root.append(baseFolder.toString()).append(File.separator);
                    root.append(filePath);
                }
                return root.toString();
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Just join file string to the absolute Unmatched folder path being paying careful attention to make sure single slash
     *
     * @param filePath
     * @return
     */
    private static String mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(String filePath, String fullOrigPath) {
        try {
            StringBuilder root = new StringBuilder();
            if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0) {
                File moveUnmatchedFolder = new File(UserPreferences.getInstance().getMoveUnmatchedFolder());
                //Create if required
                try {
                    FileUtils.forceMkdir(moveUnmatchedFolder);
                } catch (IOException ioe) {
                    MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
                }
                if (moveUnmatchedFolder.getAbsolutePath().endsWith(File.separator)) {
                    root.append(moveUnmatchedFolder.getAbsolutePath());
                } else {
                    root.append(moveUnmatchedFolder.getAbsolutePath()).append(File.separator);
                }
                root.append(filePath);
                return root.toString();
            } else {
                Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(fullOrigPath);
                if (baseFolder.getNameCount() == 0) {
                    root.append(baseFolder.toString());
                    root.append(filePath);
                } else {
                    root.append(baseFolder.toString()).append(File.separator);
                    root.append(filePath);
                }
                return root.toString();
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * If we are on windows and using ntfs/fat then we should take into consideration windows max path length
     * when renaming files
     *
     * @return
     */
    public static boolean isWindowsPathShouldBeShortenedIfTooLong(String path) {
        boolean result = false;
        // WindowsLimitPathLength is stored as an ordinal in the same way. Off Windows this is
        // always false. The local-drive and filesystem checks run only for the options that need
        // them.
        if (Platform.isWindows() &&
                (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_ALL_DRIVES.ordinal() ||
                        (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_LOCAL_DRIVE_WINDOWS.ordinal() &&
                                WindowsFilesystemType.isLocal(path)) ||
                        (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_LOCAL_WINDOWS_FORMATTED_DRIVE.ordinal() &&
                                WindowsFilesystemType.isLocal(path) &&
                                WindowsFilesystemType.isNTFSOrFAT32(path)))) {
            result = true;
        }
        return result;
    }


    /**
     * Given a filename that already exists this method returns a new filename that doesnt exceed maxpath length and doesnt already exist
     *
     * @param fullpath
     * @return
     */
    public static File renameFilenameToANameThatDoesntAlreadyExist(String fullpath, String origPath) {

        // The suffix is everything from the last '.', so the path must contain one; substring(-1)
        // throws otherwise.
        int startOfSuffix = fullpath.lastIndexOf('.');
        String start = fullpath.substring(0, startOfSuffix);
        String suffix = fullpath.substring(startOfSuffix);

        //Remove any existing count so we don't add a second one
        if (start.matches("^.*\\([0-9]+\\)$")) {
            start = start.replaceAll("\\([0-9]+\\)$", "");
        }

        //The path plus the count may exceed the max file length so shorten start if necessary
        int getMaxFileLength = getMaxFileLengthAllowed(origPath);
        // SIZE_OF_COUNT reserves room for "(n)" with a one-digit n. Example: with a limit of 259,
        // a start of 254 characters and ".mp3", the total is 254 + 4 + 3 = 261. The diff is 2, so
        // start is cut to 252 and the result is exactly 259 characters.
        if ((start.length() + suffix.length() + SIZE_OF_COUNT) > getMaxFileLength) {
            int diff = (start.length() + SIZE_OF_COUNT + suffix.length()) - getMaxFileLength;
            start = start.substring(0, start.length() - diff);
        }
        int i = 1;
        // Counts upward from 1 until it finds a name that does not exist. The number of attempts
        // has no upper bound.
        while (true) {
            String newPath = start + "(" + i + ")" + suffix;
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                return newFile;
            }
            i++;
        }
    }


    /**
     * Determine from song whether it is matched to a release
     *
     * @param song
     * @return
     */
    private static boolean isMatchedToRelease(Song song) {
        //Matched to MusicBrainz release if it has valid release ids or the matched bit is set
        boolean isMatchedToMusicBrainzRelease = false;
        // The matched flags are bits of a long, and BigInteger provides testBit over them.
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // && binds tighter than ||. Both MusicBrainz ids must be UUIDs, or the MusicBrainz release
        // bit alone is enough.
        if (UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim())
                && UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).trim())
                || matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo())) {
            isMatchedToMusicBrainzRelease = true;
        }
        boolean isMatchedToDiscogsRelease = matched.testBit(Matched.DISCOGS_RELEASE.getBitNo());
        boolean isMatchedToAmgRelease = matched.testBit(Matched.AMG.getBitNo());
        boolean isMatchedToAcoustidAlbum = matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo());

        boolean isMatchedToRelease = isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease || isMatchedToAmgRelease || isMatchedToAcoustidAlbum;
        return isMatchedToRelease;
    }

    /**
     * Format count for adding to a name
     *
     * @param count
     * @return
     */
    public static String addCount(int count) {
        // Example: 2 gives " (2)", with a leading space.
        return " (" + String.valueOf(count) + ")";
    }

    /**
     * Set the new filename based on the users rename and move file preferences
     *
     * @param song
     * @param dupAlbumCount
     */
    public static void setNewFilename(Song song, int dupAlbumCount) {

        boolean isMatchedToRelease = isMatchedToRelease(song);

        // The preference holds an ordinal of RenameFileOptions, so reordering that enum changes
        // what stored settings mean. A value outside its range throws.
        switch (RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()])
            {
                //Dont rename, only move if move folder set
                case NO:
                {
                    if (isMatchedToRelease) {
                        if (UserPreferences.getInstance().isMoveMatchedFilesToFolder() && UserPreferences.getInstance().getMoveFolder().length() > 0) {
                            moveFileToMoveFolder(song);
                        }
                    }
                    //Not Matched
                    else {
                        if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0) {
                            moveFileToUnmatchedFolder(song);
                        }
                    }
                    break;
                }

                //If it has been matched to a release then rename and move else to Unmatched Folder
                case YES_IF_MATCHED_TO_RELEASE:
                {
                    if (isMatchedToRelease) {
                        renameFileBasedOnMetadata(song, true, dupAlbumCount);
                    } else {
                        if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0) {
                            moveFileToUnmatchedFolder(song);
                        }
                    }
                    break;
                }

                //If it has been matched to a release or a song then rename and move else to Unmatched Folder
                case YES_IF_MATCHED_TO_RELEASE_OR_SONG:
                {
                    if (isMatchedToRelease) {
                        renameFileBasedOnMetadata(song, true, dupAlbumCount);
                    } else {
                        if (BigInteger.valueOf(song.getMatched()).testBit(Matched.MUSICBRAINZ_SONG.getBitNo())) {
                            // A song-level match is renamed with isMatched false, so the unmatched
                            // move folder is used as the base, not the matched one.
                            renameFileBasedOnMetadata(song, false, dupAlbumCount);
                        } else {
                            if (UserPreferences.getInstance().isMoveUnmatchedFilesToFolder() && UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0) {
                                moveFileToUnmatchedFolder(song);
                            }
                        }
                    }
                    break;
                }
                case YES_IF_HAS_BASIC_METADATA:
                {
                    if(isMatchedToRelease) {
                        renameFileBasedOnMetadata(song, true, dupAlbumCount);
                    }
                    else if (isHasBasicMetadata(song)) {
                        renameFileBasedOnMetadata(song, false, dupAlbumCount);
                    }
                    break;
                }
                //All files by whatever metadata
                case YES_FOR_ALL_SONGS:
                {
                    if(isMatchedToRelease) {
                        renameFileBasedOnMetadata(song, true, dupAlbumCount);
                    }
                    else {
                        renameFileBasedOnMetadata(song, false, dupAlbumCount);
                    }
                    break;
                }
            }

        // No branch set a new name, so the song keeps its current one and the equality check below
        // returns.
        if(song.getNewFilename() == null) {
            song.setNewFilename(song.getFilename());
        }

        //Not changing the filename so nothing todo
        if (song.getFilename().equals(song.getNewFilename())) {
            return;
        }

        //If not windows and the user wants names compatible with case insensitive filesystems
        else if (!Platform.isWindows() && UserPreferences.getInstance().isUseWindowsCompatibleNames()) {
            //Its not the complete same file, but its the same file as seen by windows
            if (song.getFilename().equalsIgnoreCase(song.getNewFilename())) {
                song.setNewFilename(song.getFilename());
            }

            //Check Parent folder, if only difference is case, we want to change to use current parentFolder case not the one suggested by rename format
            Path filePath = Paths.get(song.getFilename());
            Path  newFilePath = Paths.get(song.getNewFilename());
            if(filePath != null && newFilePath != null)
            {
                Path fileParent = filePath.getParent();
                Path newFileParent = newFilePath.getParent();
                if(fileParent != null && newFileParent != null)
                {
                    if (!fileParent.toString().equals(newFileParent.toString()))
                    {
                        // Parents that differ only in case would create a second folder spelled
                        // differently. The existing parent is reused with the new file name
                        // instead.
                        if(fileParent.toString().equalsIgnoreCase(newFileParent.toString()))
                        {
                            Path newPath = fileParent.resolve(newFilePath.getFileName());
                            MainWindow.userInfoLogger.severe("Windows Compatible Modified new filename from:"+ song.getNewFilename() + ":"+ newPath.toString());
                            song.setNewFilename(newPath.toString());
                        }
                    }
                }
            }
        }

    }


    /**
     * Determine if enough metadata to reasonably rename file
     *
     * @param song
     * @return
     */
    private static boolean isHasBasicMetadata(Song song) {
        String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
        String album = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String albumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);

        // Requires a title, an album, and either an artist or an album artist.
        if (Strings.isNullOrEmpty(title)) {
            return false;
        }
        if (Strings.isNullOrEmpty(album)) {
            return false;
        }
        if ((Strings.isNullOrEmpty(artist)) && (Strings.isNullOrEmpty(albumArtist))) {
            return false;
        }
        return true;
    }

}
