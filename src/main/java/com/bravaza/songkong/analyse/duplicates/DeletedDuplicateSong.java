/*
 * Keeps a snapshot of one song's quality, length, name, date, compilation and folder details,
 * taken once when the object is built. compareWithKeptSong then walks the user's ordered deletion
 * criteria against another snapshot and returns an HTML paragraph naming the first criterion on
 * which the two differ, with both values. Comparisons read only the stored fields and never the
 * SongFile again. movedFilename is not set by the constructor and stays null until
 * setMovedFilename is called. mostSongsInSameFolder can be replaced later through its setter.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.AudioQualityComparator;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;

import static j2html.TagCreator.b;
import static j2html.TagCreator.i;
import static j2html.TagCreator.p;
import static j2html.TagCreator.text;

public class DeletedDuplicateSong
{
    /**
     * Set from HighDefinition.isHD; the BIT_DEPTH criterion only reports a reason when this song
     * is not HD and the kept song is.
     */
    private boolean isHd;
    private AudioFormat audioFormat;
    /**
     * Boxed because compareWithKeptSong calls compareTo on it; it is 0 when the tag's bitrate text
     * cannot be parsed, and it is raised to Integer.MAX_VALUE for lossless formats.
     */
    private Long bitrate;
    /**
     * Duration kept as text, so the TRACKLENGTH criterion orders it character by character rather
     * than numerically.
     */
    private String trackLength;
    private String filename;
    /**
     * This and the three date fields after it hold the empty string in place of null, so the date
     * criteria can call compareTo on them without a null check; they are ordered as text.
     */
    private String fileCreation;
    private String fileLastModified;
    private String parentFileCreation;
    private String parentFileLastModified;
    private String movedFilename;
    private boolean isCompilation;

    /**
     * May be null; the RELEASE_WITH_MOST_TRACKS criterion ranks a null total below any present
     * total.
     */
    private Integer trackTotal;
    private Integer mostSongsInSameFolder;

    /**
     * Stores details about the song
     *
     * @param song
     * @throws Exception
     */
    public DeletedDuplicateSong(SongFile song) throws Exception
    {
        // All details are captured here once; later comparisons never go back to the SongFile.
        storeMetaInfo(song);
    }

    /**
     * Set the movedFilename
     * @param movedFilename
     */
    public void setMovedFilename(String movedFilename)
    {
        this.movedFilename=movedFilename;
    }


    /**
     * Get the movedFilename
     * @return the movedFilename
     */
    public String getMovedFilename()
    {
        return movedFilename;
    }

    /**
     * Store the details of the song needed for later comparison
     *
     * @param songFile
     */
    private void storeMetaInfo(SongFile songFile)
    {
        isHd = HighDefinition.isHD(songFile);
        // The suffix is the text after the last dot, e.g. "track.flac" gives "flac"; a name with
        // no dot has lastIndexOf -1, so the whole filename is passed as the suffix.
        audioFormat = AudioFormat.getFormatForSuffix(songFile.getFilename().substring(songFile.getFilename().lastIndexOf('.')+1));
        try
        {
            // The parse happens before the lossless override, so an unparsable bitrate leaves 0
            // even for a lossless format, because the override line is skipped by the exception.
            bitrate = Long.parseLong(songFile.getAudioBitRate());
            if(audioFormat.isLossless())
            {
                // Integer.MAX_VALUE times 1L is 2147483647 as a long, which ranks a lossless file
                // above any parsed lossy bitrate under the BITRATE criterion.
                bitrate=Integer.MAX_VALUE * 1L;
            }
        }
        catch (NumberFormatException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
            bitrate = 0L;
        }
        trackLength = songFile.getDuration();
        filename = songFile.getFilename();
        fileCreation = Strings.nullToEmpty(songFile.getCreationTime());
        fileLastModified = Strings.nullToEmpty(songFile.getLastModifiedTime());
        parentFileCreation = Strings.nullToEmpty(songFile.getParentCreationTime());
        parentFileLastModified = Strings.nullToEmpty(songFile.getParentLastModifiedTime());
        // Only the exact value "1" counts as a compilation; empty or any other text counts as not
        // a compilation.
        isCompilation = songFile.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1");
        trackTotal = songFile.getFieldValueAsInt(SongFieldKey.TRACK_TOTAL);
        mostSongsInSameFolder = songFile.getNoOfSongsInFolder();
    }

    public boolean isHd()
    {
        return isHd;
    }

    public AudioFormat getAudioFormat()
    {
        return audioFormat;
    }

    public long getBitrate()
    {
        return bitrate;
    }

    public String getTrackLength()
    {
        return trackLength;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getFileCreation()
    {
        return fileCreation;
    }

    public String getFileLastModified()
    {
        return fileLastModified;
    }

    public boolean isCompilation()
    {
        return isCompilation;
    }



    public Integer getTrackTotal()
    {
        return trackTotal;
    }

    /**
     * Compare with the song that is to be kept, using the preference settings, and log to reports the rule
     * that has been used to decide which file to be deleted.
     *
     * If it can't decide returns an empty paragraph
     *
     * @param songToKeep
     * @return
     */
    public Tag compareWithKeptSong
            (DeletedDuplicateSong songToKeep)
    {
        try
        {
            // Criteria are tried in the user's preferred order and the first one that finds a
            // difference returns at once, so later criteria are never looked at.
            for(DeletionCriteria dc:PreferredDeletionCriteria.getInstanceOf().getOrderedSet())
            {
                // Only the case where this song is not HD and the kept song is HD is reported; the
                // reverse case falls through to the next criterion.
                if(dc==DeletionCriteria.BIT_DEPTH)
                {
                    if(!isHd() && songToKeep.isHd())
                    {
                        return formatReasonMessage(DeletionCriteria.BIT_DEPTH, String.valueOf(isHd()), String.valueOf(songToKeep.isHd()));
                    }
                }
                else if(dc==DeletionCriteria.AUDIOFORMAT)
                {
                    // Unlike BIT_DEPTH, any nonzero quality difference returns a message,
                    // whichever of the two songs ranks higher; the same holds for the value
                    // criteria that follow.
                    Integer w1Quality = AudioFormatQuality.getInstanceOf().getQuality(getAudioFormat());
                    Integer w2Quality = AudioFormatQuality.getInstanceOf().getQuality(songToKeep.getAudioFormat());
                    int result = w1Quality.compareTo(w2Quality);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.AUDIOFORMAT,
                                getAudioFormat().getFileSuffix(),
                                songToKeep.getAudioFormat().getFileSuffix());
                    }
                }
                else if(dc==DeletionCriteria.BITRATE)
                {
                    int result = bitrate.compareTo(songToKeep.getBitrate());
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.BITRATE,
                                String.valueOf(getBitrate()),
                                String.valueOf(songToKeep.getBitrate()));
                    }
                }
                else if(dc==DeletionCriteria.TRACKLENGTH)
                {
                    // Text comparison of the stored durations, so any difference in their text,
                    // even in formatting, counts as a difference.
                    int result = trackLength.compareTo(songToKeep.trackLength);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.TRACKLENGTH,
                                String.valueOf(getTrackLength()),
                                String.valueOf(songToKeep.getTrackLength()));
                    }
                }
                else if(dc==DeletionCriteria.FILENAME)
                {
                    // compareFilename only tells a copy from a non-copy, so two different names
                    // that are both copies or both not copies count as equal here.
                    int result = compareFilename(filename, songToKeep.filename);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.FILENAME,
                                getFilename(),
                                songToKeep.getFilename());
                    }
                }
                else if(dc==DeletionCriteria.FILE_CREATION_DATE)
                {
                    int result = fileCreation.compareTo(songToKeep.fileCreation);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.FILE_CREATION_DATE,
                                fileCreation,
                                songToKeep.fileCreation);
                    }
                }
                else if(dc==DeletionCriteria.FILE_LATEST_CREATION_DATE)
                {
                    // The LATEST variant swaps the operands, but only a nonzero result is tested,
                    // so it reports the same pairs as FILE_CREATION_DATE, with the deleted value
                    // still shown first.
                    int result = songToKeep.fileCreation.compareTo(fileCreation);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.FILE_LATEST_CREATION_DATE,
                                fileCreation,
                                songToKeep.fileCreation);
                    }
                }
                else if(dc==DeletionCriteria.FILE_MODIFIED_DATE)
                {
                    int result = fileLastModified.compareTo(songToKeep.fileLastModified);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.FILE_MODIFIED_DATE,
                                fileLastModified,
                                songToKeep.fileLastModified);
                    }
                }
                else if(dc==DeletionCriteria.FILE_LATEST_MODIFIED_DATE)
                {
                    int result = songToKeep.fileLastModified.compareTo(fileLastModified);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.FILE_LATEST_MODIFIED_DATE,
                                fileLastModified,
                                songToKeep.fileLastModified);
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_CREATION_DATE)
                {
                    int result = parentFileCreation.compareTo(songToKeep.parentFileCreation);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.PARENT_FILE_CREATION_DATE,
                                parentFileCreation,
                                songToKeep.parentFileCreation);
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_LATEST_CREATION_DATE)
                {
                    int result = songToKeep.parentFileCreation.compareTo(parentFileCreation);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.PARENT_FILE_LATEST_CREATION_DATE,
                                parentFileCreation,
                                songToKeep.parentFileCreation);
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_MODIFIED_DATE)
                {
                    int result = parentFileLastModified.compareTo(songToKeep.parentFileLastModified);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.PARENT_FILE_MODIFIED_DATE,
                                parentFileLastModified,
                                songToKeep.parentFileLastModified);
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_LATEST_MODIFIED_DATE)
                {
                    int result = songToKeep.parentFileLastModified.compareTo(parentFileLastModified);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.PARENT_FILE_LATEST_MODIFIED_DATE,
                                parentFileLastModified,
                                songToKeep.parentFileLastModified);
                    }
                }
                else if(dc==DeletionCriteria.COMPILATION_ALBUM)
                {
                    // Reported only when this song is a compilation and the kept song is not; the
                    // reverse case moves on to the next criterion.
                    if(isCompilation && !songToKeep.isCompilation())
                    {
                        return formatReasonMessage(
                                DeletionCriteria.COMPILATION_ALBUM,
                                "Compilation",
                                "Not Compilation"
                                );
                    }
                }
                else if(dc==DeletionCriteria.RELEASE_WITH_MOST_TRACKS)
                {
                    // Present beats absent: 12 against null gives 1, null against 12 gives -1, and
                    // two nulls give 0 and move on; the message then prints a missing total as
                    // "null".
                    int result=0;
                    if(trackTotal!=null && songToKeep.getTrackTotal()==null)
                    {
                        result=1;
                    }
                    else if(trackTotal==null && songToKeep.getTrackTotal()!=null)
                    {
                        result=-1;
                    }
                    else if(trackTotal!=null && songToKeep.getTrackTotal()!=null)
                    {
                        result=trackTotal.compareTo(songToKeep.getTrackTotal());
                    }
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.RELEASE_WITH_MOST_TRACKS,
                                String.valueOf(trackTotal),
                                String.valueOf(songToKeep.getTrackTotal())
                        );
                    }
                }
                else if(dc==DeletionCriteria.MOST_SONGS_IN_SAME_FOLDER)
                {
                    // Unboxes both counts, so it relies on mostSongsInSameFolder being set on both
                    // songs whenever this criterion is selected.
                    int result=mostSongsInSameFolder.compareTo(songToKeep.mostSongsInSameFolder);
                    if(result!=0)
                    {
                        return formatReasonMessage(
                                DeletionCriteria.MOST_SONGS_IN_SAME_FOLDER,
                                String.valueOf(mostSongsInSameFolder),
                                String.valueOf(songToKeep.mostSongsInSameFolder)
                        );
                    }
                }
                else
                {
                    // A criterion not handled by any branch above ends the loop at once with the
                    // no-difference message, so any criteria after it in the order are never
                    // checked.
                    return p(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_NO_DIFFERENCE.getMsg());
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from compareFilename, is logged, and the method then
            // falls through to return the empty paragraph.
            MainWindow.logger.log(Level.SEVERE, "AudioFileComparator problem:" + e.getMessage(), e);
        }
        //Couldn't decide as all the selected criteria have the same values, doesn't necessarily mean
        //that they actually are all the same if not all criteria was selected
        return p();
    }

    /**
     * Special handling for filenames
     *
     * @param filename1
     * @param filename2
     * @return
     * @throws IOException
     */
    private static int compareFilename(String filename1, String filename2) throws IOException
    {

        // Both names are lowercased with the UK locale before isCopy is called; the result is -1
        // when only the first is a copy and 1 when only the second is, else 0.
        boolean isFile1Copy = AudioQualityComparator.isCopy(filename1.toLowerCase(Locale.UK));
        boolean isFile2Copy = AudioQualityComparator.isCopy(filename2.toLowerCase(Locale.UK));
        int result = 0;
        if (isFile1Copy && !isFile2Copy)
        {
            result = -1;
        } else if (!isFile1Copy && isFile2Copy)
        {
            result = 1;
        }
        return result;
    }

    private Tag formatReasonMessage(DeletionCriteria dc, String songToDeleteValue, String songToKeepValue)
    {
        // Callers pass this song's value first and the kept song's value second, matching the
        // "Deleted Value" and "Kept Value" labels in that order.
        return p(
                b(dc.getLabel().getMsg()),
                text(","),
                b(" Deleted Value: "),
                i(songToDeleteValue),
                b("Kept Value: "),
                i(songToKeepValue)
        );
    }

    public Integer getMostSongsInSameFolder()
    {
        return mostSongsInSameFolder;
    }

    /**
     * Replaces the count used by the MOST_SONGS_IN_SAME_FOLDER criterion.
     */
    public void setMostSongsInSameFolder(Integer mostSongsInSameFolder)
    {
        this.mostSongsInSameFolder = mostSongsInSameFolder;
    }
}
