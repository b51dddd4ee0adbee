package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayTable;
import com.bravaza.songkong.fileloader.IgnoredFilenames;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the filename of a file and breaks it down into Artist,Album, Title,Discno,Trackno
 * <p/>
 * The filename is broken into the folder path and filename and information extracted from these. It may not be possible to parse
 * all elements, but where it is possible any elements found are used to fill out rest of table (if more than one element of
 * the column header is found it will not work)
 * <p/>
 * Although this is basically a 2D array of values the Table approach is used to make the code more readable
 */
public class ParseMetadataFromFilename
{
    /**
     * COL_VALUE holds the folder or part text. The other columns hold "true", "false" or null when
     * never checked. COL_ANY becomes "true" once a cell equals a known value or is given to a
     * field, and only cells whose COL_ANY is "false" are candidates for new values.
     */
    private static final String COL_VALUE   = "ColValue";
    private static final String COL_ARTIST  = "ColArtist";
    private static final String COL_ALBUM   = "ColAlbum";
    private static final String COL_TITLE   = "ColTitle";
    private static final String COL_DISCNO  = "ColDiscNo";
    private static final String COL_TRACKNO = "ColTrackNo";
    private static final String COL_ANY     = "ColAny";

    /**
     * Inclusive bound: 10 can be a disc number, 11 cannot.
     */
    private static int MAX_VALUE_TO_BE_DISCNO = 10;

    /**
     * Inclusive bound: 100 can be a track number, 101 cannot.
     */
    private static int MAX_VALUE_TO_BE_TRACKNO = 100;


    /**
     * Will parse the filename to find title, currently does not try and parse the folder
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    public static String parseForSongTitle(Song song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        return fm.getTitle();
    }

    /**
     * Will parse the filename to find album, considers folder path if requested
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    public static String parseForRelease(Song song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        return fm.getAlbum();
    }

    /**
     * Will parse the filename to find album, considers folder path if requested
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    public static String parseForRelease(SongFile song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        return fm.getAlbum();
    }

    /**
     * Parse filename to find artist
     * <p/>
     * Only the filename is parsed, not the directory path, the first part before a '-' is taken as the artist.
     *
     * @param filename
     * @return the artist, or null if the filename has fewer than two parts
     */
    public static String parseForArtistOld(String filename)
    {
        Path path = Paths.get(filename);
        // getFileName is the last name element, and getName(0) of that one-element path is the
        // same text. The name must contain a '.'; otherwise lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException.
        String file = path.getFileName().getName(0).toString();

        //Remove Extension
        file = file.substring(0, file.lastIndexOf('.'));

        // String.split takes a regex, here a literal hyphen, and drops trailing empty strings, so
        // "Blur-" gives one part and null. "Blur   - Leisure - 07 - There's No Other Way" gives
        // "Blur".
        String[] parts = file.split("-");

        if (parts.length >= 2)
        {
            return parts[0].trim();
        }
        else
        {
            //Not enough parts to parse
            return null;
        }
    }

    public static String parseForArtist(SongFile song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        return fm.getArtist();
    }

    /**
     * Parse filename to find artist, considers folder path if requested
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    public static String parseForArtist(Song song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        return fm.getArtist();
    }

    public static void parseSongArtistAlbumTitleDiscNoTrackNo(Song song, boolean isConsiderFolderPath)
    {
        FilenameToMetadataMapping fm = parseToGetSongArtistAlbumTitle(song, isConsiderFolderPath);
        fm.updateSongFromFileMapping(song);
    }


    /**
     * Checks the value matches an already known metadata value modifying the arraytable if it does match
     *
     * @param matrix Array table we are using to perform markup
     * @param i      row on table
     * @param next   the part of the path or filename being checked
     * @param column column heading to check if it matches this
     * @param value  the value of what we are looking for
     * @return true if value matches an already foundmetadata value (and it no longer unknown)
     */
    private static boolean valueAlreadyFoundInMetadata(ArrayTable matrix, int i, String next, String column, String value)
    {
        // Null or empty metadata never matches. The column is written either way, so after this
        // call the cell is "true" or "false", never null.
        if (!Strings.isNullOrEmpty(value) && next.equalsIgnoreCase(value))
        {
            matrix.put(i, column, Boolean.TRUE.toString());
            return true;
        }
        matrix.put(i, column, Boolean.FALSE.toString());
        return false;
    }

