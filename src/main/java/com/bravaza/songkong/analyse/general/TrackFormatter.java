package com.bravaza.songkong.analyse.general;

import com.google.common.base.CharMatcher;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility Helper Class to clean up Track numbers to ensure they are zero padded
 * and there are no extraneous '0'
 */
public final class TrackFormatter extends Formatter
{
    /**
     * Holds singleton instance of TrackFormatter
     */
    private static TrackFormatter f = null;

    /**
     * Holds singleton instance of TrackFormatter that is used during sorting
     */
    private static TrackFormatter fForSorting = null;

    /**
     * Used to match multi digit track numbers
     */
    private final Pattern multiTrackNoPattern;

    /**
     * Used to match single digit track numbers
     */
    private final Pattern singleTrackNoPattern = Pattern.compile("([1-9])", Pattern.CASE_INSENSITIVE);

    /**
     * Used to match zeroed padded track numbers
     */
    private final Pattern zeroedTrackNoPattern;


    /**
     * Flag indicates if should add zeropadding
     */
    private boolean isApplyZeroPad;

    /**
     * Version control identifier
     */
    public static final String IDENT = "$Id: TrackFormatter.java,v 1.21 2009/12/18 12:15:21 devuser Exp $";

    /**
     * Creates a new TrackFormatter object.
     */
    private TrackFormatter()
    {
        // The multi-digit pattern also matches single digits but never a leading zero. The
        // zero-padded pattern needs at least two characters, so a lone "0" matches none of the
        // three patterns.
        multiTrackNoPattern = Pattern.compile("[1-9][0-9]*", Pattern.CASE_INSENSITIVE);
        zeroedTrackNoPattern = Pattern.compile("0[0-9]+", Pattern.CASE_INSENSITIVE);
        applyPreferences();
    }

    /**
     * Retrieves singleton instance of TrackFormatter.
     *
     * @return the singleton instance
     */
    public static TrackFormatter getInstanceOf()
    {
        // Created on first call. The sorting instance is a separate object with its own flag.
        if (f == null)
        {
            f = new TrackFormatter();
        }
        return f;
    }

    /**
     * @return the singleton instance used during sorting, which applies zero padding
     */
    public static TrackFormatter getInstanceForSorting()
    {
        if (fForSorting == null)
        {
            fForSorting = new TrackFormatter();
            // Only the sorting instance pads. The instance from getInstanceOf keeps isApplyZeroPad
            // false.
            fForSorting.isApplyZeroPad = true;
        }
        return fForSorting;
    }

    /**
     * Apply user preferences
     */
    @Override
    public final void applyPreferences()
    {

    }

    /**
     * Add a zero pad if this instance applies zero padding, used during sort when we want to ensure track
     * numbers are sorted into two digit format, but we dont want to save back to file yet.
     *
     * @param number
     * @return 0 pad if necessary
     */
    public String zeroPadder(String number)
    {
        // Prepends one zero to single digit numbers only, for example "7" becomes "07".
        if (isApplyZeroPad && number.length() == 1)
        {
            return "0" + number;
        }
        return number;
    }


    /**
     * Returns number without leading character unless this instance applies zero padding
     *
     * @param number
     * @return number without zero
     */
    private String zeroRemover(String number)
    {
        if (!isApplyZeroPad)
        {
            return number.substring(1);
        }
        return number;
    }

    /**
     * Retrieve Track for given value as an integer.
     *
     * @param trackNo
     * @return the track no as an integer, -1 if invalid/or not present
     */
    public final int formatAsNumber(String trackNo)
    {
        // Null or empty input gives -1 without logging.
        if ((trackNo == null) || (trackNo.length() == 0))
        {
            return -1;
        }

        // Goes through the padded form and parses it back, for example " 7 " becomes "07" and then
        // 7. Unparseable text becomes "" in formatValue, which then fails parseInt and gives -1.
        String trackNoOnly = TrackFormatter.getInstanceOf().formatValue(trackNo);

        try
        {
            return Integer.parseInt(trackNoOnly);
        }
        catch (NumberFormatException nfe)
        {
            return -1;
        }
    }

