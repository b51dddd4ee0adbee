package com.bravaza.songkong.analyse.rename;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.filename.SubFolderFormatter;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.save.AllAudioFilesFilter;
import com.bravaza.songkong.analyse.save.ArtworkWeShouldMoveFilter;
import com.bravaza.songkong.analyse.save.FilesWeCanLoseFilter;
import com.bravaza.songkong.analyse.save.FilesWeCanLoseInParentFilter;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.analyse.save.NonMusicFilesMoveFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.laf.windows.WindowsFilesystemType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

/**
 * Class for renaming files
 */
@SuppressWarnings("PMD")
public class FileRenamer
{
    public static final int MAX_FILELENGTH = 255;
    public static final int MAX_WINDOWS_PATHLENGTH = 259;
    /**
     * Characters reserved for a count such as "(2)". A two-digit count needs four.
     */
    public static final int   SIZE_OF_COUNT = 3;       //(id)
    /**
     * Folders are never cut below this length.
     */
    public static final int MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN = 10;
    /**
     * A filename is cut only if more than this many characters remain before the suffix.
     */
    public static final int MIN_LENGTH_OF_FILENAME_SEGMENT_TO_SHORTEN = 10;
    /**
     * Matches a name ending in "(digits)", with or without a space before it, such as "Album (2)"
     * or "Album(2)".
     */
    public static final Pattern dupFolder = Pattern.compile(".*\\((\\d+)\\)$");             //Check for (id)append to folder length

    /**
     * @param song
     * @param isMatched
     * @return
     */
    private static int calculateNewBaseFolderLength(Song song, boolean isMatched)
    {
        // Length of the folder the new path will sit under: the song's base folder, or the move
        // folder (matched) or unmatched move folder (unmatched) when that option is on and the
        // folder is non-empty. For example, base "/music" gives 6, and an enabled move folder
        // "/sorted/music" gives 13. Returns 0 when the song has no base folder.
        int baseOrMoveFolderLength = 0;
        Path oldBaseFolderPath = FileNameFormatter.getBaseFolderForFilename(song);
        if(oldBaseFolderPath == null)
        {
            return 0;
        }
        baseOrMoveFolderLength = oldBaseFolderPath.toString().length();
        if (isMatched)
        {
            if(UserOption.IS_MOVE_FOLDER.getBooleanValue())
            {
                if (UserPreferences.getInstance().getMoveFolder().length() > 0)
                {
                    baseOrMoveFolderLength = UserPreferences.getInstance().getMoveFolder().length();
                }
            }
        }
        else
        {
            if(UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
            {
                if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0)
                {
                    baseOrMoveFolderLength = UserPreferences.getInstance().getMoveUnmatchedFolder().length();
                }
            }
        }
        return baseOrMoveFolderLength;
    }

