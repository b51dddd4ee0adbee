/*
 * Reduces a title or name to a plain, comparable form. Bracket kinds are unified, ampersands are
 * spelled out and quotes are dropped. Separator punctuation becomes spaces, combining marks and
 * remaining ASCII punctuation are deleted, and whitespace runs are collapsed. The three
 * precompiled patterns are static and shared by every call.
 */
package com.bravaza.songkong.match.simmetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simmetrics.simplifiers.Simplifier;

public class SpecialReplacementsSimplifier implements Simplifier
{
    private static Pattern pPattern = Pattern.compile("\\p{M}");
    private static Pattern puncPattern = Pattern.compile("\\p{Punct}");
    private static Pattern spacePattern = Pattern.compile("\\p{Space}+");

    /**
     * Returns null for null. Order matters: & must become "and" before the punctuation pass
     * deletes it. Hyphens, colons, semicolons and commas become spaces so the words on either side
     * stay apart, whereas quotes are simply removed, so Freddy's becomes Freddys. Example: "Rock &
     * Roll: Live" gives "Rock and Roll Live".
     */
    public String simplify(String str)
    {
        if(str==null)
        {
            return null;
        }
        String result = str;

        //Replace types of brackets with normal round brackets not worried about priority
        result = result.replace('[', '(');
        result = result.replace('{', '(');
        result = result.replace(']', ')');
        result = result.replace('}', ')');
        result = result.replace(" & ", " and ");
        result = result.replace("\"", "");
        result = result.replace("'", "");
        result = result.replace('-', ' ');
        result = result.replace(':', ' ');
        result = result.replace(';', ' ');
        result = result.replace(',', ' ');

        //Remove combining marks
        Matcher m = pPattern.matcher(result);
        result = m.replaceAll("");

        //Remove remaining 'punctuation' characters
        m = puncPattern.matcher(result);
        result = m.replaceAll("");

        //And then replace consecutive whitespace with a single space character
        m = spacePattern.matcher(result);
        result = m.replaceAll(" ");
        return result;
    }

    @Override
    public String toString()
    {
        return "SpecialReplacementsSimplifier";
    }

    /**
     * Prints the simplified demo string, in which the run of spaces collapses to one.
     */
    public static void main(String[] args)
    {
        SpecialReplacementsSimplifier srs = new SpecialReplacementsSimplifier();
        System.out.println(srs.simplify("freddy    crouger"));
    }


}