    /**
     * Formats value so suitable for using in pathname generation
     *
     * @param num
     * @return String version of value with single digits zero padded, empty if not a track number
     */
    public final String zeroiseFormatValueForPathName(String num)
    {
        // Only spaces are removed, not tabs. Unlike stripZeroesFormatValueForPathName, null input
        // is not handled here.
        String number = num.replaceAll(" ", "");
        String result;

        Matcher m = singleTrackNoPattern.matcher(number);
        Matcher mm = multiTrackNoPattern.matcher(number);
        Matcher m2 = zeroedTrackNoPattern.matcher(number);

        // Examples: "7" becomes "07", "12" stays "12", "007" stays "007", and "0" or "a1" become
        // "".
        if (m.matches())
        {
            result = "0" + number;
        }
        else if (mm.matches())
        {
            result = number;
        }
        else if (m2.matches())
        {
            result = number;
        }
        else
        {
            result = "";
        }

        return result;
    }


    /**
     * Formats value so suitable for using in pathname generation
     *
     * @param num
     * @return String version of value with a leading zero removed, empty if not a track number
     */
    public final String stripZeroesFormatValueForPathName(String num)
    {
        if (num == null)
        {
            return "";
        }


        String number = num.replaceAll(" ", "");


        Matcher m = singleTrackNoPattern.matcher(number);
        if (m.matches())
        {
            return number;
        }

        m = multiTrackNoPattern.matcher(number);
        if (m.matches())
        {
            return number;
        }

        // Only one leading zero is removed, so "07" becomes "7" and "007" becomes "07".
        m = zeroedTrackNoPattern.matcher(number);
        if (m.matches())
        {
            return number.substring(1);
        }
        return "";
    }


    /**
     * Retrieve Track for given value
     * <p>
     * Pads the number according to the number padding preference
     *
     * @param count
     * @return value of track no as String 1 or 01 for example
     */
    private String padNumber(Integer count)
    {


        // The stored preference is an ordinal into NumberPaddingAction, so reordering that enum
        // changes what saved values mean. Index 1 is used when no preferences exist.
        int paddingIndex = 1;
        if (UserPreferences.getInstance() != null)
        {
            paddingIndex = UserPreferences.getInstance().getNumberPadding();
        }
        NumberPaddingAction npa = NumberPaddingAction.values()[paddingIndex];

        if (count != null)
        {
            // Zero and negative counts are never padded, and counts already at the target width
            // pass through unchanged. With PAD_TWO_ZERO, 5 becomes "005", 42 becomes "042" and 123
            // stays "123".
            if (npa == NumberPaddingAction.PAD_ONE_ZERO)
            {
                if ((count > 0) && (count < 10))
                {
                    return "0" + count;
                }
                return "" + count;

            }
            else if (npa == NumberPaddingAction.PAD_TWO_ZERO)
            {
                if ((count > 0) && (count < 10))
                {
                    return "00" + count;
                }
                else if ((count > 9) && (count < 100))
                {
                    return "0" + count;
                }
                return "" + count;
            }

            else if (npa == NumberPaddingAction.PAD_THREE_ZERO)
            {
                if ((count > 0) && (count < 10))
                {
                    return "000" + count;
                }
                else if ((count > 9) && (count < 100))
                {
                    return "00" + count;
                }
                else if ((count > 99) && (count < 1000))
                {
                    return "0" + count;
                }
                return "" + count;
            }
            else
            {
                return count.toString();
            }
        }
        return "";
    }

    /**
     * Retrieve Track for given value
     *
     * @param num
     * @return the padded track number, or empty if not an integer
     */
    public final String formatValue(String num)
    {
        // Integer.valueOf accepts a sign, so "+3" gives 3. Text such as "3/12" fails, is logged
        // and gives "".
        String number = CharMatcher.whitespace().trimFrom(num);
        try
        {
            return padNumber(Integer.valueOf(number));
        }
        catch (NumberFormatException nfe)
        {
            MainWindow.logger.warning("Unable to convert trackno to an integer:" + num + ":" + number);
        }
        return "";
    }

    @Override
    public final String formatValue(Object value)
    {
        // Any non-String value throws ClassCastException.
        return formatValue((String) value);
    }
}
