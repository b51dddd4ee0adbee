package com.bravaza.songkong.analyse.filename;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.rename.FileRenamer;
import com.bravaza.songkong.analyse.scripter.ScriptProcessor;
import com.bravaza.songkong.analyse.scripter.UsedScriptFields;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class FileNameFormatter
{
    /**
     * Used to insert place holder into album name values so that when we validate against the mask it will fail if it
     * references album
     */
    public final static String ALBUM_IN_MASK_PLACEHOLDER = "----ALBUM----";

    /**
     * Used to insert place holder into artist name values so that when we validate against the mask it will fail if it
     * references atist
     */
    public final static String ARTIST_IN_MASK_PLACEHOLDER = "----ARTIST----";

    /**
     * Used to insert place holder into title values so that when we validate against the mask it will fail if it
     * references title
     */
    public final static String TITLE_IN_MASK_PLACEHOLDER = "----TITLE----";

    /**
     * When we shorten the path of mp3s to fit with Window Max Path length we should always reduce the artist to at
     * least this number of characters
     */
    public final static int MIN_LENGTH_OF_ARTIST_TO_KEEP = 6;

    /**
     * When we shorten the path of mp3s to fit with Window Max Path length we should always reduce the title to at
     * least this number of characters
     */
    public final static int MIN_LENGTH_OF_TITLE_TO_KEEP = 10;

     /**
     * Artist values longer than this are truncated so that a single segment of the path does not get too long
     */
    public final static int MAX_ARTIST_SIZE_TO_PROTECT_AGAINST_MAX_SEGMENT_SIZE = 150;


    /**
     * Declared before the static blocks because initialisers run in text order and their catch
     * blocks log through this logger.
     */
    public static Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.filename.FileNameFormatter");

    private static final int LENGTH_OF_FOLDER_SEPERATOR_NEEDED_BETWEEN_BASE_AND_FILENAME=  1;

    /**
     * If the total windows path length is less than this then I can still open it in windows explorer so life is good
     */
    public static final int MAX_WINDOWS_PATHLENGTH = 260;

	private static final String NONAME = "noname";

	private static final ArrayList patterns = new ArrayList();

	/**
	 * removeInvalidChars indexes this list by Platform.getPlatform() and replaceInvalidForWindows
	 * uses index 0. So the Windows pattern must stay first, and the order of the adds must follow
	 * the platform values.
	 */
	static
	{
		try
		{
			// Characters that are not allowed in file names for windows filesystems
			patterns.add(Pattern.compile("\\*|\\p{Cc}|>|<|/|\\?|\"|\\||:|\\\\"));

			// For Unix system these characters should be removed.
			patterns.add(Pattern.compile("\\*|\\p{Cc}|>|<|/|\\?|\"|\\||:|\\\\"));

			// Characters that are not allowed in file names for Macs
			patterns.add(Pattern.compile("\\*|\\p{Cc}|>|<|/|\"|:|\\\\"));

			// Characters that are not allowed in file names for Linux
			patterns.add(Pattern.compile("\\*|\\p{Cc}|>|<|/|\"|\\\\"));
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
	}

	private static FileNameFormatter noneFileFormatter;

	private static FileNameFormatter mp3FileFormatter;

	private static FileNameFormatter oggFileFormatter;

	private static FileNameFormatter m4aFileFormatter;

	private static FileNameFormatter mp4FileFormatter;

	private static FileNameFormatter m4pFileFormatter;

	private static FileNameFormatter flacFileFormatter;

	private static FileNameFormatter wmaFileFormatter;

    private static FileNameFormatter m4bFileFormatter;

    private static FileNameFormatter aifFileFormatter;

    private static FileNameFormatter aiffFileFormatter;

    private static FileNameFormatter aifcFileFormatter;

    private static FileNameFormatter wavFileFormatter;

	private AudioFormat audioFormat;

	private Pattern fileTypePattern;

	private static List<FileNameFormatter> formatters = new ArrayList<FileNameFormatter>();

    private static EnumMap<AudioFormat,FileNameFormatter> formatToFormatterMap = new EnumMap<AudioFormat,FileNameFormatter>(AudioFormat.class);

	static
	{
		try
		{
            noneFileFormatter = new FileNameFormatter(AudioFormat.NONE);
            mp3FileFormatter = new FileNameFormatter(AudioFormat.MP3);
            oggFileFormatter = new FileNameFormatter(AudioFormat.OGG);
            m4aFileFormatter = new FileNameFormatter(AudioFormat.M4A);
            mp4FileFormatter = new FileNameFormatter(AudioFormat.MP4);
            m4pFileFormatter = new FileNameFormatter(AudioFormat.M4P);
            flacFileFormatter = new FileNameFormatter(AudioFormat.FLAC);
            wmaFileFormatter = new FileNameFormatter(AudioFormat.WMA);
            m4bFileFormatter = new FileNameFormatter(AudioFormat.M4B);
            aifFileFormatter = new FileNameFormatter(AudioFormat.AIF);
            aiffFileFormatter = new FileNameFormatter(AudioFormat.AIFF);
            aifcFileFormatter = new FileNameFormatter(AudioFormat.AIFC);
            wavFileFormatter = new FileNameFormatter(AudioFormat.WAV);
            formatters.add(noneFileFormatter);
            formatters.add(mp3FileFormatter);
            formatters.add(oggFileFormatter);
            formatters.add(m4aFileFormatter);
            formatters.add(mp4FileFormatter);
            formatters.add(m4pFileFormatter);
            formatters.add(flacFileFormatter);
            formatters.add(wmaFileFormatter);
            formatters.add(m4bFileFormatter);
            formatters.add(aifFileFormatter);
            formatters.add(aiffFileFormatter);
            formatters.add(aifcFileFormatter);
            formatters.add(wavFileFormatter);
            for(FileNameFormatter next:formatters)
            {
                // getInstanceOf returns null for any format not added to formatters above.
                formatToFormatterMap.put(next.audioFormat,next);
            }
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
	}

	public static List<FileNameFormatter> getFormatters()
	{
		return formatters;
	}

    private static ScriptEngineManager manager;

    public static final String IDENT = "$Id: FileNameFormatter.java,v 1.44 2010/02/22 14:36:47 jdoe Exp $";

    static
    {
        try
        {
            MainWindow.logger.severe("InstantantingScriptManager");
            manager = new ScriptEngineManager();
            MainWindow.logger.severe("InstantiatedScriptManager");
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }


    /**
	 * @param audioFormat
	 */
	private FileNameFormatter(AudioFormat audioFormat)
	{
		this.audioFormat = audioFormat;
		fileTypePattern = Pattern.compile(".*" + Pattern.quote(audioFormat.getFileSuffix()) + "$", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @return instance of format object that does nothing
	 */
	public static FileNameFormatter getInstance()
	{
		// This is the formatter for AudioFormat.NONE.
		return noneFileFormatter;
	}

	/**
	 * @param fileFormat
	 * @return instance of format object for specific file format
	 */
	public static FileNameFormatter getInstanceOf(AudioFormat fileFormat)
	{
		return formatToFormatterMap.get(fileFormat);
	}


	/**
	 * Remove invalid OS characters from the given string. When this is called on a file title only, it will replaces
	 * all path separators to allow it to be used as part of a file name. Only if the vaue is full folder and or filename
	 * should the path separators be allowed.
	 *
	 * @param value the string to validate
	 * @return a corrected version of value
	 */
	public static String removeInvalidChars(String value)
	{
		Matcher m = ((Pattern) patterns.get(Platform.getPlatform())).matcher(value);
		return m.replaceAll("");
	}

	/**
	 * Should we replace characters invalid in windows filenames (\/:*?"<>| and control characters) with a dash
	 * instead of removing them
	 *
	 * @param value the string to validate
	 * @return a corrected version of value
	 */
	private static String replaceInvalidForWindows(String value)
	{
		if ((!Platform.isWindows()) && (Boolean) UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().getValue())
		{
			Matcher m = ((Pattern) patterns.get(0)).matcher(value);
			return m.replaceAll("-");
		}
		else
		{
			return value;
		}
	}

	/**
	 * Should we attempt to replace non-ascii characters with ascii compatible characters, good idea anyway but will
	 * help for those who have other file management tools that don't work well with non ascii files, especially MACs
	 *
	 * @param value the string to validate
	 * @return a corrected version of value
	 */
	private static String convertNonAscii(String value)
	{
		if (UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII.getBooleanValue())
		{
			CharsetEncoder encoder = Charset.forName("ASCII").newEncoder();
			if (!encoder.canEncode(value))
			{
				String normalizedString = TextNormalizer.simplifyToAscii(value);
				return normalizedString;
			}
			else
			{
				return value;
			}
		}
		else
		{
			return value;
		}
	}

	/**
	 *
	 * Just remove dotdot characters from file/folder name to avoid folders going negative.
	 * @param value
	 * @return
	 */
	public static String removeTrailingLeadingDotDots(String value)
	{
        // Only one leading and one trailing ".." are stripped, so "...x..." becomes ".x.".
        return value.replaceAll("^\\.\\.", "").replaceAll("\\.\\.$", "");
	}

    /**
     *
     * Just a single leading dot means that the file or folder is hidden on unix.
     * @param value
     * @return
     */
	public static String removeSingleLeadingDot(String value)
	{
        if(Platform.isOSXOrUnix())
        {
            return value.replaceAll("^\\.", "");
        }
        return value;
	}

	/**
	 * Make sure file ends in the correct suffix
	 *
	 * @param value the string to validate
	 * @return a corrected version of value
	 */
	String correctFileType(String value)
	{
		// Appends the suffix only when fileTypePattern finds no match; the match ignores case.
		Matcher m = fileTypePattern.matcher(value);
		if (m.find())
		{
			return value;
		}
		else
		{
			return value + audioFormat.getFileSuffix();
		}
	}

	String getNonnameFileType()
	{
		return FileNameFormatter.NONAME + audioFormat.getFileSuffix();
	}

	/**
	 * Correct value
	 *
	 * @param value
	 * @return
	 */
	public final String correctValue(String value)
	{
		// The order matters. Non-ASCII simplification runs first so its output also goes through
		// invalid-character removal. The Windows replacement sees only what the platform pattern
		// left. The suffix is appended last so no earlier step alters it.
		return
                correctFileType(
                        removeSingleLeadingDot(
                                removeTrailingLeadingDotDots(
                                        replaceInvalidForWindows(
                                                removeInvalidChars(
                                                        convertNonAscii(value)
                                                )
                                        )
                                )
                        )
                );
	}

	/**
	 * @param song
	 * @return The folder the file is moved into
	 */
	public static Path getBaseFolderForFilename(Song song)
	{
		if(AbstractModifySongsController.getFileMapping() != null)
		{
		    return AbstractModifySongsController.getFileMapping().getBaseFolderForPath(song.getFilename());
	    }
		else
		{
			return null;
		}
	}

	/**
     *
	 * @return The folder the file is moved into
	 */
	public static Path getBaseFolderForFilename(String filename)
	{
        if(AbstractModifySongsController.getFileMapping() != null)
        {
			return AbstractModifySongsController.getFileMapping().getBaseFolderForPath(filename);
	    }
		else
		{
			return null;
		}
	}

    /**
     * By default the length is base + 1 separator + mask result. For example, a base of 40 and
     * "Artist/Album/01 Title.mp3" (25 characters) give 66. Mask results always separate folders
     * with '/', while the old path uses the platform separator.
     */
    private int getTotalLengthOfNewMask(Song song,int baseOrMoveFolderLength,String newFilename)
    {
        int lengthOfNewMask = baseOrMoveFolderLength + LENGTH_OF_FOLDER_SEPERATOR_NEEDED_BETWEEN_BASE_AND_FILENAME + newFilename.
                length();

        //When in renamefileonly mode, if new mask is deeper than existing folder structure ensure these folders
        //are counted towards total path length
        if(UserPreferences.getInstance()!=null && UserPreferences.getInstance().isRenameFileOnly())
        {
            if(song.getFilename()!=null)
            {
                Path oldBaseFolderPath = getBaseFolderForFilename(song);
                Path oldFilePath = Paths.get(song.getFilename());
                Path oldSubFolderPath = oldBaseFolderPath.relativize(oldFilePath);
                int endOfOldPathFolderPart = oldSubFolderPath.toString().lastIndexOf(File.separator);
                int endOfNewPathFolderPart = newFilename.lastIndexOf('/');
                // In rename-file-only mode, the old subfolder's folder part takes the place of the
                // mask's folders. Example: old relative path "A/B/x.mp3" (last separator at 3) and
                // new name "Artist/Album/01 Title.mp3" (last '/' at 12, tail of 13 characters
                // including the '/') give 40 + 3 + 13 = 56 with a base of 40. A new name without
                // '/' counts its full length plus one.
                lengthOfNewMask = baseOrMoveFolderLength + endOfOldPathFolderPart + (newFilename.length()- endOfNewPathFolderPart);
            }
        }
        return lengthOfNewMask;
    }

    /**
	 * Format file name using the rename file mask
     * <p>
     * This is used by both
     * <p>
     * Fix Songs File To File Mode
     * <p>
     * Remix tool, rename to flattened directory only mode. In this case the length of the last bit of the filename
     * mask is checked to make sure we dont lose the actual filename for tracks with long titles once
     * MAX_WINDOWS_PATHLENGTH checks are test
	 * <p>
	 *
	 * @param script script used to determine the file name
	 * @param song the song the file name is based on
     * @param baseOrMoveFolderLength The base folder we are moving into, cant just assume its the musicfolder because it could be remix folder
	 * @param keepTotalLengthWithinLimits If set to true and the total length of the filename is going to be more then
     *                                    maxPathLength then shorten some of the segments depending on the segment type
     * @param maxPathLength
	 * @return file name
	 */
	public final String formatFromMask(String script, Song song,int albumsSavedCount,int baseOrMoveFolderLength,boolean keepTotalLengthWithinLimits, int maxPathLength)
            throws ScriptException
    {
        // Passing false keeps the real values. A null result means the script failed and was
        // already logged; an empty string means the mask produced nothing.
        String newFilename = formatFromMask(script, song,albumsSavedCount,false);
        if((newFilename == null) || (newFilename.isEmpty()))
        {
            Errors.addError((String.format("For song %s the new mask gives an empty filename so ignoring", song.getFilename())));
            Counters.getErrors().increment();
            //TODO this isnt really an error message so should really update display with info message
            SongKong.refreshProgress(12);
            return null;
        }
        if(!keepTotalLengthWithinLimits)
        {
            return  newFilename;
        }
        int lengthOfNewMask = getTotalLengthOfNewMask(song,baseOrMoveFolderLength,newFilename);
        if(lengthOfNewMask> maxPathLength)
        {
            // For example, a length of 275 with a limit of 260 leaves 15 characters to reclaim.
            int spaceToBeReclaimed = lengthOfNewMask - maxPathLength;

            //We replace the segment with placeholder keywords to work out where the segments should be re-shortened
            String newFilenameUsingPlaceholders = formatFromMask(script,song,albumsSavedCount,true);

            // This is -1 when the name has no folder part.
            int endOfFolderPart = newFilename.lastIndexOf('/');

            //First we shorten artist
            Result result = shortenSegments(newFilenameUsingPlaceholders, newFilename, ARTIST_IN_MASK_PLACEHOLDER,
                    spaceToBeReclaimed, endOfFolderPart, song, baseOrMoveFolderLength, maxPathLength,
                    FileNameFormatter.MIN_LENGTH_OF_ARTIST_TO_KEEP);
            newFilename = result.filename;
            spaceToBeReclaimed = result.spaceRemaining;

            //Then we shorten Title if still not enough space
            if(spaceToBeReclaimed>0)
            {
                result = shortenSegments(newFilenameUsingPlaceholders, newFilename, TITLE_IN_MASK_PLACEHOLDER,
                    spaceToBeReclaimed, endOfFolderPart, song, baseOrMoveFolderLength, maxPathLength,
                    FileNameFormatter.MIN_LENGTH_OF_TITLE_TO_KEEP);
                newFilename = result.filename;
            }

            return newFilename;
        }
        else
        {
            return newFilename;
        }
	}

    /**
     * Only the last occurrence of the placeholder that lies after endOfFolderPart is shortened, so
     * folder names keep their values. When endOfFolderPart is -1, every occurrence qualifies. With
     * no qualifying occurrence, the name and the space still to reclaim come back unchanged.
     */
    private Result shortenSegments(String placeholderMask,String realFilename,String placeholder,int spaceToBeReclaimed,
                                   int endOfFolderPart, Song song, int baseOrMoveFolderLength, int maxPathLength,int minLengthOfValueToBeKept)
    {
        List<PlaceholderSegment> segments = extractSegments(placeholderMask, realFilename,placeholder);
        PlaceholderSegment target = null;
        for (PlaceholderSegment seg : segments)
        {
            if (seg.start > endOfFolderPart) // choose latest
            {
                if (target == null || seg.start > target.start)
                {
                    target = seg;
                }
            }
        }

        if (target == null)
        {
            return new Result(realFilename, spaceToBeReclaimed);
        }

        String shortenedValue = target.value;

        // shorten of excess
        if (target.value.length() > spaceToBeReclaimed + minLengthOfValueToBeKept)
        {
            shortenedValue = target.value.substring(0, target.value.length() - spaceToBeReclaimed);
            spaceToBeReclaimed = 0;
        }
        else if (target.value.length() > minLengthOfValueToBeKept)
        {
            shortenedValue = target.value.substring(0, minLengthOfValueToBeKept);
            spaceToBeReclaimed -= (target.value.length() - shortenedValue.length());
        }

        // replace only that occurrence in the real filename
        realFilename = realFilename.substring(0, target.start) +
                shortenedValue +
                realFilename.substring(target.end);

        return new Result(realFilename, spaceToBeReclaimed);
    }

    private static class Result
    {
        final String filename;
        final int spaceRemaining;

        Result(String filename, int spaceRemaining)
        {
            this.filename = filename;
            this.spaceRemaining = spaceRemaining;
        }
    }

	/**
	 * Format file name using the rename file mask
	 *
	 * @param script script used to determine the file name
	 * @param song the song the file name is based on
	 * @return file name
	 */
	private synchronized String formatFromMask(String script, Song song,int albumCount,boolean isReplacePlaceHolders)
    {
		try
		{
            script = includeUserDefinedFunctions(script);
            ScriptEngine engine = getRenameMaskJavascriptEngine(script, song,albumCount,isReplacePlaceHolders);

            Object evalResult = engine.eval(script);
            String result = (evalResult == null) ? "" : evalResult.toString();
            return specialHandlingForDuplicatesAlbums(result,song,albumCount);
		}
		catch (ScriptException se)
		{
            MainWindow.logger.log(Level.SEVERE, String.format("Invalid Javascript Mask Eval %d, %s, %s", song.getRecNo(), song.getFilename(), script), se);
            Errors.addError(String.format("Invalid Javascript Mask Eval %d, %s, %s", song.getRecNo(), song.getFilename(), script));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
		}
		//This just means we cant rename this song as the rename mask gives an invalid value for this track
		return null;
	}

    /**
	 * Format file name using the rename file mask
	 *
	 * @param script script used to determine the file name
	 * @param exampleFields song to get the fields from
	 * @return file name
	 */
	public synchronized String formatFromMaskForExamples(String script, ScripterExampleContainer exampleFields) throws ScriptException
    {
		try
		{
            script = includeUserDefinedFunctions(script);
            ScriptEngine engine = getRenameMaskExampleJavascriptEngine(script, exampleFields);

            Object result = engine.eval(script);
            // A null result becomes an empty string and non-string results use toString, so
            // callers always get text back.
            if(result==null)
            {
                return "";
            }
            else if(result instanceof String)
            {
                return replacePlaceHoldersForExample((String)result,exampleFields);
            }
            else
            {
                return replacePlaceHoldersForExample(result.toString(), exampleFields);
            }
		}
		catch(ScriptException se)
		{
            throw se;
        }
	}

    private String replacePlaceHoldersForExample(String filename,ScripterExampleContainer exampleFields)
    {
        String album = exampleFields.getSong().getAlbum();
        String artist = exampleFields.getSong().getArtist();
        String title = exampleFields.getSong().getTitle();
        // String.replace works on literal text, so album, artist and title values need no
        // escaping.
        filename = filename.replace(ALBUM_IN_MASK_PLACEHOLDER, album);
        filename = filename.replace(ARTIST_IN_MASK_PLACEHOLDER, artist);
        filename = filename.replace(TITLE_IN_MASK_PLACEHOLDER, title);
        return filename;
    }

    /**
     *
     * @param result
     * @param song
     * @param albumsSavedCount
     * @return
     */
    private String specialHandlingForDuplicatesAlbums(String result,Song song,int albumsSavedCount)
    {
        //**Nasty hack but needed to support duplicate albums
        if (albumsSavedCount > 0)
        {
            int endOfLastFolderIndex = result.lastIndexOf('/');
            if(endOfLastFolderIndex==-1)
            {
                return result;
            }

            int firstAlbumPlaceHoldeIndex = result.indexOf(ALBUM_IN_MASK_PLACEHOLDER);
            if(firstAlbumPlaceHoldeIndex == -1)
            {
                return result;
            }

            if(firstAlbumPlaceHoldeIndex < endOfLastFolderIndex)
            {
                String album = cleanValue(SongFieldKey.ALBUM,song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM));
                // The placeholder holds only dashes and capitals, so used as a regex it matches
                // literally. quoteReplacement stops a '$' or '\' in the album value from being
                // read as a group reference.
                result = result.replaceFirst(ALBUM_IN_MASK_PLACEHOLDER, Matcher.quoteReplacement(album + FileRenamer.addCount(albumsSavedCount)));
            }
        }
        return result;
    }

    /**
     * Javascript used to actually perform the mask, the variables used in the mask only available if not empty
     *
     * @param script
     * @param song
     * @return
     */
    private static ScriptEngine getRenameMaskJavascriptEngine(String script, Song song,int albumsSavedCount,boolean isReplacePlaceHolders)

    {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

        // Cleared so that only the fields added below are visible to the script.
        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

        //TODO for performance optimisation I could only create this if performing rename or remixing
        UsedScriptFields usf = new ScriptProcessor().identifyFieldsWeUseInScript(script);

        //Metadata Values
        FilenameMetadataScriptFields mbScriptFields = new FilenameMetadataScriptFields();
        mbScriptFields.addFields(usf, engine, song,false,albumsSavedCount,isReplacePlaceHolders);

        //MusicBrainz Values
        FilenameMusicBrainzScriptFields mb = new FilenameMusicBrainzScriptFields(usf);
        mb.addFields(engine,song);

        //Discogs Values
        FilenameDiscogsScriptFields ds = new FilenameDiscogsScriptFields(usf);
        ds.addFields(engine, song);
		return engine;
	}


    /**
     * Javascript used to actually perform the mask, the variables used in the mask only available if not empty
     *
     * @param script
     * @param song
     * @return
     */
    private static ScriptEngine getRenameMaskJavascriptEngineForCheckingIsAlbumMask(String script, Song song)

    {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

        //TODO for performance optimisation I could only create this if performing rename or remixing
        UsedScriptFields usf = new ScriptProcessor().identifyFieldsWeUseInScript(script);

        //Metadata Values
        FilenameMetadataScriptFields mbScriptFields = new FilenameMetadataScriptFields();
        mbScriptFields.addFields(usf, engine, song,true,1,true);

        //MusicBrainz Values
        FilenameMusicBrainzScriptFields mb = new FilenameMusicBrainzScriptFields(usf);
        mb.addFields(engine,song);

        //Discogs Values
        FilenameDiscogsScriptFields ds = new FilenameDiscogsScriptFields(usf);
        ds.addFields(engine, song);
		return engine;
	}

    /**
     * Javascript used in example dialog
     *
     * @param script
     * @param exampleFields
     * @return
     */
    private static ScriptEngine getRenameMaskExampleJavascriptEngine(String script, ScripterExampleContainer exampleFields)
    {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

        //What fields we use in the script
        UsedScriptFields usf = new ScriptProcessor().identifyFieldsWeUseInScript(script);


        //Song values
        FilenameMetadataScriptFields msf = new FilenameMetadataScriptFields();
        Song song = exampleFields.getSong();
        msf.addFields(usf, engine, song,true,0,false);

        //Musicbrainz values
        FilenameMusicBrainzScriptFields mb = new FilenameMusicBrainzScriptFields(usf);
        mb.addFieldsForExample(engine, exampleFields.getMbMap(),null);

        //Discogs Values
        FilenameDiscogsScriptFields ds = new FilenameDiscogsScriptFields(usf);
        ds.addFieldsForExample(engine, exampleFields.getDiscogsMap(),null);
		return engine;
	}

    /**
     * Add user defined functions
     */
    private static String includeUserDefinedFunctions(String script)
    {
        // Functions are prepended, each on its own line, so they are defined before the mask runs.
        // The mask's last expression still supplies the value that eval returns.
        StringBuilder fns = new StringBuilder();
        List<JavascriptFunction> functions = RenameMaskPreferences.getInstance().getJavascriptFunctions();
        for(JavascriptFunction function:functions)
        {
            fns.append(function.getFunction()).append("\n");
        }
        script = fns+script;
        return script;
    }

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception
	{
         String newFrd =  convertNonAscii("\u2026fred");
         System.out.println(newFrd+"\u2026fred");
    }


    /**
     * Whether the rename mask (including any compilation mask) puts the album in the file name
     *
     * @return
     */
    public static boolean isAlbumMask()
    {
        // The compilation mask is checked only when the rename mask does not use the album.
        // Without preferences the answer is false.
        if (UserPreferences.getInstance() != null)
        {
            boolean result = isAlbumMask(UserPreferences.getInstance().getRenameMaskMask());
            if(!result)
            {
                result = isAlbumMask(UserPreferences.getInstance().getCompilationMaskMask());
            }
            MainWindow.userInfoLogger.severe("isAlbummask:"+ result);
            MainWindow.logger.severe("isAlbummask:"+ result);
            return result;
        }
        return false;
    }

    /**
	 * Does the mask reference the album name ? Actually checks to see if placeholder string only displayed when
     * album value present is present in file name when we use initial example.
	 *
	 * @return
	 */
	private static synchronized boolean isAlbumMask(String mask)
	{
		// An empty or null mask counts as referencing the album. Any failure, including having no
		// example song or a non-string result, is logged and treated as false.
		try
		{
            //If there is no mask then it must include the album to be unique
            if(Strings.isNullOrEmpty(mask))
            {
                return true;
            }

            //Use a real example
            Song exampleSong = FilenameMaskHelper.setupExamples().entrySet().iterator().next().getValue().getSong();

            mask = includeUserDefinedFunctions(mask);
            ScriptEngine engine = getRenameMaskJavascriptEngineForCheckingIsAlbumMask(mask, exampleSong);
            // Put after the engine is built so it overrides the album value bound during field
            // setup.
            engine.put(SongFieldName.ALBUM.getScriptVar(), ALBUM_IN_MASK_PLACEHOLDER);


            String result = (String) engine.eval(mask);
            if (result.contains(ALBUM_IN_MASK_PLACEHOLDER))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
		catch (Exception ex)
		{
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return false;
	}

    /**
     * @param key
     * @param value
     * @return String with separator replaced with configured character
     */
    private String cleanValue(SongFieldKey key, String value)
    {
        //Get the replacement char for slash and backslash
        char replaceSlashWith = '-';
        //Original filename keeps its folder separators
        if(key == SongFieldKey.ORIGINAL_FILENAME)
        {
            // The original filename keeps its folders, with backslashes turned into '/', and skips
            // the rest of the cleaning.
            value = value.replace('\\','/').trim();
            return value;
        }
        // Only the first character of the option is used; an empty option keeps '-'.
        if(UserOption.REPLACE_SLASH_WITH.getTextValue().length()>0)
        {
            replaceSlashWith = UserOption.REPLACE_SLASH_WITH.getTextValue().charAt(0);
        }
        value =   value.replace('/',replaceSlashWith).replace('\\',replaceSlashWith);

        //Replace double spaces with single space
        value = value.replace("  "," ").trim();

        // Trimming and a single pass of double-space replacement run first, so "a    b" becomes "a
        // b", and the 150-character cap applies to that result.
        if((key == SongFieldKey.ARTIST) && (value.length()>MAX_ARTIST_SIZE_TO_PROTECT_AGAINST_MAX_SEGMENT_SIZE))
        {
            value = value.substring(0,MAX_ARTIST_SIZE_TO_PROTECT_AGAINST_MAX_SEGMENT_SIZE);
        }

        return value;
    }

    /**
     * Builds one regex from the placeholder version of the name and requires it to match the whole
     * real name. Each literal run is quoted and each ----NAME---- becomes a lazy group. Example:
     * "----ARTIST---- - ----TITLE----.mp3" against "Abba - Waterloo.mp3" gives ARTIST "Abba" at
     * 0-4 and TITLE "Waterloo" at 7-15. Because the groups are lazy, "A - B - C.mp3" splits as
     * artist "A" and title "B - C". If the two names do not line up, the list comes back empty.
     */
    public static List<PlaceholderSegment> extractSegments(String placeholderName,String realName,String placeholder)
    {
        List<PlaceholderSegment> segments = new ArrayList<>();

        Pattern phPattern = Pattern.compile("----[A-Z]+----");
        Matcher phMatcher = phPattern.matcher(placeholderName);

        StringBuilder regex = new StringBuilder();
        List<String> order = new ArrayList<>();

        int last = 0;

        while (phMatcher.find())
        {
            String literal = placeholderName.substring(last, phMatcher.start());
            regex.append(Pattern.quote(literal));

            // Use lazy capture
            regex.append("(.*?)");

            order.add(phMatcher.group());
            last = phMatcher.end();
        }

        // append remaining literal
        regex.append(Pattern.quote(placeholderName.substring(last)));

        Pattern pattern = Pattern.compile(regex.toString());
        Matcher matcher = pattern.matcher(realName);

        if (!matcher.matches())
        {
            return segments;
        }

        for (int i = 0; i < order.size(); i++)
        {
            // Group i+1 belongs to order.get(i). Start and end are offsets into realName, and
            // shortenSegments splices the shortened value back in at those offsets.
            String value = matcher.group(i + 1);
            int start = matcher.start(i + 1);
            int end = matcher.end(i + 1);

            if(order.get(i).equals(placeholder))
            {
                segments.add(new PlaceholderSegment(order.get(i), value, start, end));
            }
        }

        return segments;
    }

}
