/*
 * Parses one raw track line from a cddbinfo.txt file into a track number, artist and title, and
 * holds the parsed values along with an optional duration and composer. The raw text is kept
 * unchanged until parse() is called. parse() splits the text on hyphens. It then reads the fields
 * by position, based on whether the album is classical and on how this track's field count
 * compares with the count most common across the album. The caller must call parse() before
 * reading the getters, or track number, artist and title stay at their defaults.
 */
package com.bravaza.songkong.analyse.naim;

import com.bravaza.songkong.ui.MainWindow;

public class CddbTrack
{
    /**
     * Stays 0 when the first field is not a whole number, and CddbUpdateSong.updateTrackNo ignores
     * any value that is not above 0.
     */
    private int trackNo;

    private String rawData;

    private String artist;
    private String title;
    private String composer;

    /**
     * Only stored here; parse() never reads it.
     */
    private Integer duration;

    public CddbTrack(String rawData)
    {
        this.rawData = rawData;
    }

    public CddbTrack(String rawData, Integer duration)
    {
        this.rawData = rawData;
        setDuration(duration);
    }

    /**
     * Parse raw track data
     *
     * @param albumPath
     * @param isClassicalGenre              is the album genre Classical or not
     * @param mostPopularSplit
     */
    public void parse(String albumPath, boolean isClassicalGenre, int mostPopularSplit)
    {
        // String.split drops trailing empty strings and keeps leading ones, so "05-Aria-" gives
        // two parts, "-Aria" gives an empty first part, and an empty rawData gives one empty part.
        String[] parts = rawData.split("-");
        boolean isFoundTrackNo = false;
        try
        {
            // The field is trimmed first, so "05 " parses as 5. A non-numeric first field such as
            // "Aria" throws, which is caught, and the field may then be used as the title.
            trackNo = Integer.parseInt(parts[0].trim());
            isFoundTrackNo = true;
        }
        catch (NumberFormatException nfe)
        {
        }

        // Each branch compares this track's part count with mostPopularSplit, which is passed in
        // for the whole album, so tracks whose layout differs from the majority are read
        // differently.
        if (isClassicalGenre == true)
        {
            //This is the most popular split
            if (parts.length == mostPopularSplit)
            {
                // A lone field becomes the title only if it did not parse as a track number, so
                // "07" alone leaves the title null.
                if (parts.length == 1)
                {
                    //Only set title if the single field is not the track no
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (parts.length == 2)
                {
                    //First field is the track no
                    title = parts[1].trim();
                }
                else if (parts.length == 3)
                {
                    // The middle field counts as a performer only if isLooksLikePerson accepts it.
                    // For "03 - Glenn Gould - Aria" the artist is "Glenn Gould" and the title is
                    // "Aria". For "03 - Bach - Aria" the title becomes "Bach Aria".
                    if (isLooksLikePerson(parts[1]))
                    {
                        artist = parts[1].trim();
                        title = parts[2].trim();
                    }
                    else
                    {
                        //<No>-Composer-Title
                        title = parts[1].trim() + " " + parts[2].trim();
                    }
                }
                else if (parts.length > 3)
                {
                    // Unlike the three-field case, this checks only for exactly two words and does
                    // not apply the digit test. Only parts 1 to 3 are read, so any fourth or later
                    // hyphenated field is dropped.
                    if (parts[1].trim().split(" ").length == 2)
                    {
                        artist = parts[1].trim();
                        title = parts[2].trim() + " " + parts[3].trim();
                    }
                    else
                    {
                        //<No>-Composer-WorkTitle and MovementTitle
                        title = parts[1].trim() + " " + parts[2].trim() + " " + parts[3].trim();
                    }
                }
            }
            else if (parts.length > mostPopularSplit)
            {
                // Here parts.length is larger than mostPopularSplit, so parts[mostPopularSplit]
                // always exists. Fields after it are dropped, and the last one kept is joined with
                // " - ". For example, with a split of 2, "04-Sonata-Allegro-Live" gives the title
                // "Sonata - Allegro".
                if (parts.length == 1)
                {
                    //Only set title if the single field is not the track no
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (mostPopularSplit == 2)
                {
                    //<No>-WorkTitle and MovementTitle
                    title = parts[1].trim() + " - " + parts[2].trim();
                }
                else if (mostPopularSplit == 3)
                {
                    // With a split of 3, "05-Glenn Gould-Partita-Sarabande" gives the artist
                    // "Glenn Gould" and the title "Partita - Sarabande". A middle field that is
                    // not a person is folded into the title instead.
                    if (isLooksLikePerson(parts[1]))
                    {
                        artist = parts[1].trim();
                        title = parts[2].trim() + " - " + parts[3].trim();
                    }
                    else
                    {
                        //<No>-Composer-Title and MovementTitle
                        title = parts[1].trim() + " " + parts[2].trim() + " - " + parts[3].trim();
                    }
                }
                else if (mostPopularSplit == 4)
                {
                    if (parts[1].trim().split(" ").length == 2)
                    {
                        artist = parts[1].trim();
                        title = parts[2].trim() + " " + parts[3].trim() + " - " + parts[4].trim();
                    }
                    else
                    {
                        //<No>-Composer-WorkTitle and MovementTitle
                        title = parts[1].trim() + " - " + parts[2].trim() + " " + parts[3].trim() + " - " + parts[4].trim();
                    }
                }
            }
            else if (parts.length < mostPopularSplit)
            {
                // Fewer fields than usual. One or two fields are read as in the matching branch,
                // and three or more are only logged, leaving artist and title null.
                if (parts.length == 1)
                {
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (parts.length == 2)
                {
                    title = parts[1].trim();
                }
                else
                {
                    MainWindow.userInfoLogger.warning(albumPath+" Unable to safely getAcousticBrainzDataForTheseRecordings "+rawData);
                }
            }
        }
        //Not classical
        else
        {
            //This is the most popular split
            if (parts.length == mostPopularSplit)
            {
                if (parts.length == 1)
                {
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (parts.length == 2)
                {
                    title = parts[1].trim();
                }
                else if (parts.length == 3)
                {
                    // Outside the classical branch the middle field is always taken as the artist,
                    // with no person test. For example, "02-Some Artist-Some Song" gives the
                    // artist "Some Artist" and the title "Some Song".
                    artist = parts[1].trim();
                    title = parts[2].trim();
                }
                else if (parts.length > 3)
                {
                    artist = parts[1].trim();
                    title = parts[2].trim() + " " + parts[3].trim();
                }
            }
            else if (parts.length > mostPopularSplit)
            {
                // With a usual layout of one field, only the first field is used. "Intro-Live"
                // gives the title "Intro", and if the first field is a number the title stays
                // null.
                if (mostPopularSplit == 1)
                {
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (mostPopularSplit == 2)
                {
                    title = parts[1].trim() + " - " + parts[2].trim();
                }
                else if (mostPopularSplit == 3)
                {
                    artist = parts[1].trim();
                    // The extra field is treated as a subtitle: "06-Band-Song-Remix" with a split
                    // of 3 gives the artist "Band" and the title "Song - Remix".
                    title = parts[2].trim() + " - " + parts[3].trim();
                }
                else if (mostPopularSplit == 4)
                {
                    artist = parts[1].trim();
                    title = parts[2].trim() + " - " + parts[3].trim() + " - " + parts[4].trim();
                }
            }
            else if (parts.length < mostPopularSplit)
            {
                if (parts.length == 1)
                {
                    if (!isFoundTrackNo)
                    {
                        title = parts[0].trim();
                    }
                }
                else if (parts.length == 2)
                {
                    title = parts[1].trim();
                }
                else
                {
                    // Three or more fields, but still fewer than the album's usual count. No
                    // position can be trusted, so artist and title are left unset.
                    MainWindow.userInfoLogger.warning(albumPath+" Unable to safely getAcousticBrainzDataForTheseRecordings "+rawData);
                }
            }
        }
    }

    public int getTrackNo()
    {
        return trackNo;
    }

    public void setTrackNo(int trackNo)
    {
        this.trackNo = trackNo;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }


    public String getComposer()
    {
        return composer;
    }

    public void setComposer(String composer)
    {
        this.composer = composer;
    }

    /**
     * Accepts text that splits on single spaces into exactly two words with no digits. "Glenn
     * Gould" passes. "Op 27" fails on the digit, and "Johann Sebastian Bach" or a double space
     * fails the two-word count.
     */
    private boolean isLooksLikePerson(String person)
    {
        String[] parts = person.trim().split(" ");
        if (parts.length == 2)
        {
            for (char c : parts[0].toCharArray())
            {
                if (Character.isDigit(c))
                {
                    return false;
                }
            }
            for (char c : parts[1].toCharArray())
            {
                if (Character.isDigit(c))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public Integer getDuration()
    {
        return duration;
    }

    public void setDuration(Integer duration)
    {
        this.duration = duration;
    }
}