    /**
     * Get relevant Mask for this song
     *
     * @param song
     * @return
     */
    private static String getCorrectMask(Song song)
    {
        // The compilation mask is used only when IS_COMPILATION is exactly "1". Any other value,
        // including empty, uses the rename mask.
        String mask;
        if (song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1"))
        {
            mask = UserPreferences.getInstance().getCompilationMaskMask();
        }
        else
        {
            mask = UserPreferences.getInstance().getRenameMaskMask();
        }
        return mask;
    }

    /**
     * @param song
     * @return
     */
    private static int calculateAllowedLengthOfFilenameFromMask(Song song)
    {
        // The limit covers the whole path. The suffix, with its dot, is subtracted because it is
        // appended after the mask is applied: 259 with ".flac" leaves 254.
        int totalLengthLimit = getMaxFileLengthAllowed(song.getFilename());
        // Integer.MAX_VALUE means no limit and is passed through unchanged so callers can still
        // recognise it.
        if (totalLengthLimit < Integer.MAX_VALUE)
        {
            int suffixLength = song.getFilename().length() - song.getFilename().lastIndexOf('.');
            totalLengthLimit -= suffixLength;
        }
        return totalLengthLimit;
    }

    /**
     * Rename the subfolder part (ie non base folder part) and the filename part, from the mask, based on the songs metadata
     * <p/>
     * Note can pass in a non absolute value for song.getFilename , if using the mask to group songs under an album name for checking track clashes
     *
     * @return new folder/filename
     */
    public static String renameSubFolderAndFilenameFromMask(Song song, int albumsSavedCount, boolean isMatched)
    {
        try
        {
            // Returns the path relative to the base or move folder, with the original suffix
            // appended. It returns null if the mask fails or yields nothing, and the caller then
            // keeps the original filename.
            String mask = getCorrectMask(song);

            //Only keep the total length within limits if there is a limit
            boolean keepTotalLengthWithinLimits = false;
            // A limit other than Integer.MAX_VALUE switches the formatter to length-limited mode.
            // The base folder length is passed so the formatter can budget the characters left.
            int totalLengthLimit = calculateAllowedLengthOfFilenameFromMask(song);
            if (totalLengthLimit < Integer.MAX_VALUE)
            {
                keepTotalLengthWithinLimits = true;
            }
            int baseOrMoveFolderLength = calculateNewBaseFolderLength(song, isMatched);

            String newFilename = FileNameFormatter.getInstance().formatFromMask(
                mask
                , song
                , albumsSavedCount
                , baseOrMoveFolderLength
                , keepTotalLengthWithinLimits
                , totalLengthLimit
            );

            if (newFilename == null)
            {
                return null;
            }

            //On OSX/Unix don't let a file or folder start with an ellipsis, a dot or a dash
            if (Platform.isOSXOrUnix())
            {
                // The formatter joins segments with "/". A leading ellipsis, dot or dash becomes
                // "_": at the start of the string through the anchored replaceFirst, and after
                // every "/" through replace. For example, "-Artist/.Album/x" becomes
                // "_Artist/_Album/x".
                newFilename = newFilename.replaceFirst("^\\\u2026", "_");
                newFilename = newFilename.replaceFirst("^\\.", "_");
                newFilename = newFilename.replaceFirst("^-", "_");
                newFilename = newFilename.replace("/\u2026", "/_");
                newFilename = newFilename.replace("/.", "/_");
                newFilename = newFilename.replace("/-", "/_");
            }

            //On Windows convert forward slashes to the Windows separator
            if (Platform.isWindows())
            {
                // Runs before the split below, which looks for File.separator.
                newFilename = newFilename.replace('/', '\\');
            }

            // The last separator divides the folder part from the filename; -1 means the mask
            // produced only a filename.
            int newFolderFilenameDivider = newFilename.lastIndexOf(File.separator);
            if (newFolderFilenameDivider > -1)
            {
                // Rename-file-only keeps the current subfolder relative to the base folder and
                // takes just the filename part from the mask. The suffix keeps its original case.
                if(UserPreferences.getInstance().isRenameFileOnly())
                {
                    Path baseFolderPath = FileNameFormatter.getBaseFolderForFilename(song.getFilename());
                    Path currentFilePath = Paths.get(song.getFilename());
                    Path currentSubFolderPath = baseFolderPath.relativize(currentFilePath);
                    // More than one name means the file sits in a subfolder below the base folder;
                    // that subfolder is corrected and kept.
                    if(currentSubFolderPath.getNameCount()>1)
                    {
                        Path currentSubFolderPathOnly = currentSubFolderPath.subpath(0, currentSubFolderPath.getNameCount()-1);
                        String currentFilename = currentSubFolderPath.getName(currentSubFolderPath.getNameCount()-1).toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = SubFolderFormatter.getInstanceOf().correctValue(currentSubFolderPathOnly.toString()) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New RenameFile Only SubFolder/Filename Path is(1):"+newPath);
                        return newPath;
                    }
                    else
                    {
                        // The file sits directly in the base folder, so only the new filename and
                        // suffix are returned.
                        String currentFilename = currentSubFolderPath.toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New Rename File Only SubFolder/Filename Path is(2):"+newPath);
                        return newPath;
                    }
                }
                else
                {
                // Full rename: the folder part and the filename part are each corrected by their
                // own formatter. The suffix is lower-cased with Locale.UK, so "Song.MP3" gets
                // ".mp3". The original filename must contain a '.'.
                String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                String newFolderPath = newFilename.substring(0, newFolderFilenameDivider);
                int folderFilenameDivider = song.getFilename().lastIndexOf(File.separator);
                String filename = song.getFilename().substring(folderFilenameDivider + 1);
                String fileSuffix = filename.substring(filename.lastIndexOf('.'));
                  String  newPath = SubFolderFormatter.getInstanceOf().correctValue(newFolderPath) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix.toLowerCase(Locale.UK);
                MainWindow.logger.warning("New SubFolder/Filename Path is(1):"+newPath);
                return newPath;}
            }
            else
            {
                if(UserPreferences.getInstance().isRenameFileOnly())
                {
                    Path baseFolderPath = FileNameFormatter.getBaseFolderForFilename(song.getFilename());
                    Path currentFilePath = Paths.get(song.getFilename());
                    Path currentSubFolderPath = baseFolderPath.relativize(currentFilePath);
                    if(currentSubFolderPath.getNameCount()>1)
                    {
                        Path currentSubFolderPathOnly = currentSubFolderPath.subpath(0, currentSubFolderPath.getNameCount()-1);
                        String currentFilename = currentSubFolderPath.getName(currentSubFolderPath.getNameCount()-1).toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        // With no separator the divider is -1, so substring(0) is the whole mask
                        // output.
                        String newFilenamePath = newFilename.substring(newFolderFilenameDivider + 1);
                        String newPath = SubFolderFormatter.getInstanceOf().correctValue(currentSubFolderPathOnly.toString()) + File.separator + FileNameFormatter.getInstance().correctValue(newFilenamePath) + fileSuffix;
                        MainWindow.logger.warning("New SubFolder/Filename Path is(2):"+newPath);
                        return newPath;
                    }
                    else
                    {
                        String currentFilename = currentSubFolderPath.toString();
                        String fileSuffix = currentFilename.substring(currentFilename.lastIndexOf('.'));
                        String newPath = FileNameFormatter.getInstance().correctValue(newFilename) + fileSuffix;
                        MainWindow.logger.warning("New SubFolder/Filename Path is(3):"+newPath);
                        return newPath;
                    }
                }
                else
                {
                    // The mask produced only a filename, which sits directly under the base
                    // folder. Here the suffix keeps its original case.
                    int folderFilenameDivider = song.getFilename().lastIndexOf(File.separator);
                    String filename = song.getFilename().substring(folderFilenameDivider + 1);
                    String fileSuffix = filename.substring(filename.lastIndexOf('.'));
                    String newPath = FileNameFormatter.getInstance().correctValue(newFilename) + fileSuffix;
                    MainWindow.logger.warning("New SubFolder/Filename Path is(4):"+newPath);
                    return newPath;
                }
            }

        }
        catch (ScriptException se)
        {
            //Error in one of the masks
            Errors.addError(InfoMessage.MSG_INVALID_MASK_WHEN_USE.getMsg(UserPreferences.getInstance().getRenameMaskName(), UserPreferences.getInstance().getCompilationMaskName()), se);
            // A failing mask is recorded as an error for each song and counted, and null is
            // returned.
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }
    }

    /**
     * Splits the path on the filename separator, for Windows this is backslash which apache FilenameUtils.separatorsToSystem
     * returns as backslash, for unix its a forwardslash which is handled by allowing string.split to deal with regexp.
     *
     * @param path
     * @return
     */
    private static String[] splitPath(String path)
    {
        String filenameSeperatorAsRegexp;
        if (Platform.isWindows())
        {
            // String.split takes a regex, so a single Windows backslash has to be escaped.
            filenameSeperatorAsRegexp = "\\\\";
        }
        else
        {
            // "/" has no special meaning in a regex, so File.separator is used as it is.
            filenameSeperatorAsRegexp = File.separator;
        }
        return path.split(filenameSeperatorAsRegexp);
    }

    /**
     * Shortens all elements of the new filename to the maximum length where necessary
     *
     * @param newPath element of the filename to shorten
     * @return the shortened filename
     */
    private static String shortenFilenameSegments(String newPath)
    {
        // Caps each segment at MAX_FILELENGTH on its own. Folder segments lose their end. The last
        // segment, the filename, keeps its suffix and loses its start. The total path length is
        // not checked here.
        StringBuilder sb = new StringBuilder();
        String[] pathComponents = splitPath(newPath);

        // Every component except the last is a folder. String.split keeps a leading empty string,
        // so an absolute path such as "/a/b.mp3" is rebuilt with its leading separator.
        for (int i = 0; i < pathComponents.length - 1; i++)
        {
            //If on Windows maximum path length is less than MAX_FILENAME_SEGMENT_LENGTH so no need to really count bytes
            if (Platform.isWindows())
            {
                if (pathComponents[i].length() > FileRenamer.MAX_FILELENGTH)
                {

                    // Cut to 254 characters, one under the limit, and then trimmed, so the segment
                    // never ends in a space. On Windows the length is counted in chars, not bytes.
                    String shortened = pathComponents[i].substring(0, FileRenamer.MAX_FILELENGTH-1);
                    shortened = shortened.trim();
                    sb.append(shortened).append(File.separator);
                }
                else
                {
                    sb.append(pathComponents[i]).append(File.separator);
                }
            }
            else
            {
                //might be multiple byte characters
                if (pathComponents[i].getBytes(StandardCharsets.UTF_8).length > FileRenamer.MAX_FILELENGTH)
                {
                    // Starts from at most 254 characters and drops one character at a time until
                    // the UTF-8 form is 255 bytes or fewer. Multi-byte characters can make 254
                    // characters exceed 255 bytes.
                    StringBuilder segmentBuilder = new StringBuilder(pathComponents[i].substring(0, FileRenamer.MAX_FILELENGTH-1));
                    while(segmentBuilder.toString().getBytes(StandardCharsets.UTF_8).length > FileRenamer.MAX_FILELENGTH)
                    {
                        segmentBuilder.setLength(segmentBuilder.length()-1);
                    }
                    sb.append(segmentBuilder).append(File.separator);
                }
                else
                {
                    sb.append(pathComponents[i]).append(File.separator);
                }
            }
        }
        String lastPortion = pathComponents[pathComponents.length - 1];
        int lengthOfLastPortion = lastPortion.length();
        // The filename is measured in characters on every platform.
        if (lengthOfLastPortion > FileRenamer.MAX_FILELENGTH)
        {
            int finalDot = lastPortion.lastIndexOf('.');
            String dataPortion = lastPortion.substring(0, finalDot);
            String suffixPortion = lastPortion.substring(finalDot);
            // Keeps the tail of the name. For a 300-character name ending ".mp3", dataPortion is
            // 296 characters, substring(45) keeps the last 251, and adding ".mp3" gives exactly
            // 255. The name must contain a '.'.
            sb.append(dataPortion.substring(lengthOfLastPortion - FileRenamer.MAX_FILELENGTH) + suffixPortion);
        }
        else
        {
            sb.append(lastPortion);
        }
        return sb.toString();
    }

    /**
     * Shorten album name to ensure path within path limits
     *
     * @param sb
     * @param lastFolderPortion         need the last folder portion
     * @param extraLengthRequired
     * @return
     */
    private static int shortenAlbumSegment(StringBuilder sb, String lastFolderPortion, int extraLengthRequired, int groupNo)
    {
        //If enough to have the shorted doesn't go too close
        if (lastFolderPortion.length() > extraLengthRequired + MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN)
        {
            // This branch runs when the folder is longer than extraLengthRequired plus ten.
            // Cutting the whole shortfall from this one folder still leaves more than ten
            // characters, so the shortfall is cleared to 0 below.
            String shortenedFolderName;
            //Check if already been renamed to remove duplicates, then need to keep last part of folder name because
            //thats how we know the unique number
            if (dupFolder.matcher(lastFolderPortion).matches())
            {
                //last characters should be <id> so use that instead
                //  |Folder Name (id)|   =   |Short(id)|

                //trim the folder name to remove the "(id)" is located at end of folder name
                //Do same here
                shortenedFolderName = lastFolderPortion.substring(0, lastFolderPortion.length() - extraLengthRequired - FileRenamer.SIZE_OF_COUNT);
                // Worked example: "Some Album Name (2)" is 19 characters. With extraLengthRequired
                // 5 the cut keeps 19-5-3 = 11 characters, "Some Album ", which trims to "Some
                // Album". Then "(2)" is appended for groupNo 2, giving "Some Album(2)". The number
                // is put back because the "(n)" at the end is how duplicate album folders are told
                // apart, and SIZE_OF_COUNT leaves room for it.
                shortenedFolderName = shortenedFolderName.trim() + "(" + groupNo + ")";
            }
            //can shorten by extra length required
            else
            {
                // This folder has no "(n)" count, so only its last extraLengthRequired characters
                // are dropped. The trim can make it shorter still.
                shortenedFolderName = lastFolderPortion.substring(0, lastFolderPortion.length() - extraLengthRequired);
                shortenedFolderName = shortenedFolderName.trim();
            }

            sb.append(shortenedFolderName).append(File.separator);
            // The whole shortfall has been absorbed by this folder, so nothing is left for the
            // filename.
            extraLengthRequired = 0;
        }
        //Have to shorten to min length and reduce the extraLengthReqd
        else if (lastFolderPortion.length() > MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN)
        {
            // This branch runs when the folder cannot absorb the whole shortfall but is longer
            // than ten. It is cut to its first ten characters, only the characters actually
            // removed are taken off extraLengthRequired, and the rest is passed on to the
            // filename.
            String shortenedFolderName;
            if (dupFolder.matcher(lastFolderPortion).matches())
            {
                //last 3 characters should be " <id> so use that instead
                //trim the folder name to max length
                //  |Folder Name (42)|   =   |Shortened(42)|
                extraLengthRequired -= lastFolderPortion.length() - MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN - ("(" + groupNo + ")").length();

                //trim the folder name to max length
                //Do same here
                shortenedFolderName = lastFolderPortion.substring(0, MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN);
                // The group number is appended after the ten kept characters, so the folder ends
                // up longer than ten.
                shortenedFolderName = shortenedFolderName.trim() + "(" + groupNo + ")";
            }
            else
            {
                // Example: a 19-character folder with extraLengthRequired 12 is cut to 10
                // characters. That saves 9, so 3 are left to be taken from the filename.
                extraLengthRequired -= lastFolderPortion.length() - MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN;

                //trim the folder name to max length
                shortenedFolderName = lastFolderPortion.substring(0, MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN);
                shortenedFolderName = shortenedFolderName.trim();
            }

            sb.append(shortenedFolderName).append(File.separator);
        }
        else
        {
            // Ten characters or fewer: the folder is kept as it is and the full shortfall goes
            // back to the caller.
            sb.append(lastFolderPortion).append(File.separator);
        }
        return extraLengthRequired;
    }

    /**
     * Shorten filename if required
     *
     * @param sb
     * @param lastPortion
     * @param extraLengthRequired
     * @return
     */
    private static int shortenFilenameSegment(StringBuilder sb, String lastPortion, int extraLengthRequired)
    {
        // Only the part before the last '.' is cut and the suffix is kept whole. The name must
        // contain a '.', otherwise lastIndexOf returns -1 and substring throws.
        if (extraLengthRequired > 0)
        {
            int lastIndexOfSuffix = lastPortion.lastIndexOf(".");
            String portionWithoutSuffix  = lastPortion.substring(0, lastIndexOfSuffix);
            String suffix = lastPortion.substring(lastIndexOfSuffix);

            // The name is cut only if more than ten characters remain. For example, a 30-character
            // name with extraLengthRequired 3 keeps 27 characters plus ".mp3". Otherwise it is
            // left as it is. The shortfall is returned unchanged in every case.
            if(portionWithoutSuffix.length() > MIN_LENGTH_OF_FILENAME_SEGMENT_TO_SHORTEN + extraLengthRequired)
            {
                String shortedPortion = portionWithoutSuffix.substring(0, portionWithoutSuffix.length() - extraLengthRequired) + suffix;
                shortedPortion = shortedPortion.trim();
                sb.append(shortedPortion);
            }
            //cant be shortened
            else
            {
                sb.append(lastPortion);
            }
        }
        else
        {
            sb.append(lastPortion);
        }
        return extraLengthRequired;
    }

    /**
    * folder / portion of newPath that does'nt exceed max length
     *
     * @param newPath
     * @param extraLengthRequired is how many characters we have to shorten the folder name by to get the max within
     * total path limit
     * @return
     */
    public static String shortenFilenameByShorteningAlbumFolder(String newPath, int extraLengthRequired, int groupNo)
    {
        // Cuts the album folder by extraLengthRequired, and the filename too if the album cannot
        // absorb it all. A path with fewer than three components is returned unchanged.
        StringBuilder sb = new StringBuilder();
        //Split the path into component parts
        String[] pathComponents = splitPath(newPath);

        //e.g <base>root/artist/rootip.mp3
        //Note this base is not the similar base folder used to determine maximum path length, this base is user defined
        //already shortened by this base portion of the path doesn't change according the hierachy in the compoonent file
        //could be unmodifiedBase/artist/album/filename or unmodifiedBase/Various Artist/album/filename
        if (pathComponents.length < 3)
        {
            return newPath;
        }
        else if(pathComponents.length==3)
        {
            // With exactly three components the layout is taken as artist/album/filename, so the
            // middle one is the album.
            sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);
            extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 2], extraLengthRequired, groupNo);
            shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);
            newPath = sb.toString();
            return newPath;
        }
        else
        {
            // Everything above the last three components, including the base folder, is copied
            // untouched.
            for (int i = 0; i < pathComponents.length - 3; i++)
            {
                sb.append(pathComponents[i]).append(File.separator);
            }
            //Check whether album or compilation album
            if (pathComponents[pathComponents.length - 2].startsWith("Disc"))
            {
                // Layout .../album/Disc n/filename: the album is third from the end and the disc
                // folder is kept whole. The "Disc" test is case-sensitive.
                extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired, groupNo);
                sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
                shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);

            }
            else
            {
                // Layout .../artist/album/filename: the album is second from the end.
                sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);
                extraLengthRequired = shortenAlbumSegment(sb, pathComponents[pathComponents.length - 2], extraLengthRequired, groupNo);
                shortenFilenameSegment(sb, pathComponents[pathComponents.length - 1], extraLengthRequired);

            }
        }
        newPath = sb.toString();
        return newPath;
    }

    /**
     * Cuts an artist folder by the whole extraLengthRequired, but only if more than ten characters
     * would remain. For example, 25 characters with extraLengthRequired 5 become 20 before
     * trimming. Otherwise the folder is kept as it is. Unlike shortenAlbumSegment there is no
     * partial cut, and the shortfall is always returned unchanged.
     */
    private static int shortenArtistSegment(StringBuilder sb, String folderPortion, int extraLengthRequired)
    {
        //If enough to have the shorted doesn't go too close
        if (folderPortion.length() > extraLengthRequired + MIN_LENGTH_OF_FOLDER_SEGMENT_TO_SHORTEN)
        {
            //can shorten by extra length required
            folderPortion = folderPortion.substring(0, folderPortion.length() - extraLengthRequired);
            folderPortion = folderPortion.trim();
            sb.append(folderPortion).append(File.separator);
        }
        else
        {
            //cant be shortened
            sb.append(folderPortion).append(File.separator);
        }
        return extraLengthRequired;
    }

    /**
     * folder / portion of newPath that does'nt exceed max length
     *
     * @param newPath
     * @param extraLengthRequired is how many characters we have to shorten the folder name by to get the max within
     * total path limit
     * @return
     */
    public static String shortenFilenameByShorteningArtistFolder(String newPath, int extraLengthRequired)
    {
        // Only the artist folder is cut; album, disc and filename segments are appended as they
        // are. A path with fewer than three components is returned unchanged.
        StringBuilder sb = new StringBuilder();
        //Split the path into component parts
        String[] pathComponents = splitPath(newPath);

        //e.g <base>root/artist/rootip.mp3
        //Note this base is not the similar base folder used to determine maximum path length, this base is user defined
        //already shortened by this base portion of the path doesn't change according the hierachy in the compoonent file
        //could be unmodifiedBase/artist/album/filename or unmodifiedBase/Various Artist/album/filename
        if (pathComponents.length < 3)
        {
            return newPath;
        }
        else if(pathComponents.length==3)
        {
            // With three components the first one is taken as the artist.
            extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired);
            sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
            sb.append(pathComponents[pathComponents.length - 1]);
            newPath = sb.toString();
            return newPath;
        }
        else
        {
            // Everything above the last four components is copied as it is.
            for (int i = 0; i < pathComponents.length - 4; i++)
            {
                sb.append(pathComponents[i]).append(File.separator);
            }
            if (pathComponents[pathComponents.length - 2].startsWith("Disc"))
            {
                // Layout .../artist/album/Disc n/filename: the artist is fourth from the end.
                extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 4], extraLengthRequired);
                sb.append(pathComponents[pathComponents.length - 3]).append(File.separator);
                sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
                sb.append(pathComponents[pathComponents.length - 1]);
            }
            else
            {
                // Layout .../artist/album/filename: the component fourth from the end is kept and
                // the artist is third from the end.
                sb.append(pathComponents[pathComponents.length - 4]).append(File.separator);
                extraLengthRequired = shortenArtistSegment(sb, pathComponents[pathComponents.length - 3], extraLengthRequired);
                sb.append(pathComponents[pathComponents.length - 2]).append(File.separator);
                sb.append(pathComponents[pathComponents.length - 1]);
            }
        }
        newPath = sb.toString();
        return newPath;
    }

    /**
     * A null new filename counts as unchanged. On Windows the comparison ignores case, so a rename
     * that only changes case is not reported as a change.
     */
    public static boolean isFilenameChanged(Song song)
    {
        if (song.getNewFilename()==null)
        {
            return false;
        }

        boolean isFilenameUnChanged;
        if (Platform.isWindows())
        {
            isFilenameUnChanged = song.getFilename().equalsIgnoreCase(song.getNewFilename());
        }
        //danger if case sensititive system and file system is not
        else
        {
            isFilenameUnChanged = song.getFilename().equals(song.getNewFilename());
        }
        return !isFilenameUnChanged;
    }

    /**
     * Same rule for two plain names; neither may be null.
     */
    public static boolean isFilenameChanged(String filename1, String filename2)
    {
        if (Platform.isWindows())
        {
            return !filename1.equalsIgnoreCase(filename2);
        }
        else
        {
            return !filename1.equals(filename2);
        }
    }

    /**
     * Renames the song based on the metadata
     * @param song
     * @param isMatched
     */
    private static void renameFileBasedOnMetadata(Song song, boolean isMatched, int dupAlbumCount)
    {

        MainWindow.logger.info(song.getRecNo() + ":Rename Song based on Metadata:" + song.getFilename());

        //The folder and filename (base folder removed) is replaced with the metadata
        String newSubFolderPath = renameSubFolderAndFilenameFromMask(song, dupAlbumCount, isMatched);
        if (newSubFolderPath==null)
        {
            song.setNewFilename(song.getFilename());
        }
        else
        {
            //Merge and correct on filename base to make fullpath
            String newPath = mergeFilenameWithBaseOrMoveFolderToCreateFullPath(newSubFolderPath, song.getFilename(), isMatched);
            if (newPath.isEmpty())
            {
                song.setNewFilename(song.getFilename());
                return;
            }
            MainWindow.logger.info("newFilename(merged):" + newPath + "Length:" + newPath.length());

            //Now shorten filename if necessary based upon the set limits it is too long
            String shortenedPath = FileRenamer.shortenFilenameSegments(newPath);
            song.setNewFilename(shortenedPath);
        }
    }

    /**
     *
     * @param filename        filename of song
     * @return the maximum length allowed, unless user is running Windows filesystems that are local otherwise this
     * maximum is MAX_INT or user specified value if less
     */
    public static int getMaxFileLengthAllowed(String filename)
    {
        int totalLengthLimit = Integer.MAX_VALUE;
        Path path =  FileNameFormatter.getBaseFolderForFilename(filename);
        // The Windows limit applies only when the song has a base folder and the Windows path
        // option covers its drive.
        if (path != null && isWindowsPathShouldBeShortenedIfTooLong(path.toString()))
        {
                //Default Windows path limit
                totalLengthLimit = MAX_WINDOWS_PATHLENGTH;
                //If user has specified a max file path, which is safer than the default windows limit
                if (UserOption.IS_SET_MAX_PATH_LENGTH.getBooleanValue())
                {
                    try
                    {
                        int userDefinedTotalLengthLimit = Integer.valueOf(UserPreferences.getInstance().getMaxFilePath());
                        // A user value can only lower the Windows limit: 200 gives 200, while 300
                        // keeps 259. A value that does not parse is ignored.
                        if (userDefinedTotalLengthLimit < MAX_WINDOWS_PATHLENGTH)
                        {
                            totalLengthLimit = userDefinedTotalLengthLimit;
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        //Ignored
                    }
                }
        }
        //Non Windows system but user could still be using a system like samba with a length limit
        else
        {

            if (UserOption.IS_SET_MAX_PATH_LENGTH.getBooleanValue())
            {
                try
                {
                    // Outside the Windows case the user value is used as it is, even above 259. A
                    // value that does not parse leaves no limit.
                    totalLengthLimit = Integer.valueOf(UserPreferences.getInstance().getMaxFilePath());
                }
                catch (NumberFormatException nfe)
                {
                    //Ignored
                }
            }
        }
        return totalLengthLimit;
    }

    /**
     * Move the matched song file to the move folder
     * @param song
     */
    public static void moveFileToMoveFolder(Song song)
    {
        // The song keeps its path relative to its base folder and is placed under the move folder
        // instead. Only newFilename is set here; no file is moved.
        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(song.getFilename());
        MainWindow.logger.warning("Move Matched Song:" + song.getFilename()+":ChangeBaseFolder:"+baseFolder);
        // Without a base folder the relative part cannot be found, so an error is recorded and
        // newFilename is left as it was.
        if (baseFolder == null)
        {
            Errors.addError("Unable to find base folder for " + song.getFilename() + " unable to move matched file");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }

        // A root such as "/" already ends with a separator, so only its own length is skipped.
        // Base "/music" (6) on "/music/A/b.mp3" skips 7 and gives "A/b.mp3"; base "/" skips 1 and
        // gives "music/A/b.mp3".
        if (baseFolder.getNameCount() == 0)
        {
            //Base is a root hence name count of zero, it already ends with a filename separator
            String filePath = song.getFilename().substring(baseFolder.toString().length());

            //Merge and correct on filename base to make fullpath
            String newPath = mergeFilenameWithMoveFolderToCreateFullPath(filePath, song.getFilename());

            song.setNewFilename(newPath);
        }
        else
        {
            //+1 is to account for filenameseparator
            String filePath = song.getFilename().substring(baseFolder.toString().length() + File.separator.length());

            //Merge and correct on filename base to make fullpath
            String newPath = mergeFilenameWithMoveFolderToCreateFullPath(filePath, song.getFilename());

            song.setNewFilename(newPath);
        }
    }

    /**
     * Move the unmatched file to the unmatched move folder
     * @param song
     */
    public static void moveFileToUnmatchedFolder(Song song)
    {
        // Same as the matched move, but under the unmatched move folder.
        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(song.getFilename());
        MainWindow.logger.warning("Move Unmatched Song:" + song.getFilename()+":ChangeBaseFolder:"+baseFolder);
        if (baseFolder == null)
        {
            Errors.addError("Unable to find Base Folder for " + song.getFilename() + " - unable to move unmatched file");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }

        if (baseFolder.getNameCount() == 0)
        {
            //Base is a root hence name count of zero, it already ends with a filename separator
            String filePath = song.getFilename().substring(baseFolder.toString().length());

            //Merge and correct on filename base to make fullpath
            String newPath = mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(filePath, song.getFilename());

            song.setNewFilename(newPath);
        }
        else
        {
            //+1 is to account for filenameseparator
            String filePath = song.getFilename().substring(baseFolder.toString().length() + File.separator.length());

            //Merge and correct on filename base to make fullpath
            String newPath = mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(filePath, song.getFilename());

            song.setNewFilename(newPath);
        }
    }

    /**
     * Where song renamed into new folder, work out if we delete the old folder
     *
     * @return false if failed moving associated files
     */
    public static boolean moveAssociatedFiles(File origParent, File newParent)
    {
        File[] childFiles;
        // Deals with the non-audio files left in the old folder after a song moved to newParent.
        // It then removes the old folder and any empty ancestors, stopping at a base folder. It
        // returns false only when moveFiles throws an IOException; every other path returns true.
        // When both folders are equal, nothing is done.
        try
        {
                //Same folder, might have renamed file only
                if (!origParent.equals(newParent))
                {
                    //parent exist
                    childFiles = origParent.listFiles();
                    // listFiles returns null when origParent is not a readable directory, so there
                    // is nothing to do.
                    if(childFiles == null)
                    {
                        return true;
                    }

                    //Folder already empty due to a previous action
                    if (childFiles.length == 0)
                    {
                        // The folder is already empty, so it and its empty parents are removed.
                        FileRenamer.deleteFolderIfEmptyUnlessBaseFolder(origParent);
                    }
                    else
                    {
                        //First delete any rubbish on the parent first
                        {
                        // Disposable files are deleted before the move, so they are not carried
                        // into the new folder.
                        File[] filesToDelete = origParent.listFiles(new FilesWeCanLoseFilter());
                        if (filesToDelete != null)
                        {
                            for (File next : filesToDelete)
                            {
                                FileUtils.deleteQuietly(next);
                                Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));

                            }
                        }
                    }

                        // Which files are moved depends on the MoveFolderContents preference.
                        moveFiles(origParent, newParent);

                    //Dont attempt to remove the folder if it contains other folders with audio files
                    //We do a do a more complex recursive walk, rather than get any simple approach because we may be dealing with
                    //symbolic links
                    {
                        // The folder is kept if any subfolder, at any depth, still holds audio.
                        File[] files = origParent.listFiles();
                        for (File next : files)
                        {
                            if (next.isDirectory())
                            {
                                if (isRecursivelyContainsAudio(next))
                                {
                                    MainWindow.logger.warning("Audio Files found below:" + origParent + ":in:"+next.getPath() + ":so returning");
                                    return true;
                                }
                            }
                        }
                    }

                    //If the folder is empty now try deleting it
                    // retest to see files have been deleted or not
                    childFiles = origParent.listFiles();
                    // Listed again because the deletions and the move above changed the contents.
                    if(childFiles != null)
                    {
                        if (childFiles.length == 0)
                        {
                            boolean result = FileUtils.deleteQuietly(origParent);
                            Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), origParent));
                            MainWindow.userInfoLogger.warning("Deleting empty folder:" + origParent + ":" + result);
                        }
                    }
                }
                // The folder was removed above, so the walk continues with its parent.
                if (!origParent.exists())
                {
                    //Has been deleted so try deleting parent, if there is a parent
                    FileRenamer.deleteFolderIfEmptyUnlessBaseFolder(origParent.getParentFile());
                    return true;
                }
            }

            return true;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed moving associated files in:"+origParent, ioe);
            return false;
        }
    }

    /**
     *
     * @param parent
     * @return false if the folder still contains audio files
     */
    public static boolean deleteAssociatedFiles(File parent)
    {
        // Returns false only when audio files remain directly in parent. In every other case it
        // returns true, including when a subfolder still holds audio and everything is left in
        // place.
        File[] childFiles;
            //If the parent folder now contains additional audio files
            File remainingAudioFiles[] = parent.listFiles(new AllAudioFilesFilter());
            if (remainingAudioFiles != null)
            {
                if (remainingAudioFiles.length > 0)
                {
                    return false;
                }
            }
            //If the parent folder now contains files that we cant get rid of
            {
                //parent exist
                childFiles = parent.listFiles();
                if(childFiles==null)
                {
                    return true;
                }

                // Nothing is left, so the folder itself is removed.
                if (childFiles.length == 0)
                {
                    //Just delete and be done
                    boolean result = FileUtils.deleteQuietly(parent);
                    Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), parent));
                    MainWindow.logger.severe("Deleting empty folder:" + parent + ":" + result);
                    MainWindow.userInfoLogger.warning("Deleting empty folder:" + parent + ":" + result);
                }
                else
                {
                    //Dont attempt to remove the folder if it contains other folders with audio files
                    //We do a do a more complex recursive walk, rather than get any simple approach because we may be dealing with
                    //symbolic links
                    {
                        // Everything is left in place if any subfolder still holds audio.
                        File[] files = parent.listFiles();
                        for (File next : files)
                        {
                            if (next.isDirectory())
                            {
                                if (isRecursivelyContainsAudio(next))
                                {
                                    MainWindow.userInfoLogger.warning("Audio Files found below:" + parent + ":in:"+next.getPath()+":so returning");
                                    return true;
                                }
                            }
                        }
                    }

                    // Removes non-audio files according to the MoveFolderContents preference. With
                    // MUSIC_ONLY nothing is removed, so the folder stays.
                    deleteFiles(parent);

                    //If the folder is empty now try deleting it
                    //retest to see files have been deleted or not, have to get list again
                    childFiles = parent.listFiles();
                    if (childFiles.length == 0)
                    {
                        MainWindow.userInfoLogger.warning("Deleting empty folder:" + parent);
                        FileUtils.deleteQuietly(parent);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), parent));
                    }

                    //Has been deleted so try deleting parent, if there is a parent
                    if (!parent.exists())
                    {
                        // Walks up removing empty ancestors, stopping at a base folder.
                        deleteFolderIfEmptyUnlessBaseFolder(parent.getParentFile());
                    }
                }
            }

        return true;
    }

    /**
     * Move associate file applying Locations options
     *
     * @param origParent
     * @param newParent
     * @throws IOException
     */
    private static void moveFiles(File origParent, File newParent) throws IOException
    {
            // MUSIC_ONLY moves nothing. The preference is stored as an ordinal, so the order of
            // MoveFolderContentsOptions decides its meaning.
            if(UserPreferences.getInstance().getMoveFolderContents() != MoveFolderContentsOptions.MUSIC_ONLY.ordinal())
            {
                //We only move certain files
                if(UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal())
                {
                    //Move the artwork we want to keep
                    File[] filesToMove = origParent.listFiles(new ArtworkWeShouldMoveFilter());
                        // Only FileExistsException is caught for each file. Any other IOException
                        // ends the loop and reaches moveAssociatedFiles, which then returns false.
                        for (File next : filesToMove)
                        {
                            try
                            {
                                if(next.exists())
                                {
                                        // createDestDir is false, so newParent has to exist
                                        // already.
                                        FileUtils.moveFileToDirectory(next, newParent, false);
                                        Errors.addInfo(String.format(InfoMessage.MSG_MOVE_FILES_TO.getMsg(), next, newParent));
                                }
                            }
                            catch (FileExistsException fee)
                            {
                                //Give up
                                MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + next + ":to:" + newParent + ":because already exists");
                                // When the artwork already exists in newParent, the source copy is
                                // deleted rather than kept.
                                FileUtils.deleteQuietly(next);
                            }
                        }

                }
                //Move Everything
                else if(UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal())
                {
                    moveEverything(origParent, newParent);
                }
            }
    }

    /**
     * Delete counterpart of moveFiles. MUSIC_AND_ARTWORK deletes only the artwork matched by
     * ArtworkWeShouldMoveFilter. EVERYTHING deletes all non-music files and audio-free subfolders.
     * MUSIC_ONLY deletes nothing.
     */
    private static void deleteFiles(File parent)
    {
        //Either move only artwork even or move everything
        if (UserPreferences.getInstance().getMoveFolderContents() != MoveFolderContentsOptions.MUSIC_ONLY.ordinal())
        {
            //We only move certain files
            if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal())
            {
                //Delete the things we want to get rid of
                File[] filesToMove = parent.listFiles(new ArtworkWeShouldMoveFilter());
                for (File next : filesToMove)
                {

                    if (next.exists())
                    {
                            FileUtils.deleteQuietly(next);
                            Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));

                    }

                }

            }
            //Move Everything
            else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal())
            {
                deleteEverything(parent);

            }
        }
    }

    /**
     * Delete everything that is not a music file
     * @param parent
     */
     private static void deleteEverything(File parent)
    {
        //Deletes everything except music files and folders containing audio
        File[] filesToMove = parent.listFiles(new NonMusicFilesMoveFilter());
        // Files are deleted directly. A subfolder is deleted with all its contents only when no
        // audio exists anywhere below it.
        for (File next : filesToMove)
        {
            if (next.isFile())
            {
                if(next.exists())
                {
                    FileUtils.deleteQuietly(next);
                    Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                }
            }
            //Delete Directories that dont contains audio files
            else if (next.isDirectory())
            {
                if (isRecursivelyContainsAudio(next))
                {
                    //Do nothing
                }
                else
                {
                    try
                    {
                        FileUtils.deleteDirectory(next);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                    }
                    catch (IOException ie)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed deleting subfolder file:" + next, ie);
                    }
                }
            }
        }


    }

    /**
     *  We are copying songs into a different library, so copy any associated files
     *
     * @param origParent
     * @param newParent
     */
    public static boolean copyAssociatedFiles(File origParent, File newParent)
    {
        File[] childFiles;
        // Unlike the move path, the subfolder audio check runs before anything is copied, so
        // nothing is copied when a subfolder still holds audio. The source folder itself is never
        // deleted here. Returns false only when copyFiles throws an IOException.
        try
        {
            //Same folder, so not making a copy at all
            if (!origParent.equals(newParent))
            {
                //parent exist
                childFiles = origParent.listFiles();
                if(childFiles == null)
                {
                    return true;
                }
                //Dont attempt to copy the folder if it contains other folders with audio files
                //We do a do a more complex recursive walk, rather than get any simple approach because we may be dealing with
                //symbolic links
                {
                    File[] files = origParent.listFiles();
                    for (File next : files)
                    {
                        if (next.isDirectory())
                        {
                            if(isRecursivelyContainsAudio(next))
                            {
                                MainWindow.logger.warning("Audio Files found below:" + origParent + ":in:"+next.getPath()+":so returning");
                                return true;
                            }
                        }
                    }
                }

                //Now copy
                if (childFiles.length > 0)
                {
                    // Disposable files are deleted from the source folder even though this is a
                    // copy.
                    File[] filesToDelete = origParent.listFiles(new FilesWeCanLoseFilter());
                    for (File next : filesToDelete)
                    {
                        FileUtils.deleteQuietly(next);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                    }

                    copyFiles(origParent, newParent);
                }
            }
            return true;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed moving associated files in:"+origParent, ioe);
            return false;
        }
    }

    /**
     * Copy file applying Locations options
     *
     * @param origParent
     * @param newParent
     * @throws IOException
     */
    private static void copyFiles(File origParent, File newParent) throws IOException
    {
        if (UserPreferences.getInstance().getMoveFolderContents() != MoveFolderContentsOptions.MUSIC_ONLY.ordinal())
        {
            //We only copy certain files
            if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.MUSIC_AND_ARTWORK.ordinal())
            {
                //Copy the artwork we want to keep
                File[] filesToMove = origParent.listFiles(new ArtworkWeShouldMoveFilter());
                for (File next : filesToMove)
                {
                    try
                    {
                        if (next.exists())
                        {
                            // createDestDir is false, so newParent has to exist already.
                            FileUtils.copyFileToDirectory(next, newParent, false);
                            Errors.addInfo(String.format(InfoMessage.MSG_COPY_FILES_TO.getMsg(), next, newParent));
                        }
                    }
                    catch (FileExistsException fee)
                    {
                        // When the copy clashes with an existing file, the source artwork is
                        // deleted.
                        FileUtils.deleteQuietly(next);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                    }
                }
            }
            //Copy Everything
            else if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.EVERYTHING.ordinal())
            {
                copyEverything(origParent, newParent);

            }
        }

    }

    /**
     * Rename file, catching errors
     *
     * @param originalFile
     * @param newFile
     * @return
     */
    public static boolean renameFile(File originalFile, File newFile)
    {
        //Make sure the parent directory exists
        try
        {
            // Never overwrites. An existing target is reported as an error and false is returned
            // without touching either file.
            if (newFile.exists())
            {
                Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED_ALREADY_EXISTS.getMsg(originalFile, newFile));
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
                return false;
            }
            // Missing parent folders are created before the move.
            FileUtils.forceMkdir(new File(newFile.getParent()));
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed making dir:" + newFile.getParent(), ioe);
            Errors.addError("Unable to create dir:" + newFile.getParent(), ioe);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        try
        {
            // On failure the error is recorded and counted, and false is returned.
            FileUtils.moveFile(originalFile, newFile);
            return true;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed moving from:" + originalFile + ":to:" + newFile, ioe);
            Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED.getMsg(originalFile, newFile, ioe.getMessage()), ioe);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        catch (java.lang.NullPointerException npe)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed moving from:" + originalFile + ":to:" + newFile.getName(), npe);
            Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED.getMsg(originalFile, newFile, npe.getMessage()), npe);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

    }

    /**
     * Moves every non-music file and every audio-free subfolder into newParent. Each item is
     * handled on its own, so one failure does not stop the rest.
     */
    private static void moveEverything(File origParent, File newParent)
    {
        //Moves everything into the other directory
        File[] filesToMove = origParent.listFiles(new NonMusicFilesMoveFilter());
        for (File next : filesToMove)
        {
            //May be moving into another audio folder so dont dont cant be audiofile, would be good to check
            //still
            if (next.isFile())
            {
                if(next.exists())
                {
                    //Dont attempt to move a file if the file already exists int the new parent directory
                    try
                    {
                        // FileExistsException extends IOException, so it has to be caught first.
                        // When the target exists, the source file is deleted.
                        FileUtils.moveFileToDirectory(next, newParent, false);
                        Errors.addInfo(String.format(InfoMessage.MSG_MOVE_FILES_TO.getMsg(), next, newParent));
                    }
                    catch (FileExistsException fee)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                    }
                    catch (IOException ie)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from(0) " + next + " to " + newParent+" because IOException", ie);
                    }
                }
            }
            //Move Directories that dont contains audio files
            else if (next.isDirectory())
            {
                // A subfolder holding audio anywhere below it is left in place.
                if(isRecursivelyContainsAudio(next))
                {
                    MainWindow.logger.log(Level.WARNING, "Unable to move subfolder from " + next + " to " + newParent + " because contains other audio files");
                }
                else
                {
                    try
                    {
                        FileUtils.moveDirectoryToDirectory(next, newParent, false);
                    Errors.addInfo(String.format(InfoMessage.MSG_MOVE_FILES_TO.getMsg(), next, newParent));
                    }
                    catch (FileExistsException fee)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                    }
                    catch (IOException ie)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder file from(0) " + next + " to " + newParent+" because IOException", ie);
                    }
                }
            }
        }
    }

    /**
     * Copy counterpart of moveEverything. The source keeps its contents, except where a copy
     * clashes with an existing file or subfolder; the source item is then deleted.
     */
    private static void copyEverything(File origParent, File newParent)
    {
        //Copies everything into the other directory
        File[] filesToCopy = origParent.listFiles(new NonMusicFilesMoveFilter());
        for (File next : filesToCopy)
        {
            //May be moving into another audio folder so dont dont cant be audiofile, would be good to check
            //still
            if (next.isFile())
            {
                if(next.exists())
                {
                    try
                    {
                        MainWindow.logger.log(Level.SEVERE, "Copying  file " + next + " to " + newParent);
                        FileUtils.copyFileToDirectory(next, newParent, false);
                        Errors.addInfo(String.format(InfoMessage.MSG_COPY_FILES_TO.getMsg(), next, newParent));
                    }
                    catch (FileExistsException fee)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                    }
                    catch (IOException ie)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from(0) " + next + " to " + newParent+" because IOException", ie);
                    }
                }
            }
            //Copy Directories that dont contains audio files
            else if (next.isDirectory())
            {
                if(isRecursivelyContainsAudio(next))
                {
                    MainWindow.logger.log(Level.WARNING, "Unable to move subfolder from " + next + " to " + newParent + " because contains other audio files");
                }
                else
                {
                    try
                    {
                        MainWindow.logger.log(Level.SEVERE, "Copying  subfolder from " + next + " to " + newParent);
                        FileUtils.copyDirectoryToDirectory(next, newParent);
                        Errors.addInfo(String.format(InfoMessage.MSG_COPY_FILES_TO.getMsg(), next, newParent));
                    }
                    catch (FileExistsException fee)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder from " + next + " to " + newParent + " because already exists");
                        FileUtils.deleteQuietly(next);
                    }
                    catch (IOException ie)
                    {
                        //Give up
                        MainWindow.logger.log(Level.SEVERE, "Failed moving subfolder file from(0) " + next + " to " + newParent+" because IOException", ie);
                    }
                }
            }
        }
    }

    //Do the recursive search
    private static boolean isRecursivelyContainsAudio(File folder)
    {
        // True as soon as AllAudioFilesFilter matches in this folder or in any subfolder at any
        // depth. A folder that cannot be listed counts as having no audio.
        File[] audioFilesInSubFolder = folder.listFiles(new AllAudioFilesFilter());
        if(audioFilesInSubFolder!=null)
        {
            if(audioFilesInSubFolder.length>0)
            {
                return true;
            }
        }
        File[] filesInFolder = folder.listFiles();
        if(filesInFolder!=null)
        {
            if(filesInFolder.length>0)
            {
                for(File next:filesInFolder)
                {
                    if(next.isDirectory())
                    {
                        if(isRecursivelyContainsAudio(next))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Once an individual file has been moved we may well have an empty parent directory.
     *
     * If the original parent directory does not contain any other populated subfolders
     */
    public static void deleteFolderIfEmptyUnlessBaseFolder(File folder)
    {
        MainWindow.userInfoLogger.warning("Checking folder for deletion:" + folder);

        //Never delete a base folder, this can be used by matched folder or no action folder but other matches could be saved below it
        if (AbstractModifySongsController.getFileMapping()!=null)
        {
            // A base folder is never deleted, and this check is also what stops the upward
            // recursion. When no file mapping is set, no folder is protected.
            if (AbstractModifySongsController.getFileMapping().getBases().contains(folder.toPath()))
            {
                MainWindow.userInfoLogger.warning("Not deleting folder because base folder:" + folder);
                return;
            }
        }

        //Might have already been deleted
        if (folder.exists())
        {
            //Considered empty if doesn't dont have anything other than one of the rubbish files or no files
            File[] filesToDelete = folder.listFiles(new FilesWeCanLoseInParentFilter());
            // Disposable files are deleted first, so a folder holding only such files counts as
            // empty.
            if(filesToDelete!=null)
            {
                if(filesToDelete.length>0)
                {
                    for (File next : filesToDelete)
                    {
                        FileUtils.deleteQuietly(next);
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), next));
                    }
                }
            }

            File[] childFiles = folder.listFiles();
            if (childFiles != null)
            {
                //Only delete if its an empty folder
                if(childFiles.length==0)
                {
                    boolean result = FileUtils.deleteQuietly(folder);
                    MainWindow.userInfoLogger.warning("Deleting empty folder:"+ folder + ":" + result);

                        //Check whether parent might now need to be cleared out
                        Errors.addInfo(String.format(InfoMessage.MSG_DELETING_FILE.getMsg(), folder));
                        // Recurses to the parent only if the delete succeeded, so a folder that
                        // could not be removed ends the walk.
                        if(result)
                        {
                            File parentFile = folder.getParentFile();
                            deleteFolderIfEmptyUnlessBaseFolder(parentFile);
                        }

                }
            }
        }
    }

    /**
     * Merge folder portion with base folder portion to create full path.
     *
     * What the base is can change depending upon whether we are applying tags (matched) or just trying to
     * tidy up filenames for an unmatched file.
     *
     * @param fullPath
     * @param origFullPath
     * @return
     */
    private static String mergeFilenameWithBaseOrMoveFolderToCreateFullPath(String fullPath, String origFullPath, boolean isMatched)
    {
        String newFilename;
        // Prefix order: the move folder (matched) or the unmatched move folder (unmatched) when
        // enabled and non-empty, otherwise the song's own base folder. Any exception is logged and
        // "" is returned.
        try
        {
            //Matched File so we use the move folder or base dir
            if (isMatched)
            {
                //If user has set moveFolder we use that
                    if (UserOption.IS_MOVE_FOLDER.getBooleanValue())
                    {
                        if (UserPreferences.getInstance().getMoveFolder().length() != 0)
                        {
                            newFilename = mergeFileNameWithNewBase(new File(UserPreferences.getInstance().getMoveFolder()),fullPath);
                            return newFilename;
                        }
                    }
            }
            //Not-Matched file we use the unmatched move folder or base dir
            else
            {
                // If user has set moveFolder we use that
                if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
                {
                    if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() != 0)
                    {
                        newFilename = mergeFileNameWithNewBase(new File(UserPreferences.getInstance().getMoveUnmatchedFolder()),fullPath);
                        return newFilename;
                    }
                }
            }

            //Now do normal case
            newFilename = mergeFileNameWithExistingBase(fullPath, origFullPath);
            return newFilename;
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Merges the corrected filename with base
     * @param filePath
     * @param origFullPath
     * @return
     */
    private static String mergeFileNameWithExistingBase(String filePath, String origFullPath)
    {
        StringBuilder root = new StringBuilder();
        Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(origFullPath);

        // A root base already ends with a separator, so none is added: "/" gives "/A/b.mp3", while
        // "/music" gives "/music/A/b.mp3".
        if (baseFolder.getNameCount() == 0)
        {
            root.append(baseFolder.toString());

        }
        else
        {
            root.append(baseFolder.toString()).append(File.separator);
        }
        root.append(filePath);

        return root.toString();
    }

    /**
     * Merges the corrected filename with the new base (unmodified)
     * @param filePath
     * @param newBaseFolder
     * @return
     */
    private static String mergeFileNameWithNewBase(File newBaseFolder, String filePath)
    {
        StringBuilder root = new StringBuilder();
        //Create the folder if necessary
        if(!newBaseFolder.exists())
        {
            // A failure to create the folder is only logged; the path is still built and returned.
            try
            {
                FileUtils.forceMkdir(newBaseFolder);
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
            }
        }
        //MoveFolder could be root folders, hence string ends with slash
        if(newBaseFolder.getAbsolutePath().endsWith(File.separator))
        {
                root.append(newBaseFolder.getAbsolutePath());
        }
        else
        {
            root.append(newBaseFolder.getAbsolutePath()).append(File.separator);
        }
        root.append(filePath);

        return root.toString();
    }

    /**
     * Merge folder portion with base folder portion to create full path
     *
     * @param filePath
     * @param origFullPath
     * @return
     */
    private static String mergeFilenameWithMoveFolderToCreateFullPath(String filePath, String origFullPath)
    {
        try
        {
            StringBuilder root = new StringBuilder();

            //If user has set moveFolder we use that
            if (UserOption.IS_MOVE_FOLDER.getBooleanValue())
            {
                if (UserPreferences.getInstance().getMoveFolder().length() > 0)
                {
                    File moveFolder = new File(UserPreferences.getInstance().getMoveFolder());

                    //Create the move folder if necessary
                    try
                    {
                        // forceMkdir runs every time and does nothing if the folder exists. A
                        // failure is only logged.
                        FileUtils.forceMkdir(moveFolder);
                    }
                    catch (IOException ioe)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
                    }

                    //MoveFolder could be root folders, hence string ends with slash
                    if(moveFolder.getAbsolutePath().endsWith(File.separator))
                    {
                            root.append(moveFolder.getAbsolutePath());
                    }
                    else
                    {
                        root.append(moveFolder.getAbsolutePath()).append(File.separator);
                    }
                    root.append(filePath);
                    return root.toString();
                }
            }

            //Normal case
            {
                // Falls back to the song's base folder when no move folder is set.
                Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(origFullPath);

                if (baseFolder.getNameCount() == 0)
                {
                    root.append(baseFolder.toString());
                    root.append(filePath);
                }
                else
                {
                    root.append(baseFolder.toString()).append(File.separator);
                    root.append(filePath);
                }
                return root.toString();
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Merge folder portion with base folder portion to create full path
     * @param filePath
     * @return
     */
    private static String mergeFilenameWithMoveUnmatchedFolderToCreateFullPath(String filePath, String fullOrigPath)
    {
        try
        {
            StringBuilder root = new StringBuilder();

            //If user has set moveFolder we use that
            if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
            {
                if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0)
                {
                    File moveUnmatchedFolder = new File(UserPreferences.getInstance().getMoveUnmatchedFolder());

                    //Create the move folder if necessary
                    try
                    {
                        FileUtils.forceMkdir(moveUnmatchedFolder);
                    }
                    catch (IOException ioe)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Unable to create folder to move to", ioe);
                    }

                    //Different move folder could be root folders, hence string ends with slash
                    if(moveUnmatchedFolder.getAbsolutePath().endsWith(File.separator))
                    {
                            root.append(moveUnmatchedFolder.getAbsolutePath());
                    }
                    else
                    {
                        root.append(moveUnmatchedFolder.getAbsolutePath()).append(File.separator);
                    }
                    root.append(filePath);
                    return root.toString();
                }
            }

            //Normal case
            {
                Path baseFolder = FixSongsController.getFileMapping().getBaseFolderForPath(fullOrigPath);
                if (baseFolder.getNameCount() == 0)
                {
                    root.append(baseFolder.toString());
                    root.append(filePath);
                }
                else
                {
                    root.append(baseFolder.toString()).append(File.separator);
                    root.append(filePath);
                }
                return root.toString();
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Does the file need path shortening
     * @param path
     * @return
     */
    public static boolean isWindowsPathShouldBeShortenedIfTooLong(String path)
    {
        //Applies on Windows Only
        boolean result = false;
        // Always false when not on Windows. The preference is compared by WindowsLimitPathLength
        // ordinal. Both local-drive options need isLocal, and the last one also needs NTFS or
        // FAT32.
        if (Platform.isWindows())
        {
            if (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_ALL_DRIVES.ordinal())
            {
                result = true;
            }
            else if (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_LOCAL_DRIVE_WINDOWS.ordinal() && WindowsFilesystemType.isLocal(path) == true)
            {
                result = true;
            }
            else if (UserPreferences.getInstance().getWindowsPathLimit() == WindowsLimitPathLength.YES_FOR_LOCAL_WINDOWS_FORMATTED_DRIVE.ordinal() && WindowsFilesystemType.isLocal(path) == true)
            {
                if (WindowsFilesystemType.isNTFSOrFAT32(path) == true)
                {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Rename to the first filename that doesn't exist
     * @param fullpath
     * @param origPath
     * @return
     */
    public static File renameFilenameToANameThatDoesntAlreadyExist(String fullpath, String origPath)
    {
        // The suffix starts at the last '.' anywhere in fullpath, so fullpath must contain one.
        int startOfSuffix = fullpath.lastIndexOf('.');
        String start = fullpath.substring(0, startOfSuffix);
        String suffix = fullpath.substring(startOfSuffix);

        //Remove existing count if already been checked
        if (start.matches("^.*\\([0-9]+\\)$"))
        {
            // A count added earlier is removed so counts don't stack: "Song(2).mp3" starts again
            // from "Song".
            start = start.replaceAll("\\([0-9]+\\)$", "");
        }

        // The limit comes from the original path's base folder and is compared with the length of
        // the whole path, not just the filename.
        int getMaxFileLength = FileRenamer.getMaxFileLengthAllowed(origPath);
        //Shorten filename if necessary to make room for the count
        if(start.length() + suffix.length() + 3 > getMaxFileLength)
        {
            // Only three characters are reserved for "(n)", which covers counts 1 to 9. Example:
            // limit 259, start 254, suffix ".mp3": 254+4+3 = 261, so 2 characters are cut and
            // "(1)" brings the path to exactly 259.
            int diff = start.length() + 3 + suffix.length() - getMaxFileLength;
            start = start.substring(0, start.length() - diff);
        }

        int i = 1;
        // Tries "(1)", "(2)" and so on until a name does not exist. There is no upper bound.
        while (true)
        {
            String newPath = start + "(" + i + ")" + suffix;
            File newFile = new File(newPath);
            if (newFile.exists() == false)
            {
                return newFile;
            }
            i++;
        }
    }

    /**
     * A song counts as matched to a release if any source says so: MusicBrainz by a UUID release
     * id or its matched bit, Discogs by a release URL or its matched bit, Bandcamp by a release
     * URL only.
     */
    private static boolean isMatchedToRelease(Song song)
    {
        boolean isMatchedToMusicBrainzRelease = false;
        boolean isMatchedToDiscogsRelease     = false;
        boolean isMatchedToBandcampRelease    = false;

        // getMatched holds flags by bit number, tested through BigInteger.testBit.
        BigInteger matched  = BigInteger.valueOf(song.getMatched());

        if (UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim()) == true  || matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()) == true)
        {
            isMatchedToMusicBrainzRelease = true;
        }

        if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE)) == false || matched.testBit(Matched.DISCOGS_RELEASE.getBitNo()) == true)
        {
            isMatchedToDiscogsRelease = true;

        }

        if (Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE)) == false)
        {
            isMatchedToBandcampRelease = true;
        }

        boolean isMatchedToRelease = isMatchedToMusicBrainzRelease
                || isMatchedToDiscogsRelease
                || isMatchedToBandcampRelease;

        return isMatchedToRelease;
    }

    /**
     * MusicBrainz song match: a UUID recording id or its matched bit.
     */
    private static boolean isMatchedToMusicBrainzSong(Song song)
    {
        boolean isMatchedToMusicBrainzSong = false;
        BigInteger matched  = BigInteger.valueOf(song.getMatched());
        if (UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).trim())==true || matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo()) == true)
        {
            isMatchedToMusicBrainzSong = true;
        }
        return isMatchedToMusicBrainzSong;
    }

    /**
     * addCount(3) gives " (3)", with a leading space; dupFolder matches names ending this way.
     */
    public static String addCount(int count)
    {
        return " (" + String.valueOf(count) + ")";
    }

    /**
     * Set the newFilename
     * @param song
     */
    public static void setNewFilename(Song song, int dupAlbumCount)
    {
        // The release match decides whether a renamed song goes under the move folder or the
        // unmatched move folder.
        boolean isMatchedToRelease = FileRenamer.isMatchedToRelease(song);

        // The stored preference is an index into RenameFileOptions; an out-of-range value throws.
        switch (RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()])
        {
            // No rename, but matched songs can still go to the move folder and unmatched ones to
            // the unmatched move folder.
            case NO:
            {
                //Is album matched we still may want to move it to the move folder
                if (isMatchedToRelease == true)
                {
                    if (UserOption.IS_MOVE_FOLDER.getBooleanValue())
                    {
                        if (UserPreferences.getInstance().getMoveFolder().length() > 0)
                        {
                            FileRenamer.moveFileToMoveFolder(song);
                        }
                    }
                }
                //Move to unmatched folder
                else
                {
                    //Move folder, ignore and write to original folder
                    if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
                    {
                        if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0)
                        {
                            FileRenamer.moveFileToUnmatchedFolder(song);
                        }
                    }
                }
            }
            break;


            case YES_IF_MATCHED_TO_RELEASE:
            {
                if (isMatchedToRelease == true)
                {
                    renameFileBasedOnMetadata(song, true, dupAlbumCount);
                }
                //Move to unmatched folder, will ignore if we dont have a moveUnmatchedFolder set
                else
                {
                    if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
                    {
                        if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0)
                        {
                            FileRenamer.moveFileToUnmatchedFolder(song);
                        }
                    }
                }
            }
            break;

            case YES_IF_MATCHED_TO_RELEASE_OR_SONG:
            {
                if (isMatchedToRelease == true)
                {
                    renameFileBasedOnMetadata(song, true, dupAlbumCount);
                }
                else if (isMatchedToMusicBrainzSong(song))
                {
                    // A song matched only at song level is renamed as unmatched, so it goes under
                    // the unmatched move folder if one is set.
                    renameFileBasedOnMetadata(song, false, dupAlbumCount);
                }
                //Move to unmatched folder, will ignore if we dont have a moveUnmatchedFolder set
                else
                {
                    if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
                    {
                        if (UserPreferences.getInstance().getMoveUnmatchedFolder().length() > 0)
                        {
                            FileRenamer.moveFileToUnmatchedFolder(song);
                        }
                    }
                }
            }
            break;


            // Unmatched songs without basic metadata are left unchanged and are not moved to the
            // unmatched folder.
            case YES_IF_HAS_BASIC_METADATA:
            {
                if (isMatchedToRelease == true)
                {
                    renameFileBasedOnMetadata(song, true, dupAlbumCount);
                }
                else
                {
                    if (isHasBasicMetadata(song))
                    {
                        renameFileBasedOnMetadata(song, false, dupAlbumCount);
                    }
                }
            }
            break;

            case YES_FOR_ALL_SONGS:
            {
                if (isMatchedToRelease == true)
                {
                    renameFileBasedOnMetadata(song, true, dupAlbumCount);
                }
                else
                {
                    // Unmatched songs are renamed as well, placed as unmatched.
                    renameFileBasedOnMetadata(song, false, dupAlbumCount);
                }
            }
            break;

            default:
            break;
        }

        //If we did not choose to rename a file, set to what it was
        if (song.getNewFilename() == null)
        {
            // Any case that set nothing leaves newFilename equal to filename.
            song.setNewFilename(song.getFilename());
        }

        //Filename unchanged so nothing more to check
        if (song.getFilename().equals(song.getNewFilename()))
        {
            return;
        }

        //Make sure the folders are in the right case (dont other checking if not enabled)
        if (Platform.isWindows() == false && ((Boolean)UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().getValue()))
        {
            //Done at the last minute when it is about to be written so no effect on any other logic
            if (song.getFilename().equalsIgnoreCase(song.getNewFilename()))
            {
                // With Windows-compatible names on a non-Windows platform, a change of case alone
                // is undone. The two names would collide on a case-insensitive filesystem.
                song.setNewFilename(song.getFilename());
            }

            Path filePath = Paths.get(song.getFilename());
            Path newFilePath = Paths.get(song.getNewFilename());
            if (filePath != null && newFilePath != null)
            {
                Path fileParent = filePath.getParent();
                Path newFileParent = newFilePath.getParent();
                //Only adjust if both have a parent and the parents differ only by case
                if (fileParent != null && newFileParent != null)
                {
                    // If the new parent differs from the current one only in case, the current
                    // parent is kept and only the file name is taken from the new path. For
                    // example, "/m/abba/x.mp3" to "/m/ABBA/y.mp3" becomes "/m/abba/y.mp3".
                    if (fileParent.toString().equals(newFileParent.toString()) == false)
                    {
                        if (fileParent.toString().equalsIgnoreCase(newFileParent.toString()))
                        {
                            Path newPath = fileParent.resolve(newFilePath.getFileName());
                            MainWindow.userInfoLogger.severe("Windows Compatible Modified new filename from:" + song.getNewFilename() + ":" + newPath.toString());
                            song.setNewFilename(newPath.toString());
                        }
                    }
                }

            }
        }
    }

    /**
     * Do we have sufficient basic metadata for this song to rename it sensibly
     *
     * @param song
     * @return
     */
    private static boolean isHasBasicMetadata(Song song)
    {
        // A title and an album are required, plus an artist or an album artist.
        String artist      = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String title       = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
        String album       = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String albumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);

        if(Strings.isNullOrEmpty(title))
        {
            return false;
        }
        if(Strings.isNullOrEmpty(album))
        {
            return false;
        }
        if(Strings.isNullOrEmpty(artist) && Strings.isNullOrEmpty(albumArtist))
        {
            return false;
        }
        return true;
    }

    /**
     * Calculates the maximum amount of charcters needed to shorte to a length that is within the limit
     *
     * @param songs
     * @return 0 if none too long
     */
    public static int calculateExtraLengthRequired(List<Song> songs)
    {
        // songs must be non-empty and every song must have a newFilename. The limit is taken from
        // the first song and applied to all. Example: limit 259 and new paths of 262 and 270 give
        // 11.
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(songs.get(0).getFilename());

        int maxExtraLengthRequired = 0;
        for (Song song : songs)
        {
            if (song.getNewFilename().length() > totalLengthLimit)
            {
                int extraLengthRequiredForThisSong = song.getNewFilename().length() - totalLengthLimit;
                if (extraLengthRequiredForThisSong > maxExtraLengthRequired)
                {
                    maxExtraLengthRequired = extraLengthRequiredForThisSong;
                   }
            }
        }
        return maxExtraLengthRequired;
    }


    /**
     * Shortens all files (if necessary to within the maximum path length, this will affect
     * all songs because they will all be in the same target folder when saved (if newFileName exists aready).
     *
     * @param songs
     * @param groupNo
     */
    public static void shortenAlbumFolderForGroupIfSomeFilesTooLong(List<Song> songs, int groupNo)
    {
        // Every song in the group is cut by the same amount, the largest shortfall, so they all
        // keep the same shortened album folder. Songs already short enough are cut too.
        int maxExtraLengthRequired = FileRenamer.calculateExtraLengthRequired(songs);

        //None too long so dont need to change anything
        if (maxExtraLengthRequired > 0)
        {
            //Now shorten for each song
            for (Song song : songs)
            {
                String shortenedPath = FileRenamer.shortenFilenameByShorteningAlbumFolder(song.getNewFilename(), maxExtraLengthRequired, groupNo);
                if (!song.getNewFilename().equals(shortenedPath))
                {
                    MainWindow.logger.info(song.getRecNo() + ":Shortened from:" + song.getNewFilename() + " to " + shortenedPath);
                    song.setNewFilename(shortenedPath);
                }
            }
        }
    }

    /**
     * Shortens the artist folder of all songs if some are too long
     *
     * @param songs
     */
    public static void shortenAlbumArtistFolderForGroupIfSomeFilesTooLong(List<Song> songs)
    {
        // Same as for the album folder, but the artist folder is cut.
        int maxExtraLengthRequired = FileRenamer.calculateExtraLengthRequired(songs);

        //None too long so dont need to change anything
        if (maxExtraLengthRequired > 0)
        {
            //Now shorten for each song
            for (Song song : songs)
            {
                String shortenedPath = FileRenamer.shortenFilenameByShorteningArtistFolder(song.getNewFilename(), maxExtraLengthRequired);
                if (!song.getNewFilename().equals(shortenedPath))
                {
                    MainWindow.logger.info(song.getRecNo() + ":Shortened from:" + song.getNewFilename() + " to " + shortenedPath);
                    song.setNewFilename(shortenedPath);
                }
            }
        }
    }

}