    /**
     * Using a table to parse the various elements
     * <p/>
     * We build a 2D table to parse the file and folder, and we check each is known of unknown
     * Then have algoithms that for particular known content set the columns headings so adjacent cells can each be
     * given attributes based on known data
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    private static FilenameToMetadataMapping parseToGetSongArtistAlbumTitle(SongFile song, boolean isConsiderFolderPath)
    {

        // Known tag values seed the mapping so that matching folders and parts are recognised.
        // Every later step fills only fields that are still empty, so values the song already has
        // come back unchanged.
        FilenameToMetadataMapping fm = new FilenameToMetadataMapping();
        fm.setArtist(song.getArtist());
        fm.setAlbum(song.getAlbum());
        fm.setTitle(song.getTitle());
        fm.setDiscno(song.getDiscNo());
        fm.setTrackno(song.getTrack());

        Path path = Paths.get(song.getFilename());
        return parse(fm, path, isConsiderFolderPath);
    }

    /**
     * Using a table to parse the various elements
     * <p/>
     * We build a 2D table to parse the file and folder, and we check each is known of unknown
     * Then have algoithms that for particular known content set the columns headings so adjacent cells can each be
     * given attributes based on known data
     *
     * @param song
     * @param isConsiderFolderPath
     * @return
     */
    private static FilenameToMetadataMapping parseToGetSongArtistAlbumTitle(Song song, boolean isConsiderFolderPath)
    {

        FilenameToMetadataMapping fm = new FilenameToMetadataMapping();
        fm.setArtist(song.getArtist());
        fm.setAlbum(song.getAlbum());
        fm.setTitle(song.getTitle());
        fm.setDiscno(song.getDiscNo());
        fm.setTrackno(song.getTrack());

        Path path = Paths.get(song.getFilename());
        return parse(fm, path, isConsiderFolderPath);
    }

