/*
 * Shortens well-known composer full names inside a string to their surnames, as a simplifier for
 * simmetrics string comparison. Each replacement acts on every occurrence of the substring
 * anywhere in the input and is case-sensitive, so input is expected to be lowercased already.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.songkong.ui.MainWindow;

import java.util.logging.Level;

import org.simmetrics.simplifiers.Simplifier;

public class ClassicalComposerShortener implements Simplifier
{
    @Override
    public String simplify(String input)
    {
        if(input == null)
        {
            return null;
        }
        // Replacements run in sequence on the result of the previous one; for example "good old
        // ludwig van beethoven" becomes "good old beethoven" while the text around the name is
        // kept.
        String result =   input
                .replace("ludwig van beethoven", "beethoven")
                .replace("ludwig beethoven", "beethoven")
                .replace("johann sebastian bach", "bach")
                .replace("johann bach", "bach")
                .replace("joseph haydn", "haydn")
                .replace("johannes brahms", "brahms")
                .replace("j.s. bach", "bach")
                .replace("j.s bach", "bach")
                .replace("пётр ильич чайковский", "tchaikovsky")
                .replace("pyotr ilyich tchaikovsky", "tchaikovsky")
                .replace("george frideric handel", "handel")
                .replace("george frederic handel", "handel")
                .replace("wolfgang amadeus mozart", "mozart")
                .replace("franz schubert", "schubert")
                .replace("igor stravinsky","stravinsky")
                .replace("игорь фёдорович стравинский", "stravinsky")
                .replace("franz liszt","liszt")
                .replace("giuseppe verdi","verdi")
                .replace("antonio vivaldi","vivaldi")
                .replace("дмитрий дмитриевич шостакович","shostakovich")
                ;
        // The comparison and message are built only when FINE logging is on, and only changed
        // inputs are logged.
        if(MainWindow.logger.isLoggable(Level.FINE))
        {
            if(!result.equals(input))
            {
                MainWindow.logger.fine("classicalcomposershortening:" + input + ":" + result);
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "ClassicalComposerShortener";
    }

    public static void main(String args[])
    {
        // Prints the lowercase form of a Cyrillic name, the form its replacement key must take to
        // match.
        System.out.println("Дмитрий Дмитриевич Шостакович".toLowerCase());
        System.out.println(new ClassicalComposerShortener().simplify("good old ludwig van beethoven"));
    }
}
