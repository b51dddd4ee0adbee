package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts part information and movement information from a track title e.g
 *
 * Symphony No. 5 in C minor, op. 67: I. Allegro con brio
 * Symphony No. 5 in C minor, op. 67: 4. Allegro
 * Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: I. Allegro
 * Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: 1. Allegro
 * Seven Last Words from the Cross, Hob.XX.2: Introduzione. Maestoso
 */
public class PartNumberMatcher
{


    /**
     * Matches the first run of I, V or X anywhere in the string, even inside a word, so for
     * "Concerto for 4 Violins..." group 1 is "V".
     */
    private static Pattern findRomanNumeralsOnly  = Pattern.compile("([IVX]+).*");
    /**
     * A Roman numeral with an optional lowercase suffix a to h, followed by a period. For "...no.
     * 10: IIIb. Courante" group 1 is "IIIb"; "no." does not match because it is lowercase.
     */
    private static Pattern findRomanNumerals  = Pattern.compile("([IVX]+[abcdefgh]*)\\.");
    /**
     * Digits directly followed by a period. For "...no. 10: 2. Allegro" only "2." qualifies,
     * because "10" is followed by a colon.
     */
    private static Pattern findDecimalNumerals  = Pattern.compile("([0-9]+)\\.");
    /**
     * Group 1 is the number, group 3 the movement text after the first period. The pattern is used
     * with find(), so the number need not start the string.
     */
    private static Pattern movementNoMovement = Pattern.compile("([IVX0-9]+)(\\.)(.*)");
    /**
     * The same split as the period form, but for a number followed by a colon, e.g. "VI:Langsam".
     */
    private static Pattern movementNoColonMovement = Pattern.compile("([IVX0-9]+)(:)(.*)");

    /**
     * Return Roman Numerals found in the composition, for User Interface
     *
     * @param composition
     * @return
     */
    public static String getRomanNumeralsOnlyFromComposition(String composition)
    {
        // A null composition gives null rather than an exception.
        if(composition==null)
        {
            return null;
        }

        // find() is used, so the trailing .* has no effect on what group 1 captures.
        Matcher m = findRomanNumeralsOnly.matcher(composition);
        if (m.find())
        {
             return m.group(1);
        }
        return null;
    }

    /**
     * Return Roman Numeral Part Number, from Composition
     *
     * @param composition
     * @return
     */
    public static String getRomanNumeralsPartNumberFromComposition(String composition)
    {
        // The Roman form is tried first and the decimal form is only a fallback. The composition
        // must not be null, because Pattern.matcher throws on null.
        String partNo = getRomanNumeralsPartNumber(composition);
        if(Strings.isNullOrEmpty(partNo))
        {
            partNo = getDecimalPartNumber(composition);
            if(!Strings.isNullOrEmpty(partNo))
            {
                //We convert all to roman numerals, easier for user if all same
                return RomanToDecimal.decimalToRoman(partNo);
            }
        }
        return partNo;
    }


    /**
     * Return Roman Numeral Part Number
     *
     * @param composition
     * @return
     */
    private static String getRomanNumeralsPartNumber(String composition)
    {
        Matcher m = findRomanNumerals.matcher(composition);
        if (m.find())
        {
            return m.group(1);
        }
        return null;
    }

    /**
     * Return Decimal Part Number
     *
     * @param composition
     * @return
     */
    private static String getDecimalPartNumber(String composition)
    {
        Matcher m = findDecimalNumerals.matcher(composition);
        if (m.find())
        {
            return m.group(1);
        }
        return null;
    }

    /**
     * Don't apply rules unless there is just one colon
     * @param work
     * @return
     */
    public static boolean isSingleSeperatorTitle(String work)
    {
        // The work must not be null. An empty string has no colons and gives false.
        int count =0;
        //Count the colons in work
        for(CharacterIterator it =new StringCharacterIterator(work);it.current()!=CharacterIterator.DONE;it.next())
        {
            if(it.current()==':')
            {
                count++;
            }
        }
        return count==1;
    }

    /**
     * Don't apply rules unless there are just two separators
     * @param work
     * @return
     */
    public static boolean isDoubleSeperatorTitle(String work)
    {
        // Only exactly two colons give true, so one or three colons give false.
        int count =0;
        //Count the colons in work
        for(CharacterIterator it =new StringCharacterIterator(work);it.current()!=CharacterIterator.DONE;it.next())
        {
            if(it.current()==':')
            {
                count++;
            }
        }
        return count==2;
    }

    /**
     * If there is a colon in a final position or no colons means there is no part, but check in any case to be sure
     * @param work
     * @return
     */
    public static String getPart(String work)
    {
        // Returns null when there is no colon or the untrimmed title ends with one. "Work: " still
        // passes the check and returns "".
        if (work.contains(":") && !work.endsWith(":"))
        {
            //Get everything after last colon
            return work.substring(work.lastIndexOf(":") + 1).trim();
        }
        return null;
    }