    /**
     * Using a table to parse the various elements
     *
     * @param fm
     * @param path
     * @param isConsiderFolderPath
     * @return
     */
    private static FilenameToMetadataMapping parse(FilenameToMetadataMapping fm,
                                                   Path path,
                                                   boolean isConsiderFolderPath)
    {

        // A path made only of a root has no name elements; the mapping is returned holding just
        // the values taken from the song.
        if (path.getNameCount() == 0)
        {
            return fm;
        }

        String artist = fm.getArtist();
        String album = fm.getAlbum();
        String title = fm.getTitle();
        String trackno = fm.getTrackno();
        String discno = fm.getDiscno();

        //Build the directory table for this file
        List<String> pathColHeadings = new ArrayList<>();
        pathColHeadings.add(COL_VALUE);
        pathColHeadings.add(COL_ARTIST);
        pathColHeadings.add(COL_ALBUM);
        pathColHeadings.add(COL_TITLE);
        pathColHeadings.add(COL_DISCNO);
        pathColHeadings.add(COL_TRACKNO);
        pathColHeadings.add(COL_ANY);

        List<Integer> pathRowHeadings = new ArrayList<>();
        for (int i = 0; i < path.getNameCount(); i++)
        {
            pathRowHeadings.add(i);
        }

        ArrayTable dirPathTable = ArrayTable.create(pathRowHeadings, pathColHeadings);

        int i;
        // The loop stops before the last name element, so the row for the file name itself keeps
        // null in every column, COL_VALUE and COL_ANY included. isAlbumRow and isDiscNoRow test
        // COL_ANY for null and return false on that row, but isArtistRow and isTitleRow call
        // equals on it and would throw a NullPointerException, so they must only be given folder
        // rows or filename-part rows.
        for (i = 0; i < (path.getNameCount() - 1); i++)
        {
            Path next = path.getName(i);
            dirPathTable.put(i, COL_VALUE, next.toString());
            // The || chain short-circuits, so only the columns up to and including the first match
            // are written and the rest stay null. The order sets priority: a folder equal to both
            // the artist and the album is recorded as artist only.
            if (valueAlreadyFoundInMetadata(dirPathTable, i, next.getName(0).toString(), COL_ARTIST, artist) ||
                    valueAlreadyFoundInMetadata(dirPathTable, i, next.getName(0).toString(), COL_ALBUM, album) ||
                    valueAlreadyFoundInMetadata(dirPathTable, i, next.getName(0).toString(), COL_TITLE, title) ||
                    valueAlreadyFoundInMetadata(dirPathTable, i, next.getName(0).toString(), COL_TRACKNO, trackno) ||
                    valueAlreadyFoundInMetadata(dirPathTable, i, next.getName(0).toString(), COL_DISCNO, discno))
            {
                dirPathTable.put(i, COL_ANY, Boolean.TRUE.toString());
            }
            else
            {
                dirPathTable.put(i, COL_ANY, Boolean.FALSE.toString());
            }
        }

        //Build the file table for this file
        String file = path.getFileName().getName(0).toString();

        //Remove Extension
        file = file.substring(0, file.lastIndexOf('.'));

        //Split the filename into parts
        Splitter splitter = Splitter.on('-').trimResults();
        // The extension has been cut at the last '.'; a name without a '.' makes substring throw
        // before this point. Splitter keeps empty pieces and trims each one, e.g. "Blur   -
        // Leisure - 07 - There's No Other Way" gives Blur, Leisure, 07, There's No Other Way. A
        // hyphen inside the title splits it as well.
        List<String> parts = splitter.splitToList(file);

        // The underscore is tried only when there is no hyphen at all. "Blur_Leisure_07_ There's
        // No Other Way" gives four parts, but a name containing both separators is split on
        // hyphens alone.
        if (parts.size() == 1)
        {
            splitter = Splitter.on('_').trimResults();
            parts = splitter.splitToList(file);
        }

        List<String> fileColHeadings = new ArrayList<>();
        fileColHeadings.add(COL_VALUE);
        fileColHeadings.add(COL_ARTIST);
        fileColHeadings.add(COL_ALBUM);
        fileColHeadings.add(COL_TITLE);
        fileColHeadings.add(COL_DISCNO);
        fileColHeadings.add(COL_TRACKNO);
        fileColHeadings.add(COL_ANY);

        List<Integer> fileRowHeadings = new ArrayList<>();
        for (i = 0; i < parts.size(); i++)
        {
            fileRowHeadings.add(i);
        }

        ArrayTable fileNameTable = ArrayTable.create(fileRowHeadings, fileColHeadings);
        i = 0;
        for (String next : parts)
        {
            fileNameTable.put(i, COL_VALUE, next.toString());
            // Same short-circuit as for folders. Matching is text equality ignoring case, so
            // artist "blur" marks part "Blur", but a stored track "7" does not mark part "07".
            if (valueAlreadyFoundInMetadata(fileNameTable, i, next, COL_ARTIST, artist) ||
                    valueAlreadyFoundInMetadata(fileNameTable, i, next, COL_ALBUM, album) ||
                    valueAlreadyFoundInMetadata(fileNameTable, i, next, COL_TITLE, title) ||
                    valueAlreadyFoundInMetadata(fileNameTable, i, next, COL_TRACKNO, trackno) ||
                    valueAlreadyFoundInMetadata(fileNameTable, i, next, COL_DISCNO, discno))
            {
                fileNameTable.put(i, COL_ANY, Boolean.TRUE.toString());
            }
            else
            {
                fileNameTable.put(i, COL_ANY, Boolean.FALSE.toString());
            }
            i++;
        }

        //Check last row of path if only contains numbers then very likely to be discno
        if (Strings.isNullOrEmpty(fm.getDiscno()))
        {
            int rowNo = pathRowHeadings.size() - 2;
            Map<String, String> row = dirPathTable.row(rowNo);
            isDiscNoRow(fm, row, dirPathTable, fileNameTable, rowNo);
        }

        //Check file has at least two parts which are numbers than first is probably discno and seconds is trackno
        //If only one number could be anything but likely trackno
        Map<Integer, Integer> filenamePartsThatAreNumbers = new LinkedHashMap<>();
        // Only parts not matched to known metadata are candidates. Parts that do not parse as an
        // int, including numbers too large for an int, are skipped. The LinkedHashMap keeps
        // filename order, so the first entry is the leftmost number. Leading zeros are lost: "07"
        // is kept as 7 and written back as "7".
        Map<Integer, String> filenameParts = fileNameTable.column(COL_VALUE);
        for (Integer index : filenameParts.keySet())
        {
            Map<String, String> row = fileNameTable.row(index);
            //Only interested in unknown values
            if (row.get(COL_ANY).equals(Boolean.FALSE.toString()))
            {
                try
                {
                    int asNumber = Integer.parseInt(row.get(COL_VALUE));
                    filenamePartsThatAreNumbers.put(index, asNumber);
                }
                catch (NumberFormatException nfe)
                {
                    ;
                }
            }
        }

        // A single number is taken as the track if it is at most MAX_VALUE_TO_BE_TRACKNO, e.g.
        // "07" gives "7" but "107" is ignored.
        if (filenamePartsThatAreNumbers.size() == 1)
        {
            if (Strings.isNullOrEmpty(fm.getTrackno()))
            {
                Iterator<Integer> iterator = filenamePartsThatAreNumbers.keySet().iterator();
                int index = iterator.next();
                int trackNo = filenamePartsThatAreNumbers.get(index);
                if (trackNo <= MAX_VALUE_TO_BE_TRACKNO)
                {
                    fm.setTrackno(String.valueOf(trackNo));
                    updateTable(fileNameTable, index, COL_TRACKNO);
                }
            }
        }
        else if (filenamePartsThatAreNumbers.size() >= 2)
        {
            Iterator<Integer> iterator = filenamePartsThatAreNumbers.keySet().iterator();
            int index = iterator.next();
            if (Strings.isNullOrEmpty(fm.getDiscno()))
            {
                int discNo = filenamePartsThatAreNumbers.get(index);
                if (discNo <= MAX_VALUE_TO_BE_DISCNO)
                {
                    fm.setDiscno(String.valueOf(discNo));
                    updateTable(fileNameTable, index, COL_DISCNO);
                }
            }

            if (Strings.isNullOrEmpty(fm.getTrackno()))
            {
                index = iterator.next();
                int trackNo = filenamePartsThatAreNumbers.get(index);
                if (trackNo <= MAX_VALUE_TO_BE_TRACKNO)
                {
                    fm.setTrackno(String.valueOf(trackNo));
                    updateTable(fileNameTable, index, COL_TRACKNO);
                }
            }
        }

        //Check last entry in filename for title, or second to last
        if (Strings.isNullOrEmpty(fm.getTitle()))
        {
            // If the last part was already marked, for instance as the track number above, its
            // COL_ANY is true and neither it nor the second-to-last part is tried. The
            // second-to-last part is used only when the last one is still unknown but numeric,
            // e.g. "Title - 250" gives "Title".
            Integer rowKey = fileRowHeadings.get(fileRowHeadings.size() - 1);
            Map<String, String> row = fileNameTable.row(rowKey);
            if (row.get(COL_ANY).equals(Boolean.FALSE.toString()))
            {
                if (!isTitleRow(fm, row, fileNameTable, dirPathTable, rowKey) && fileRowHeadings.size() > 1)
                {
                    rowKey = fileRowHeadings.get(fileRowHeadings.size() - 2);
                    row = fileNameTable.row(rowKey);
                    isTitleRow(fm, row, fileNameTable, dirPathTable, rowKey);
                }
            }
        }

        //Check each folder to note if matches album
        if (isConsiderFolderPath)
        {
            if (Strings.isNullOrEmpty(fm.getArtist()) && !Strings.isNullOrEmpty(fm.getAlbum()))
            {
                Map<Integer, String> columnValues = dirPathTable.column(COL_VALUE);
                // Every folder equal to the album, ignoring case, makes the folder above it an
                // artist candidate. isArtistRow does not check for an existing artist, so when
                // several folders match, the last one wins. The null check covers the empty file
                // name row.
                for (Integer rowNo : columnValues.keySet())
                {
                    if (rowNo != null && columnValues.get(rowNo) != null &&
                            columnValues.get(rowNo).equalsIgnoreCase(fm.getAlbum()))
                    {
                        // Requiring rowNo > 1 means the first name element is never taken as the
                        // artist.
                        if (rowNo > 1)
                        {
                            Map<String, String> row = dirPathTable.row(rowNo - 1);
                            isArtistRow(fm, row, dirPathTable, fileNameTable, (rowNo - 1));
                        }
                    }
                }
            }


            //Check last folder for album, otherwise second to last, then the folder above for artist
            if (Strings.isNullOrEmpty(fm.getAlbum()))
            {
                // The last row is the file name row, which holds no values, so isAlbumRow returns
                // false on it and the folder holding the file (size - 2) is the first one
                // examined. If that folder becomes the album, the folder above it (size - 3) is
                // tried for the artist.
                Integer rowKey = pathRowHeadings.get(pathRowHeadings.size() - 1);
                Map<String, String> row = dirPathTable.row(rowKey);
                {
                    //Last folder didnt contain album
                    if (!isAlbumRow(fm, row, dirPathTable, fileNameTable, rowKey) && pathRowHeadings.size() > 2)
                    {
                        //If Album found check parent directory for artist
                        rowKey = pathRowHeadings.get(pathRowHeadings.size() - 2);
                        row = dirPathTable.row(rowKey);
                        if (isAlbumRow(fm, row, dirPathTable, fileNameTable, rowKey) && pathRowHeadings.size() > 3)
                        {
                            rowKey = pathRowHeadings.get(pathRowHeadings.size() - 3);
                            row = dirPathTable.row(rowKey);
                            if (Strings.isNullOrEmpty(fm.getArtist()))
                            {
                                isArtistRow(fm, row, dirPathTable, fileNameTable, rowKey);
                            }
                        }
                    }
                    //Album found Check parent folder for artist
                    else if (pathRowHeadings.size() > 2)
                    {
                        rowKey = pathRowHeadings.get(pathRowHeadings.size() - 2);
                        row = dirPathTable.row(rowKey);
                        if (Strings.isNullOrEmpty(fm.getArtist()))
                        {
                            isArtistRow(fm, row, dirPathTable, fileNameTable, rowKey);
                        }
                    }
                }
            }
        }

        //Check first entry in filename for artist
        if (Strings.isNullOrEmpty(fm.getArtist()))
        {
            // Row keys are 0..n-1, so get(get(0)) is row 0, the first filename part; the splitter
            // always yields at least one part, so this row exists.
            Integer rowKey = fileRowHeadings.get(fileRowHeadings.get(0));
            Map<String, String> firstRow = fileNameTable.row(rowKey);
            isArtistRow(fm, firstRow, fileNameTable, dirPathTable, rowKey);
        }

        //Check second entry in filename for album
        if (Strings.isNullOrEmpty(fm.getAlbum()) && fileRowHeadings.size() > 2)
        {
            // get(get(1)) is row 1, the second filename part.
            Integer rowKey = fileRowHeadings.get(fileRowHeadings.get(1));
            Map<String, String> row = fileNameTable.row(rowKey);
            if (!isAlbumRow(fm, row, fileNameTable, dirPathTable, rowKey))
            {
                rowKey = fileRowHeadings.get(fileRowHeadings.get(0));
                row = fileNameTable.row(rowKey);
                isAlbumRow(fm, row, fileNameTable, dirPathTable, rowKey);
            }
        }
        return fm;
    }

