/*
 * Holds the user's genre blacklist in a single lazily created instance and uses it to drop
 * non-genre values from MusicBrainz tags, from Discogs styles or from a single value.
 * applyPreferences splits each blacklist entry into either an exact-match string or a regular
 * expression. The three filter methods test values against both sets. Since the sets are built
 * only in applyPreferences, it has to be called again after the blacklist preference changes.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.musicbrainz.mmd2.Tag;

/**
 * Contains list of Nongenres that can be used to filter Musicbrainz Genres when scanning, and used to filter
 * discogs styles.
 */
public class NonGenreTag
{
    private static NonGenreTag instance;

    /**
     * Holds entries without wildcards, which are matched by exact, case-sensitive string equality.
     */
    private Set<String> nonGenreSet;
    /**
     * Holds entries containing * or ?, which must match the whole value.
     */
    private Set<Pattern> nonGenreRulesSet;

    private NonGenreTag()
    {
        applyPreferences();
    }

    /**
     * Call when user has changed the list of blacklisted genres
     */
    public void applyPreferences()
    {
        // New sets are built instead of the old ones being cleared, so each call reflects only the
        // current preferences.
        nonGenreSet = new HashSet<String>();
        nonGenreRulesSet = new HashSet<Pattern>();

        List<String> blacklistGenres = UserPreferences.getInstance().getGenres();
        for(String val:blacklistGenres)
        {
            if(!val.contains("*")&& !val.contains("?"))
            {
                nonGenreSet.add(val);
            }
            else
            {
                //Only the * wildcard is converted, the rest is used as a regular expression
                try
                {
                    // Only * is translated, to .*, while ? keeps its regex meaning of an optional
                    // preceding character. For example, "live*" matches "live" and "live at
                    // leeds", and "colou?r" matches "color" and "colour". An entry that will not
                    // compile is logged and skipped.
                    val = val.replace("*",".*");
                    nonGenreRulesSet.add(Pattern.compile(val));
                }
                catch(PatternSyntaxException pse)
                {
                    MainWindow.logger.warning("Unable to create regexp for genre blacklist from:"+val);
                }
            }
        }
    }

    public static NonGenreTag getInstance()
    {
        // The instance is created on the first call, which also loads the preferences.
        if(instance==null)
        {
            instance=new NonGenreTag();
        }
        return instance;
    }

    /**
     * Remove nongenres
     *
     * @param tags
     * @return genre tags
     */
    public List<Tag> removeNonGenreMusicbrainzTags(List<Tag> tags)
    {
        // MusicBrainz tag names are tested as given, not lower-cased, unlike the other two checks.
        // A tag is kept only if it matches no exact entry and no pattern, and input order is
        // preserved.
        List<Tag> genreTags = new ArrayList<Tag>();
        for (Tag tag : tags)
        {
            boolean remove = false;

            if(nonGenreSet.contains(tag.getName()))
            {
                remove = true;
            }
            else if(!remove)
            {
                for(Pattern rule:nonGenreRulesSet)
                {
                    Matcher m = rule.matcher(tag.getName());
                    if(m.matches())
                    {
                        remove = true;
                        break;
                    }
                }
            }
            if(!remove)
            {
                genreTags.add(tag);
            }
        }
        return genreTags;
    }

    /**
     * Remove non genres from a list of genres
     *
     * @param styles
     * @return genres
     */
    public List<String> removeNonGenreDiscogsStyles(List<String> styles)
    {
        List<String> genres = new ArrayList<String>();
        for (String style : styles)
        {
            boolean remove = false;
            // Styles are lower-cased before testing, so an exact entry containing capitals never
            // matches here. The original style text is what gets kept.
            if(nonGenreSet.contains(style.toLowerCase()))
            {
                remove = true;
            }
            else if(!remove)
            {
                for(Pattern rule:nonGenreRulesSet)
                {
                    Matcher m = rule.matcher(style.toLowerCase());
                    if(m.matches())
                    {
                        remove = true;
                    }
                }
            }
            if(!remove)
            {
                genres.add(style);
            }
        }
        return genres;
    }

    public boolean isNonGenreValue(String value)
    {
        // Applies the Discogs test to one value: true for an exact hit on the lower-cased value or
        // for any whole-value pattern match.
        if(nonGenreSet.contains(value.toLowerCase()))
        {
            return true;
        }
        else
        {
            for(Pattern rule:nonGenreRulesSet)
            {
                Matcher m = rule.matcher(value.toLowerCase());
                if(m.matches())
                {
                    return true;
                }
            }
        }
        return false;
    }
}