    /**
     * If the part after the last colon is a speed term return everything after the first colon, otherwise null
     *
     * @param work
     * @return
     */
    public static String getPartWhenMultipleColonsIfLastIsSpeed(String work)
    {
        String part;
        // Example: for "Work: I. Allegro: Presto", if ClassicalSpeedTerm accepts "Presto", the
        // result is "I. Allegro: Presto".
        part = getPart(work);
        if(part!=null)
        {
            if(ClassicalSpeedTerm.isMatch(part))
            {
                // Uses the first colon, not the last, so the inner sections stay in the result.
                return work.substring(work.indexOf(":") + 1).trim();
            }
            else
            {
                return null;
            }
        }
        return null;

    }


    /**
     * Get Movement Name from either a full track title or contains part:movement with the major section title removed
     *
     * @param work
     * @return
     */
    public static String getMovement(String work)
    {
        String part;
        part = getPart(work);
        if (part == null)
        {
            return null;
        }
        // "III. Allegro" gives "Allegro". A part with no numeral and period, such as
        // "Introduzione. Maestoso", is returned whole.
        Matcher m = movementNoMovement.matcher(part);
        if (m.find())
        {
            return m.group(3).trim();
        }
        //In any other case just return part anyway,ecause even if there is no number seperator we assume it is the movement name, but
        //we want to remove everything up the last colon
        else
        {
            return part;
        }

    }

    /**
     * Get Movement Name from part, the number may be followed by either a period or a colon
     *
     * @param part
     * @return
     */
    public static String getMovementFromPart(String part)
    {
        // The period form is tried before the colon form. "VI:Langsam. Ruhevoll. Empfunden" fails
        // the period form and so splits at the colon, giving "Langsam. Ruhevoll. Empfunden".
        Matcher m = movementNoMovement.matcher(part);
        if (m.find())
        {
            return  m.group(3).trim();
        }
        m = movementNoColonMovement.matcher(part);
        if (m.find())
        {
            return m.group(3).trim();
        }
        //In any other case just return part anyway,ecause even if there is no number seperator we assume it is the movement name
        return part;
    }


    /**
     * Get Movement Name from shorttitle (part and movement and and first colon and everything before removed
     *
     * @param title
     * @return
     */
    public static String getMovementFromShortTitle(String title)
    {
        // Unlike getMovementFromPart, only the period form is tried. ": III. Allegro" gives
        // "Allegro", and anything without a numeral and period is returned unchanged.
        Matcher m = movementNoMovement.matcher(title);
        if (m.find())
        {
            return  m.group(3).trim();

        }
        return title;
    }

    /**
     * Get Work Name from the track title that includes work
     *
     * @param work
     * @return
     */
    public static String getWork(String work)
    {
        // Splits at the same last colon as getPart, so getWork and getPart return the two halves
        // of one title. "...op. 3 no. 10: III. Allegro" gives "Concerto ... op. 3 no. 10".
        if (work.contains(":") && !work.endsWith(":"))
        {
            return work.substring(0, work.lastIndexOf(":")).trim();
        }
        return null;
    }



    /**
     * Prints sample results for manual checking. Each value is wrapped in asterisks so leading or
     * trailing spaces show.
     */
    public static void main(String[] args)throws Exception
    {
        System.out.println("*"+getMovementFromPart("VI:Langsam. Ruhevoll. Empfunden"));
        System.out.println("*"+getRomanNumeralsPartNumberFromComposition("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: III. Allegro")+"*");
        System.out.println("*"+getPart("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: III. Allegro")+"*");
        System.out.println("*"+getMovement("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: III. Allegro")+"*");
        System.out.println("*"+getMovementFromShortTitle(": III. Allegro")+"*");
        System.out.println("*"+getRomanNumeralsPartNumberFromComposition("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: 2. Allegro")+"*");
        System.out.println("*"+getPart("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: 2. Allegro")+"*");
        System.out.println("*"+getMovement("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: 2. Allegro")+"*");
        System.out.println("*"+getMovementFromShortTitle(": 2. Allegro")+"*");
        System.out.println("*"+getRomanNumeralsPartNumberFromComposition("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: XXX. Allegro")+"*");
        System.out.println("*"+getRomanNumeralsPartNumberFromComposition("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: 120. Allegro")+"*");
        System.out.println("*"+getPart("Concerto for 4 Violins and Cello in B minor, RV 580, op. 3 no. 10: III. Allegro")+"*");
        System.out.println("*"+getMovement("Suite 1 in A major, BWV 806: IIIb. Courante II avec deux Doubles")+"*");
    }
}