    /**
     * Does the row require to be an album
     *
     * @param song
     * @param row           knowledge of this cell
     * @param dirPathTable  table the row belongs to
     * @param fileNameTable other table, any matching value is also marked
     * @param rowKey        row that is being checked
     */
    private static boolean isAlbumRow(FilenameToMetadataMapping song, Map<String, String> row, ArrayTable dirPathTable, ArrayTable fileNameTable, Integer rowKey)
    {
        // Unlike isArtistRow and isTitleRow, this tolerates a null COL_ANY, so it can be given the
        // empty file name row of the folder table.
        if (row.get(COL_ANY) != null && row.get(COL_ANY).equals(Boolean.FALSE.toString()))
        {
            String colValue = row.get(COL_VALUE);
            if (!Strings.isNullOrEmpty(colValue) && !IgnoredFilenames.isMatch(colValue))
            {
                // A value is accepted only when it does not parse as an int, so a folder "02" is
                // never an album while "CD1" can be. Names matched by IgnoredFilenames are never
                // accepted.
                try
                {
                    Integer.parseInt(colValue);
                }
                catch (NumberFormatException nfe)
                {
                    song.setAlbum(colValue);
                    updateBothTables(dirPathTable, fileNameTable, rowKey, COL_ALBUM, colValue);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does the row require to be a discno this will only care about numbers which are no greater than
     * MAX_VALUE_TO_BE_DISCNO as thats the only way an outsider could tell the difference betweem being discno and trackno
     *
     * @param song
     * @param row
     * @param dirPathTable
     * @param fileNameTable
     * @param rowKey
     * @return
     */
    private static boolean isDiscNoRow(FilenameToMetadataMapping song, Map<String, String> row, ArrayTable dirPathTable, ArrayTable fileNameTable, Integer rowKey)
    {
        //Might be the case there is nothing in rows
        if (row.size() > 0)
        {
            if (row.get(COL_ANY) != null && row.get(COL_ANY).equals(Boolean.FALSE.toString()))
            {
                String colValue = row.get(COL_VALUE);
                if (!Strings.isNullOrEmpty(colValue))
                {
                    try
                    {
                        // Only values up to MAX_VALUE_TO_BE_DISCNO are accepted. The raw text is
                        // stored, so folder "02" gives disc "02", not "2" as the filename numbers
                        // do. Only this table is marked; the file table is left alone.
                        int val = Integer.parseInt(colValue);

                        //If not discno range
                        if (val > MAX_VALUE_TO_BE_DISCNO)
                        {
                            return false;
                        }

                        song.setDiscno(colValue);
                        updateTable(dirPathTable, rowKey, COL_DISCNO);
                        return true;
                    }
                    catch (NumberFormatException nfe)
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Update the cell to Title in the column name provided
     *
     * @param row
     * @param matchTable
     * @param rowKey
     * @return
     */
    private static boolean isTitleRow(FilenameToMetadataMapping song, Map<String, String> row, ArrayTable matchTable, ArrayTable otherTable, Integer rowKey)
    {
        if (row.get(COL_ANY).equals(Boolean.FALSE.toString()))
        {
            String colValue = row.get(COL_VALUE);
            if (!Strings.isNullOrEmpty(colValue))
            {
                // Same rule as for album and artist: only text that does not parse as an int
                // becomes the title. There is no IgnoredFilenames check here.
                try
                {
                    Integer.parseInt(colValue);
                }
                catch (NumberFormatException nfe)
                {
                    song.setTitle(colValue);
                    updateBothTables(matchTable, otherTable, rowKey, COL_TITLE, colValue);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Update the cell to Artist in the column name provided
     *
     * @param row
     * @param matchTable
     * @param rowKey
     * @return
     */
    private static boolean isArtistRow(FilenameToMetadataMapping song, Map<String, String> row, ArrayTable matchTable, ArrayTable otherTable, Integer rowKey)
    {
        if (row.get(COL_ANY).equals(Boolean.FALSE.toString()))
        {
            String colValue = row.get(COL_VALUE);
            if (!Strings.isNullOrEmpty(colValue) && !IgnoredFilenames.isMatch(colValue))
            {
                // Only text that does not parse as an int and is not matched by IgnoredFilenames
                // becomes the artist. Any existing artist is overwritten.
                try
                {
                    Integer.parseInt(colValue);
                }
                catch (NumberFormatException nfe)
                {
                    song.setArtist(colValue);
                    updateBothTables(matchTable, otherTable, rowKey, COL_ARTIST, colValue);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param matchTable can write to this
     * @param rowKey     row that has matched
     * @param colName    column in that row that has matched
     */
    private static void updateTable(ArrayTable matchTable, Integer rowKey, String colName)
    {
        // Marks only the given table. It is used for numbers, which are not looked for in the
        // other table.
        matchTable.put(rowKey, COL_ANY, Boolean.TRUE.toString());
        matchTable.put(rowKey, colName, Boolean.TRUE.toString());
    }

    /**
     * Once a value is found then update its occurence on both tables by adjusting the column names
     *
     * @param matchTable table containing the matched row
     * @param otherTable other table, any cell with the same value is also marked
     * @param rowKey     row that has been matched
     * @param colName    column that has been matched
     * @param colValue   the value stored in the tablecell that has matched. We will assume any other match in the table is the same
     */
    private static void updateBothTables(ArrayTable matchTable, ArrayTable otherTable, Integer rowKey, String colName, String colValue)
    {
        // Marks the matched row, then every row of the other table with the same value ignoring
        // case, so folder "Leisure" and filename part "Leisure" both stop being candidates. Other
        // rows of the matching table with the same value are not marked.
        matchTable.put(rowKey, COL_ANY, Boolean.TRUE.toString());
        matchTable.put(rowKey, colName, Boolean.TRUE.toString());

        Map<Integer, String> columnValues = otherTable.column(COL_VALUE);
        for (Integer rowNo : columnValues.keySet())
        {
            if (columnValues.get(rowNo) != null && columnValues.get(rowNo).equalsIgnoreCase(colValue))
            {
                otherTable.put(rowNo, COL_ANY, Boolean.TRUE.toString());
                otherTable.put(rowNo, colName, Boolean.TRUE.toString());
            }
        }
    }

    /**
     * Used to store mapping between files/directories and Metadata values such as artist/title/album
     */
    public static class FilenameToMetadataMapping
    {
        private String artist;
        private String album;
        private String title;
        private String discno;
        private String trackno;

        public String getArtist()
        {
            return artist;
        }

        public void setArtist(String artist)
        {
            this.artist = artist;
        }

        public String getAlbum()
        {
            return album;
        }

        public void setAlbum(String album)
        {
            this.album = album;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        /**
         * A derived value is written only where the song's field is null or empty, so a value the
         * song already has is never replaced. Each change is logged at config level with the
         * song's record number.
         */
        public void updateSongFromFileMapping(Song song)
        {
            if (Strings.isNullOrEmpty(song.getArtist()) && !Strings.isNullOrEmpty(artist))
            {
                MainWindow.logger.config(song.getRecNo() + ":Derived Artist From Filename:" + artist);
                song.setArtist(artist);
            }
            if (Strings.isNullOrEmpty(song.getAlbum()) && !Strings.isNullOrEmpty(album))
            {
                MainWindow.logger.config(song.getRecNo() + ":Derived Album From Filename:" + album);
                song.setAlbum(album);
            }
            if (Strings.isNullOrEmpty(song.getTitle()) && !Strings.isNullOrEmpty(title))
            {
                MainWindow.logger.config(song.getRecNo() + ":Derived Title From Filename:" + title);
                song.setTitle(title);
            }
            if (Strings.isNullOrEmpty(song.getTrack()) && !Strings.isNullOrEmpty(trackno))
            {
                MainWindow.logger.config(song.getRecNo() + ":Derived Track From Filename:" + trackno);
                song.setTrack(trackno);
            }
            if (Strings.isNullOrEmpty(song.getDiscNo()) && !Strings.isNullOrEmpty(discno))
            {
                MainWindow.logger.config(song.getRecNo() + ":Derived Discno From Filename:" + discno);
                song.setDiscNo(discno);
            }
        }

        public String getDiscno()
        {
            return discno;
        }

        public void setDiscno(String discno)
        {
            this.discno = discno;
        }

        public String getTrackno()
        {
            return trackno;
        }

        public void setTrackno(String trackno)
        {
            this.trackno = trackno;
        }
    }

    /**
     * These paths use backslashes, which the default file system treats as folder separators on
     * Windows; elsewhere each whole string is a single name element.
     */
    public static void main(String[] args)
    {
        boolean isConsiderFolderPath = true;

        Song song = new Song();
        song.setFilename("C:\\MusicMatched\\LonPath\\LongerPath\\Blur\\Leisure\\02\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        song.setArtist("blur");
        song.setAlbum("Leisure");
        parseSongArtistAlbumTitleDiscNoTrackNo(song, isConsiderFolderPath);
        System.out.println("artist:" + song.getArtist() + ":album:" + song.getAlbum() + ":title:" + song.getTitle() +
                "discno:" + song.getDiscNo() + ":trackno:" + song.getTrack());

        Song song1 = new Song();
        song1.setFilename("C:\\MusicMatched\\Blur\\Leisure\\07\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        song1.setArtist("blur");
        song1.setAlbum("Leisure");
        parseSongArtistAlbumTitleDiscNoTrackNo(song1, isConsiderFolderPath);
        System.out.println("artist:" + song1.getArtist() + ":album:" + song1.getAlbum() + ":title:" + song1.getTitle() +
                "discno:" + song1.getDiscNo() + ":trackno:" + song1.getTrack());


        Song song2 = new Song();
        song2.setFilename("C:\\MusicMatched\\Blur\\Leisure\\10\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song2, isConsiderFolderPath);
        System.out.println("artist:" + song2.getArtist() + ":album:" + song2.getAlbum() + ":title:" + song2.getTitle() +
                "discno:" + song2.getDiscNo() + ":trackno:" + song2.getTrack());


        //Large number so not discno
        Song song3 = new Song();
        song3.setFilename("C:\\MusicMatched\\Blur\\Leisure\\11\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song3, isConsiderFolderPath);
        System.out.println("artist:" + song3.getArtist() + ":album:" + song3.getAlbum() + ":title:" + song3.getTitle() +
                "discno:" + song3.getDiscNo() + ":trackno:" + song3.getTrack());

        //Large number so not track
        Song song4 = new Song();
        song4.setFilename("C:\\MusicMatched\\Blur\\Leisure\\11\\Blur   - Leisure - 107 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song4, isConsiderFolderPath);
        System.out.println("artist:" + song4.getArtist() + ":album:" + song4.getAlbum() + ":title:" + song4.getTitle() +
                "discno:" + song4.getDiscNo() + ":trackno:" + song4.getTrack());

        Song song5 = new Song();
        song5.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        song5.setArtist("blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song5, isConsiderFolderPath);
        System.out.println("artist:" + song5.getArtist() + ":album:" + song5.getAlbum() + ":title:" + song5.getTitle() +
                "discno:" + song5.getDiscNo() + ":trackno:" + song5.getTrack());

        Song song6 = new Song();
        song6.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        song6.setAlbum("Leisure");
        parseSongArtistAlbumTitleDiscNoTrackNo(song6, isConsiderFolderPath);
        System.out.println("artist:" + song6.getArtist() + ":album:" + song6.getAlbum() + ":title:" + song6.getTitle() +
                "discno:" + song6.getDiscNo() + ":trackno:" + song6.getTrack());

        Song song7 = new Song();
        song7.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        song7.setArtist("blurs");
        parseSongArtistAlbumTitleDiscNoTrackNo(song7, isConsiderFolderPath);
        System.out.println("artist:" + song7.getArtist() + ":album:" + song7.getAlbum() + ":title:" + song7.getTitle() +
                "discno:" + song7.getDiscNo() + ":trackno:" + song7.getTrack());

        Song song8 = new Song();
        song8.setFilename("C:\\MusicMatched\\Blur\\Leisure\\There's No Other Way.mp3");
        song8.setArtist("blurs");
        parseSongArtistAlbumTitleDiscNoTrackNo(song8, isConsiderFolderPath);
        System.out.println("artist:" + song8.getArtist() + ":album:" + song8.getAlbum() + ":title:" + song8.getTitle() +
                "discno:" + song8.getDiscNo() + ":trackno:" + song8.getTrack());

        Song song9 = new Song();
        song9.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Leisure - 07 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song9, isConsiderFolderPath);
        System.out.println("artist:" + song9.getArtist() + ":album:" + song9.getAlbum() + ":title:" + song9.getTitle() +
                "discno:" + song9.getDiscNo() + ":trackno:" + song9.getTrack());

        Song song10 = new Song();
        song10.setFilename("C:\\MusicMatched\\Blur\\Leisure\\CD1\\Leisure - 07 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song10, isConsiderFolderPath);
        System.out.println("artist:" + song10.getArtist() + ":album:" + song10.getAlbum() + ":title:" + song10.getTitle() +
                "discno:" + song10.getDiscNo() + ":trackno:" + song10.getTrack());

        Song song11 = new Song();
        song11.setFilename("C:\\MusicMatched\\Blur\\Blur - 07 - There's No Other Way.mp3");
        parseSongArtistAlbumTitleDiscNoTrackNo(song11, isConsiderFolderPath);
        System.out.println("artist:" + song11.getArtist() + ":album:" + song11.getAlbum() + ":title:" + song11.getTitle() +
                "discno:" + song11.getDiscNo() + ":trackno:" + song11.getTrack());

        Song song12 = new Song();
        song12.setFilename("C:\\MusicMatched\\Blur\\Leisure - 07 - There's No Other Way.mp3");
        song12.setArtist("Blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song12, isConsiderFolderPath);
        System.out.println("artist:" + song12.getArtist() + ":album:" + song12.getAlbum() + ":title:" + song12.getTitle() +
                "discno:" + song12.getDiscNo() + ":trackno:" + song12.getTrack());

        Song song13 = new Song();
        song13.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - There's No Other Way-08.mp3");
        song13.setArtist("blur");
        song13.setAlbum("Leisure");
        parseSongArtistAlbumTitleDiscNoTrackNo(song13, isConsiderFolderPath);
        System.out.println("artist:" + song13.getArtist() + ":album:" + song13.getAlbum() + ":title:" + song13.getTitle());

        Song song14 = new Song();
        song14.setFilename("C:\\MusicMatched\\Blur\\Leisure\\CD1\\Leisure - 07 - There's No Other Way.mp3");
        song14.setAlbum("Leisure");
        parseSongArtistAlbumTitleDiscNoTrackNo(song14, isConsiderFolderPath);
        System.out.println("artist:" + song14.getArtist() + ":album:" + song14.getAlbum() + ":title:" + song14.getTitle());

        Song song15 = new Song();
        song15.setFilename("C:\\MusicMatched\\LonPath\\LongerPath\\Blur\\Leisure\\Blur_Leisure_07_ There's No Other Way.mp3");
        song15.setArtist("blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song15, isConsiderFolderPath);
        System.out.println("artist:" + song15.getArtist() + ":album:" + song15.getAlbum() + ":title:" + song15.getTitle());

        Song song16 = new Song();
        song16.setFilename("C:\\MusicMatched\\LonPath\\LongerPath\\Blur\\Leisure\\There's No Other Way_08.mp3");
        song16.setArtist("blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song16, isConsiderFolderPath);
        System.out.println("artist:" + song16.getArtist() + ":album:" + song16.getAlbum() + ":title:" + song16.getTitle());

        Song song17 = new Song();
        song17.setFilename("C:\\MusicMatched\\LonPath\\LongerPath\\Blur\\Leisure\\There's No Other Way.mp3");
        song17.setArtist("blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song17, isConsiderFolderPath);
        System.out.println("artist:" + song17.getArtist() + ":album:" + song17.getAlbum() + ":title:" + song17.getTitle());

        Song song18 = new Song();
        song18.setFilename("C:\\MusicMatched\\LonPath\\LongerPath\\Blur\\Leisure\\07-There's No Other Way.mp3");
        song18.setArtist("blur");
        parseSongArtistAlbumTitleDiscNoTrackNo(song18, isConsiderFolderPath);
        System.out.println("artist:" + song18.getArtist() + ":album:" + song18.getAlbum() + ":title:" + song18.getTitle());
        System.out.println("-------- End Of test 1");

        /*
        Test the old methods
         */

        System.out.println("--------------Artist Old");
        System.out.println(parseForArtistOld("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3"));
        System.out.println(parseForArtistOld("C:\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3"));
        System.out.println(parseForArtistOld("C:\\MusicMatched\\Blur\\Leisure\\Leisure - 07 - There's No Other Way.mp3"));
        System.out.println(parseForArtistOld("C:\\MusicMatched\\Blur\\Leisure\\There's No Other Way.mp3"));
        System.out.println(parseForArtistOld("C:\\MusicMatched\\Blur\\Leisure\\Blur_Leisure - 07 - There's No Other Way.mp3"));

        /*
        Test the other methods
         */
        System.out.println("-------------- Artist ");
        Song song19 = new Song();
        song19.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForArtist(song19, isConsiderFolderPath));

        Song song20 = new Song();
        song20.setFilename("C:\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForArtist(song20, isConsiderFolderPath));

        Song song21 = new Song();
        song21.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForArtist(song21, isConsiderFolderPath));

        Song song22 = new Song();
        song22.setFilename("C:\\MusicMatched\\Blur\\Leisure\\There's No Other Way.mp3");
        System.out.println(parseForArtist(song22, isConsiderFolderPath));

        Song song23 = new Song();
        song23.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur_Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForArtist(song23, isConsiderFolderPath));

        System.out.println("------------- Release");
        Song song24 = new Song();
        song24.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForRelease(song24, isConsiderFolderPath));

        Song song25 = new Song();
        song25.setFilename("C:\\Blur\\Leisure\\Blur   - Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForRelease(song25, isConsiderFolderPath));

        Song song26 = new Song();
        song26.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForRelease(song26, isConsiderFolderPath));

        Song song27 = new Song();
        song27.setFilename("C:\\MusicMatched\\Blur\\Leisure\\There's No Other Way.mp3");
        System.out.println(parseForRelease(song27, isConsiderFolderPath));

        Song song28 = new Song();
        song28.setFilename("C:\\MusicMatched\\Blur\\Leisure\\Blur_Leisure - 07 - There's No Other Way.mp3");
        System.out.println(parseForRelease(song28, isConsiderFolderPath));


    }
}
