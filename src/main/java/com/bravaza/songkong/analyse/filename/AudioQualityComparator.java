package com.bravaza.songkong.analyse.filename;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.logging.Level;

/**
 *  Compares two SongFile objects by criteria specified by user to determine which is more likely to be better quality
 *  for the purposes of deletion
 *
 */
public class AudioQualityComparator implements Comparator<SongFile>
{
    public static final String LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String CREATION_TIME = "creationTime";

    /**
     * Compares its two audio files for order or quality
     * Performs comparision doesn't sort it just looks at two files and determines which is more likely to be better quality
     * so can be used for sorting which leaves best quality first or duplicate detection recording which is better and
     * worse.
     * <p/>
     *
     * @param song1 the first object to be compared.
     * @param song2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is worse, the
     *         equal to, or better quality than the second.
     */
    public int compare(SongFile song1, SongFile song2)
    {
        try
        {
            // Criteria are tried in the user's order. The first non-zero result decides, and later
            // criteria only break ties. A positive result means song1 is judged better.
            for(DeletionCriteria dc : PreferredDeletionCriteria.getInstanceOf().getOrderedSet())
            {
                if(dc==DeletionCriteria.BIT_DEPTH)
                {
                    int result = compareBitDepth(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.AUDIOFORMAT)
                {
                    int result = compareAudioFormat(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.BITRATE)
                {
                    int result = compareBitrate(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.TRACKLENGTH)
                {
                    int result = compareTrackLength(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.FILENAME)
                {
                    int result = compareFilename(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.FILE_CREATION_DATE)
                {
                    int result = compareEarliestCreatedDate(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.FILE_MODIFIED_DATE)
                {
                    int result = compareEarliestLastModifiedDate(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.COMPILATION_ALBUM)
                {
                    int result = compareIsCompilation(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.RELEASE_WITH_MOST_TRACKS)
                {
                    int result = compareMostTracksOnAlbum(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.MOST_SONGS_IN_SAME_FOLDER)
                {
                    int result = compareMostSongsInFolder(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.FILE_LATEST_CREATION_DATE)
                {
                    int result = compareLatestCreatedDate(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.FILE_LATEST_MODIFIED_DATE)
                {
                    int result = compareLatestLastModifiedDate(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_CREATION_DATE)
                {
                    int result = compareEarliestCreatedDateParent(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_LATEST_CREATION_DATE)
                {
                    int result = compareLatestCreatedDateParent(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_MODIFIED_DATE)
                {
                    int result = compareEarliestLastModifiedDateParent(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
                else if(dc==DeletionCriteria.PARENT_FILE_LATEST_MODIFIED_DATE)
                {
                    int result = compareLatestLastModifiedDateParent(song1, song2);
                    if(result!=0)
                    {
                        return result;
                    }
                }
            }

            return 0;
        }

        /**
         * Catch all exceptions so if anything goes wrong doesn't have adverse effects on sorting
         */
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "AudioFileComparator problem:" + e.getMessage(), e);
        }
        // Reached only after an exception. Any failure, such as a format absent from the quality
        // list, makes the pair compare as equal.
        return 0;

    }

    /**
     * The high definition file is better
     */
    public static int compareBitDepth(SongFile song1, SongFile song2)
    {
        Boolean isHd1 = HighDefinition.isHD(song1);
        Boolean isHd2 = HighDefinition.isHD(song2);
        // Boolean ordering puts true above false, so the high definition file gets the positive
        // result.
        int result = isHd1.compareTo(isHd2);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.BIT_DEPTH.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ isHd1+":"+song2.getRecNo()+":"+isHd2);
        }
        return result;
    }

    public static int compareBitrate(SongFile song1, SongFile song2)
    {
        // Everything after the last '.' is the suffix. With no '.', lastIndexOf gives -1 and the
        // whole filename is used.
        AudioFormat format1 = AudioFormat.getFormatForSuffix(song1.getFilename().substring(song1.getFilename().lastIndexOf('.') + 1));
        AudioFormat format2 = AudioFormat.getFormatForSuffix(song2.getFilename().substring(song2.getFilename().lastIndexOf('.') + 1));

        //Use audio bit rate, if it cannot be parsed treat as zero
        long bitrate1 = 0;
        try
        {
            // Long.parseLong throws NumberFormatException for null as well as for bad text, so a
            // missing bitrate also counts as 0.
            bitrate1 = Long.parseLong(song1.getAudioBitRate());
        }
        catch(NumberFormatException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }
        long bitrate2 = 0;
        try
        {
            bitrate2 = Long.parseLong(song2.getAudioBitRate());
        }
        catch(NumberFormatException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }

        //Files with higher bitrates are better, lossless files count as highest
        int result = 0;
        if(format1.isLossless())
        {
            // Every lossless file gets the same value, so two lossless files always tie here and
            // later criteria decide.
            bitrate1 = Integer.MAX_VALUE;
        }
        if(format2.isLossless())
        {
            bitrate2 = Integer.MAX_VALUE;
        }

        if (bitrate1 > bitrate2)
        {
            result = 1;
        }
        else if (bitrate1 < bitrate2)
        {
            result = -1;
        }
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.BITRATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ bitrate1+":"+song2.getRecNo()+":"+bitrate2);
        }
        return result;
    }

    /**
     * Compares the audio formats of the two files by user defined quality
     *
     * @param song1
     * @param song2
     * @return Negative if song1 is worse than song2 quality, 0 if both have same quality or positive if song2 is worse than song1
     */
    public static int compareAudioFormat(SongFile song1, SongFile song2) throws IOException
    {
        AudioFormat format1 = AudioFormat.getFormatForSuffix(song1.getFilename().substring(song1.getFilename().lastIndexOf('.') + 1));
        AudioFormat format2 = AudioFormat.getFormatForSuffix(song2.getFilename().substring(song2.getFilename().lastIndexOf('.') + 1));

        // Higher numbers come from earlier positions in the user's format list, so the preferred
        // format compares greater.
        Integer w1Quality = AudioFormatQuality.getInstanceOf().getQuality(format1);
        Integer w2Quality = AudioFormatQuality.getInstanceOf().getQuality(format2);
        int result = w1Quality.compareTo(w2Quality);
        if(result!=0)
        {

            MainWindow.logger.severe(DeletionCriteria.AUDIOFORMAT.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ format1+":"+song2.getRecNo()+":"+format2);
        }
        return result;
    }

    /**
     * The longer file is better
     */
    public static int compareTrackLength(SongFile song1, SongFile song2) throws IOException
    {
        int duration1;
        int duration2;
        int result = 0;
        try
        {
            // If either duration fails to parse, the result stays 0 even when the other parsed.
            // The two files are then treated as the same length.
            duration1 = Integer.parseInt(song1.getDuration());
            duration2 = Integer.parseInt(song2.getDuration());
            if (duration1 > duration2)
            {
                result = 1;
            }
            else if (duration1 < duration2)
            {
                result = -1;
            }
            if(result!=0)
            {
                MainWindow.logger.severe(DeletionCriteria.TRACKLENGTH.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ duration1+":"+song2.getRecNo()+":"+duration2);
            }
        }
        catch(NumberFormatException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }

        return result;
    }

    /**
     * The file that does not look like a copy is better
     */
    public static int compareFilename(SongFile song1, SongFile song2) throws IOException
    {
        // isCopy lowercases again itself, so this lowercasing does not change the outcome.
        boolean isFile1Copy = isCopy(song1.getFilename().toLowerCase(Locale.UK));
        boolean isFile2Copy = isCopy(song2.getFilename().toLowerCase(Locale.UK));
        int result = 0;
        if (isFile1Copy && !isFile2Copy)
        {
            result = -1;
        }
        else if (!isFile1Copy && isFile2Copy)
        {
            result = 1;
        }
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.FILENAME.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ isFile1Copy+":"+song2.getRecNo()+":"+isFile2Copy);
        }
        return result;
    }

    /**
     * Later dates are better, a missing date counts as better than a populated one
     *
     * @param song1Date
     * @param song2Date
     * @return
     */
    private static int getLaterDateBetterResult(String song1Date, String song2Date)
    {
        int result = 0;
        // A missing date is treated as later and so wins. This is the opposite of
        // getEarlierDateBetterResult, where a missing date loses.
        if (Strings.isNullOrEmpty(song1Date) && !Strings.isNullOrEmpty(song2Date))
        {
            result = 1;
        }
        else if (!Strings.isNullOrEmpty(song1Date) && Strings.isNullOrEmpty(song2Date))
        {
            result = -1;
        }
        else if (Strings.isNullOrEmpty(song1Date) && Strings.isNullOrEmpty(song2Date))
        {
            result = 0;
        }
        else
        {
            // Dates are compared as plain strings, so the order is chronological only if the
            // stored format sorts that way. The result may be any int, not just -1, 0 or 1.
            result = song1Date.compareTo(song2Date);
        }
        return result;
    }

    /**
     * Earlier dates are better, non null dates are better than missing ones
     *
     * @param song1Date
     * @param song2Date
     * @return
     */
    private static int getEarlierDateBetterResult(String song1Date, String song2Date)
    {
        int result = 0;
        // Only song1 has a date, so song1 is better. A missing date always loses here.
        if (Strings.isNullOrEmpty(song2Date) && !Strings.isNullOrEmpty(song1Date))
        {
            result = 1;
        }
        else if (!Strings.isNullOrEmpty(song2Date) && Strings.isNullOrEmpty(song1Date))
        {
            result = -1;
        }
        else if (Strings.isNullOrEmpty(song2Date) && Strings.isNullOrEmpty(song1Date))
        {
            result = 0;
        }
        else
        {
            // The arguments are reversed so that an earlier song1 date gives a positive result.
            result = song2Date.compareTo(song1Date);
        }
        return result;
    }

    /**
     * File with earlier created date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareEarliestCreatedDate(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getCreationTime();
        String song2Date = song2.getCreationTime();
        int result = getEarlierDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.FILE_CREATION_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with earlier modified date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareEarliestLastModifiedDate(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getLastModifiedTime();
        String song2Date = song2.getLastModifiedTime();
        int result = getEarlierDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.FILE_MODIFIED_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with later created date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareLatestCreatedDate(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getCreationTime();
        String song2Date = song2.getCreationTime();
        int result = getLaterDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.FILE_LATEST_CREATION_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with later modified date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareLatestLastModifiedDate(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getLastModifiedTime();
        String song2Date = song2.getLastModifiedTime();
        int result = getLaterDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.FILE_LATEST_MODIFIED_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with earlier parent created date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareEarliestCreatedDateParent(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getParentCreationTime();
        String song2Date = song2.getParentCreationTime();
        int result = getEarlierDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.PARENT_FILE_CREATION_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with latest parent created date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareLatestCreatedDateParent(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getParentCreationTime();
        String song2Date = song2.getParentCreationTime();
        int result = getLaterDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.PARENT_FILE_LATEST_CREATION_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with earliest parent modified date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareEarliestLastModifiedDateParent(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getParentLastModifiedTime();
        String song2Date = song2.getParentLastModifiedTime();
        int result = getEarlierDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.PARENT_FILE_MODIFIED_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * File with later parent modified date is better
     *
     * @param song1
     * @param song2
     * @return
     */
    public static int compareLatestLastModifiedDateParent(SongFile song1, SongFile song2)
    {
        String song1Date = song1.getParentLastModifiedTime();
        String song2Date = song2.getParentLastModifiedTime();
        int result = getLaterDateBetterResult(song1Date, song2Date);
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.PARENT_FILE_LATEST_MODIFIED_DATE.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1Date+":"+song2.getRecNo()+":"+song2Date);
        }
        return result;
    }

    /**
     * Uses album is compilation field, a file not marked as compilation is better
     * @param song1
     * @param song2
     * @return
     * @throws IOException
     */
    public static int compareIsCompilation(SongFile song1, SongFile song2) throws IOException
    {
        String song1IsCompilation = song1.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION);
        String song2IsCompilation = song2.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION);
        int result = 0;

        if (song1IsCompilation.equals(song2IsCompilation))
        {
            result = 0;
        }
        else
        {
            //Values differ, the one not marked as compilation is better
            if(song2IsCompilation.equals("1"))
            {
                result = 1;
            }
            else
            {
                result = -1;
            }
        }
        if(result!=0)
        {
            MainWindow.logger.severe(DeletionCriteria.COMPILATION_ALBUM.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ song1IsCompilation+":"+song2.getRecNo()+":"+song2IsCompilation);
        }
        return result;
    }

    /**
     * File with most tracks on album is better quality
     *
     * @param song1
     * @param song2
     * @return
     * @throws IOException
     */
    public static int compareMostTracksOnAlbum(SongFile song1, SongFile song2) throws IOException
    {

        Integer trackTotal1 = song1.getFieldValueAsInt(SongFieldKey.TRACK_TOTAL);
        Integer trackTotal2 = song2.getFieldValueAsInt(SongFieldKey.TRACK_TOTAL);
        int result = 0;

        //Set trumps non-set, otherwise the larger value is better
        if (trackTotal1!=null && trackTotal2 == null)
        {
            result = 1;
        }
        else if (trackTotal1==null && trackTotal2 != null)
        {
            result = -1;
        }
        else if (trackTotal1!=null  && trackTotal2 != null)
        {
            result = trackTotal1.compareTo(trackTotal2);
        }
        if(result!=0)
        {
            MainWindow .logger.severe(DeletionCriteria.RELEASE_WITH_MOST_TRACKS.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ trackTotal1+":"+song2.getRecNo()+":"+trackTotal2);
        }
        return result;
    }

    /**
     * Looks more like a copy than the original
     *
     * @param origFilename
     * @return
     */
    public static boolean isCopy(String origFilename)
    {
        try
        {
            String filename = origFilename.toLowerCase(Locale.UK);

            // The check covers the whole path, so a folder name containing "copy" also marks the
            // file as a copy.
            if (filename.contains("copy"))
            {
                return true;
            }

            //Does it match '(0)' , '(1)','(2)' etc
            boolean result = filename.matches(".*\\([0-9]+\\)+\\..*");
            if (result == true)
            {
                return result;
            }

            // A bare filename has no parent, so only the two name checks above apply.
            Path parent = Path.of(origFilename).getParent();
            if (parent == null)
            {
                return false;
            }

            //Case where the parent folder ends with (number)
            result = parent.getFileName().toString().matches(".*\\([0-9]+\\)");
            if (result == false)
            {
                return false;
            }
            return result;
        }

        /**
         * If any problems here just return false cos at least then song will be used compared to
         * like others,then at least won't be auto deleted until seen.
         */
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Compare number of audio files in the same folder
     */
    public static int compareMostSongsInFolder(SongFile song1, SongFile song2) throws IOException
    {
        int result = 0;
        try
        {
            Integer noOfSongsInFolder1 = song1.getNoOfSongsInFolder();
            Integer noOfSongsInFolder2 = song2.getNoOfSongsInFolder();
            // Catches only NumberFormatException. Any other failure, including a null count, is
            // caught by compare() and gives 0.
            result = noOfSongsInFolder1.compareTo(noOfSongsInFolder2);

            if(result!=0)
            {
                MainWindow.logger.severe(DeletionCriteria.MOST_SONGS_IN_SAME_FOLDER.getLabel().getMsg() + ":" + result + ":"+ song1.getRecNo()+ ":"+ noOfSongsInFolder1+":"+song2.getRecNo()+":"+noOfSongsInFolder2);
            }
        }
        catch(NumberFormatException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }

        return result;
    }

}
