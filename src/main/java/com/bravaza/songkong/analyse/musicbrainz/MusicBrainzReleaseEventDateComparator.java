package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.musicschema.ReleaseEvent;

import java.util.Comparator;
import java.util.regex.Pattern;

public class MusicBrainzReleaseEventDateComparator implements Comparator<ReleaseEvent>
{
    /**
     * These lengths apply after hyphens are removed: yyyy, yyyymm, yyyymmdd.
     */
    private final static int YEAR_LENGTH = 4;
    private final static int YEAR_MONTH_LENGTH = 6;
    private final static int YEAR_MONTH_DAY_LENGTH = 8;

    //Used to convert yyyy-mm-dd dates to yyyymmdd
    private Pattern removeHyphens = Pattern.compile("-");

    private boolean isEmpty(ReleaseEvent release)
    {
        if (release == null)
        {
            return true;
        }
        return false;
    }

    /**
     * Compare the date field of the ReleaseEvent, then the country if the dates are equal.
     * <p>
     * <p>Null release events always sort last, and release events without a date sort after those with a date, so
     * that the order does not depend upon which one is the initial base for the comparison.
     */
    @Override
    public int compare(ReleaseEvent release1, ReleaseEvent release2)
    {
        //Null release events sort last
        if (!isEmpty(release1) && isEmpty(release2))
        {
            return -1;
        }
        else if (isEmpty(release1) && !isEmpty(release2))
        {
            return 1;
        }
        else if (isEmpty(release1) && isEmpty(release2))
        {
            return 0;
        }

        String date1 = null;
        String date2 = null;
        date1 = release1.getDate();
        date2 = release2.getDate();

        // A missing date becomes "99991230", the same as year 9999 after padding, so it sorts
        // after every real date.
        if (date1 == null || date1.length() == 0)
        {
            date1 = "99991230";
        }
        else
        {
            // For example, "2001-05-17" becomes "20010517".
            date1 = removeHyphens.matcher(date1).replaceAll("");
            date1 = padDate(date1);
        }

        if (date2 == null || date2.length() == 0)
        {
            date2 = "99991230";
        }
        else
        {
            date2 = removeHyphens.matcher(date2).replaceAll("");
            date2 = padDate(date2);
        }
        date1 = toNumericDate(date1);
        date2 = toNumericDate(date2);
        try
        {
            // Any 8-digit date, up to 99991230, fits in an int.
            Integer date1Number = Integer.parseInt(date1);
            Integer date2Number = Integer.parseInt(date2);

            int result = date1Number.compareTo(date2Number);
            if (result != 0)
            {
                return result;
            }
            // On equal dates the country breaks the tie. A null country counts as empty and sorts
            // first.
            return Strings.nullToEmpty(release1.getCountry()).compareTo(Strings.nullToEmpty(release2.getCountry()));
        }
        catch (NumberFormatException nfe)
        {
            //Not reached, toNumericDate has already replaced any date that is not a valid number
            return 0;
        }
    }

    private String toNumericDate(String date)
    {
        //Dates that are not valid numbers sort with the missing dates
        try
        {
            Integer.parseInt(date);
            return date;
        }
        catch (NumberFormatException nfe)
        {
            return "99991230";
        }
    }

    private String padDate(String date1)
    {
        //Pad the date to full yyyymmdd length, some releases only have year or year and month
        if (date1.length() == YEAR_LENGTH)
        {
            // Partial dates are padded late in their period. "2001" becomes "20011230" and
            // "200105" becomes "20010530", so a full date in the same year or month sorts first.
            date1 = date1 + "1230";

        }
        else if (date1.length() == YEAR_MONTH_LENGTH)
        {
            date1 = date1 + "30";
        }
        else if (date1.length() >= YEAR_MONTH_DAY_LENGTH)
        {
            //Truncate anything longer than yyyymmdd
            date1 = date1.substring(0, YEAR_MONTH_DAY_LENGTH);
        }
        return date1;
    }
}
