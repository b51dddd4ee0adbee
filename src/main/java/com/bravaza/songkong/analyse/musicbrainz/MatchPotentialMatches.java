/*
 * Sorts candidate MusicBrainz releases for a group of songs into accepted and rejected sets under
 * several separate criteria, and stores each pair on the MusicBrainzPotentialMatches object passed
 * in. findMatchingReleases runs the checks one after another over the same release collection: VA
 * compilation, SA compilation, single or EP type, enough tracks, and country. It then asks the
 * report cache which releases are already matched, and feeds that result to the low and high title
 * checks, which accept such releases without scoring. Null releases are logged or skipped and
 * never land in either set of any check.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.mb.release.ReleaseHelper;
import com.bravaza.mb.releasegroup.MBWSReleaseGroupPrimaryType;
import com.bravaza.songkong.analyse.general.Scorer;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.MatchedToMusicBrainz;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jaudiotagger.tag.reference.ISOCountry;
import org.musicbrainz.mmd2.Release;

public class MatchPotentialMatches
{
    /**
     * Minimum album similarity score a title needs to pass the low title check; for example a
     * score of 0.6 passes here but fails the high check.
     */
    private static final float RELEASE_SCORER_LOW_THRESHOLD = 0.4f;
    /**
     * Stricter score used by the high title check.
     */
    private static final float RELEASE_SCORER_HIGH_THRESHOLD = 0.8f;
    /**
     * Fewest releases the country check should accept; when fewer match, rejected ones are moved
     * across until this many are accepted or none remain rejected.
     */
    private static final int MINIMUM_NO_OF_COUNTRIES = 5;


    /**
     * Sort the releases into accepted and rejected sets for each matching criteria
     *
     * @param pm
     * @param releases
     */
    public void findMatchingReleases(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        // Each check reads the same collection and writes only its own accepted and rejected pair
        // on pm, so the first five can run in any order; the cache lookup must come before the two
        // title checks that consume its result.
        this.checkIsVACompilation(pm, releases);
        this.checkIsSACompilation(pm, releases);
        this.checkIsSingle(pm, releases);
        this.checkNumberOfTracks(pm, releases);
        this.checkCountry(pm, releases);
        Set<ReleaseAlreadyMatched> releaseAlreadyMatchedSet = this.isUsedInAnotherMatch(releases);
        this.checkReleaseTitleLow(pm, releaseAlreadyMatchedSet);
        this.checkReleaseTitleHigh(pm, releaseAlreadyMatchedSet);
    }

    /**
     * Pairs a release with whether the current report has already matched it to another song. It
     * does not override equals or hashCode, so a set of these keeps one entry per wrapper object
     * even when two wrap the same release.
     */
    private class ReleaseAlreadyMatched
    {
        private boolean isAlreadyMatched;
        private Release release;

        public ReleaseAlreadyMatched(boolean isAlreadyMatched, Release release)
        {
            this.isAlreadyMatched = isAlreadyMatched;
            this.release = release;
        }

        public boolean isAlreadyMatched()
        {
            return isAlreadyMatched;
        }

        public void setAlreadyMatched(boolean alreadyMatched)
        {
            isAlreadyMatched = alreadyMatched;
        }

        public Release getRelease()
        {
            return release;
        }

        public void setRelease(Release release)
        {
            this.release = release;
        }
    }


    /**
     * Builds one wrapper per entry of releases, null entries included with the flag false. Ids of
     * non-null releases are gathered first so the cache is searched with a single call for the
     * current report, then each release is flagged true if any returned row carries its id.
     */
    private Set<ReleaseAlreadyMatched> isUsedInAnotherMatch(Collection<Release> releases)
    {
        Set<ReleaseAlreadyMatched> releaseAlreadyMatchedSet = new HashSet<ReleaseAlreadyMatched>();
        List<String> musicbrainzReleaseIds = new ArrayList<String>();
        for (Release next : releases)
        {
            if (next != null)
            {
                musicbrainzReleaseIds.add(next.getId());
            }
        }
        List<MatchedToMusicBrainz> list = MatchedToMusicBrainzCache.findReportByReportIdAndReleaseIds(MatchedToMusicBrainzCache.getCurrentReportId(), musicbrainzReleaseIds);
        for (Release next : releases)
        {
            boolean isAlreadyUsed = false;
            for (MatchedToMusicBrainz mmb : list)
            {
                //Release is already matched by a different song
                if (next != null && mmb.getMusicbrainzId().equals(next.getId()))
                {
                    ReleaseAlreadyMatched releaseAlreadyMatched = new ReleaseAlreadyMatched(true, next);
                    releaseAlreadyMatchedSet.add(releaseAlreadyMatched);
                    isAlreadyUsed = true;
                    // The first matching row is enough; stopping here also keeps the release from
                    // being added to the set twice.
                    break;
                }
            }
            if (!isAlreadyUsed)
            {
                // Null releases also reach this branch, so the set can hold wrappers with a null
                // release, which the title checks skip.
                ReleaseAlreadyMatched releaseAlreadyMatched = new ReleaseAlreadyMatched(false, next);
                releaseAlreadyMatchedSet.add(releaseAlreadyMatched);
            }
        }
        return releaseAlreadyMatchedSet;
    }


    /**
     * Accepts a release if it is already matched for another song, or if its lowercased title
     * scores at least 0.4 against any lowercased release name of pm, compared as the album field;
     * otherwise rejects it. The first name that reaches the threshold ends the search for that
     * release, and the two sets are stored as the low title pair on pm.
     */
    private void checkReleaseTitleLow(MusicBrainzPotentialMatches pm, Set<ReleaseAlreadyMatched> releaseAlreadyMatchedSet)
    {
        Set<Release> acceptedTitleReleases = new HashSet<Release>();
        Set<Release> rejectedTitleReleases = new HashSet<Release>();
        MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking titles:" + releaseAlreadyMatchedSet.size());
        for (ReleaseAlreadyMatched nextOne : releaseAlreadyMatchedSet)
        {
            Release next = nextOne.getRelease();
            if (next == null)
            {
                continue;
            }
            //If already used by another match it might be the best match we have
            if (nextOne.isAlreadyMatched)
            {
                MainWindow.logger.severe("Added because used by another song:" + next.getId() + ':' + next.getTitle() );
                // Accepted without scoring, so a title far from every release name can still pass
                // both title checks.
                acceptedTitleReleases.add(next);
                continue;
            }
            boolean isMatched = false;
            for (String orig : pm.getReleaseNames())
            {
                // Both sides are lowercased with the same fixed locale so the scorer always sees
                // the same case on each side.
                String original = orig.toLowerCase(Locale.UK);
                String matched = next.getTitle().toLowerCase(Locale.UK);
                float score = Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), original, matched);
                MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking Title:Original:" + original + ":Matched:" + matched + ":score:" + score);
                if (score >= RELEASE_SCORER_LOW_THRESHOLD)
                {
                    MainWindow.logger.info("Added:" + next.getId() + ':' + next.getTitle());
                    acceptedTitleReleases.add(next);
                    isMatched = true;
                    break;
                }
            }
            // A release is rejected only after every release name in pm has scored below the
            // threshold; with no release names at all it is always rejected.
            if (!isMatched)
            {
                MainWindow.logger.info("Rejected:" + next.getId() + ':' + next.getTitle());
                rejectedTitleReleases.add(next);
            }
        }
        pm.setAcceptedTitleReleasesLow(acceptedTitleReleases);
        pm.setRejectedTitleReleasesLow(rejectedTitleReleases);
        MainWindow.logger.severe("Potential Release by Title Low Matched:" + acceptedTitleReleases.size() + ":Not Matched:" + rejectedTitleReleases.size());
    }

    /**
     * Works like the low title check but a title needs a score of at least 0.8; for example a best
     * score of 0.6 is accepted by the low check and rejected here.
     */
    private void checkReleaseTitleHigh(MusicBrainzPotentialMatches pm, Set<ReleaseAlreadyMatched> releaseAlreadyMatchedSet)
    {
        Set<Release> acceptedTitleReleases = new HashSet<Release>();
        Set<Release> rejectedTitleReleases = new HashSet<Release>();
        MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking titles:" + releaseAlreadyMatchedSet.size());
        for (ReleaseAlreadyMatched nextOne : releaseAlreadyMatchedSet)
        {
            Release next = nextOne.getRelease();
            if (next == null)
            {
                continue;
            }
            //If already used by another match it might be the best match we have
            if (nextOne.isAlreadyMatched)
            {
                MainWindow.logger.severe("Added because used by another song:" + next.getId() + ':' + next.getTitle() );
                acceptedTitleReleases.add(next);
                continue;
            }
            boolean isMatched = false;
            for (String orig : pm.getReleaseNames())
            {
                String original = orig.toLowerCase(Locale.UK);
                String matched = next.getTitle().toLowerCase(Locale.UK);
                float score = Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), original, matched);
                MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking Title:Original:" + original + ":Matched:" + matched + ":score:" + score);
                if (score >= RELEASE_SCORER_HIGH_THRESHOLD)
                {
                    MainWindow.logger.info("Added:" + next.getId() + ':' + next.getTitle());
                    acceptedTitleReleases.add(next);
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched)
            {
                MainWindow.logger.info("Rejected:" + next.getId() + ':' + next.getTitle());
                rejectedTitleReleases.add(next);
            }
        }
        pm.setAcceptedTitleReleasesHigh(acceptedTitleReleases);
        pm.setRejectedTitleReleasesHigh(rejectedTitleReleases);
        MainWindow.logger.severe("Potential Release by Title High Matched:" + acceptedTitleReleases.size() + ":Not Matched:" + rejectedTitleReleases.size());
    }

    /**
     * Asks the cache, by release id, whether the current report already has a match for this
     * release; a null release is logged and treated as not matched.
     */
    private boolean isReleaseMatchedToByAnotherSong(Release release)
    {
        if (release == null)
        {
            MainWindow.logger.severe("** Null release added to releases");
            return false;
        }
        return MatchedToMusicBrainzCache.isMusicbrainzIdMatchedForReport(MatchedToMusicBrainzCache.getCurrentReportId(), release.getId());
    }

    /**
     * Rejects each release that CompilationHelper.isMaybeVACompilation flags and accepts the rest,
     * storing the pair as the VA compilation sets on pm.
     */
    private void checkIsVACompilation(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        Set<Release> acceptedCompReleases = new HashSet<Release>();
        Set<Release> rejectedCompReleases = new HashSet<Release>();
        for (Release release : releases)
        {
            //Skip over null release
            if (release == null)
            {
                MainWindow.logger.severe("** Null release added to releases");

            }
            else
            {
                if (CompilationHelper.isMaybeVACompilation(release))
                {
                    MainWindow.logger.info("Rejected:" + release.getId() + ":" + release.getTitle());
                    rejectedCompReleases.add(release);
                }
                else
                {
                    MainWindow.logger.info("Added:" + release.getId() + ":" + release.getTitle());
                    acceptedCompReleases.add(release);
                }
            }
        }
        pm.setAcceptedVACompReleases(acceptedCompReleases);
        pm.setRejectedVACompReleases(rejectedCompReleases);
        MainWindow.logger.severe("Potential Release by:NotVA:" + acceptedCompReleases.size() + ":VA:" + rejectedCompReleases.size());
    }

    /**
     * Same split as the VA check but decided by isMaybeSACompilation, stored as the SA compilation
     * sets.
     */
    private void checkIsSACompilation(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        Set<Release> acceptedCompReleases = new HashSet<Release>();
        Set<Release> rejectedCompReleases = new HashSet<Release>();
        for (Release release : releases)
        {
            //Skip over null release
            if (release == null)
            {
                MainWindow.logger.severe("** Null release added to releases");
            }
            else
            {
                if (CompilationHelper.isMaybeSACompilation(release))
                {
                    MainWindow.logger.info("Rejected:" + release.getId() + ":" + release.getTitle());
                    rejectedCompReleases.add(release);
                }
                else
                {
                    MainWindow.logger.info("Added:" + release.getId() + ":" + release.getTitle());
                    acceptedCompReleases.add(release);
                }
            }
        }
        pm.setAcceptedSACompReleases(acceptedCompReleases);
        pm.setRejectedSACompReleases(rejectedCompReleases);
        MainWindow.logger.severe("Potential Release by SA:" + acceptedCompReleases.size() + ":NOT SA:" + rejectedCompReleases.size());
    }

    /**
     * Rejects releases whose release group primary type, lowercased, matches the single or EP type
     * name, and accepts any other type as well as releases whose primary type is null or empty.
     */
    private void checkIsSingle(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        Set<Release> acceptedSingleReleases = new HashSet<Release>();
        Set<Release> rejectedSingleReleases = new HashSet<Release>();
        for(Release release : releases)
        {
            //Skip over null release
            if (release == null)
            {
                MainWindow.logger.severe("** Null release added to releases");

            }
            else if (!Strings.isNullOrEmpty(release.getReleaseGroup().getPrimaryType()))
            {
                String releaseType = release.getReleaseGroup().getPrimaryType().toLowerCase(Locale.UK);
                if(releaseType.equalsIgnoreCase(MBWSReleaseGroupPrimaryType.SINGLE.getName()))
                {
                     rejectedSingleReleases.add(release);
                }
                else if (releaseType.equals(MBWSReleaseGroupPrimaryType.EP.getName()))
                {
                    rejectedSingleReleases.add(release);
                }
                else
                {
                    acceptedSingleReleases.add(release);
                }
            }
            else
            {
                acceptedSingleReleases.add(release);
            }
        }
        pm.setAcceptedSingleReleases(acceptedSingleReleases);
        pm.setRejectedSingleReleases(rejectedSingleReleases);
        MainWindow.logger.severe("Potential Release by Not Single:" + acceptedSingleReleases.size() + ":Single:" + rejectedSingleReleases.size());
    }

    private void checkNumberOfTracks(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        Set<Release> acceptedLengthReleases = new HashSet<Release>();
        Set<Release> rejectedLengthReleases = new HashSet<Release>();

        for (Release release : releases)
        {
            //Skip over null release
            if (release == null)
            {
                MainWindow.logger.severe("** Null release added to releases");
            }
            else
            {
                //A release has enough tracks if it has at least the same number of tracks
                //as the songs being matched, it may have more tracks but thats ok
                MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Check  release:" + release.getId() + ':' + release.getTitle());
                // The count spans the whole release from ReleaseHelper; for example with 10 songs
                // a 12-track release is accepted, an exactly 10-track one is accepted, and an
                // 8-track one is rejected.
                int trackCount = ReleaseHelper.countTracksInRelease(release);
                if (trackCount >= pm.getSongs().size())
                {
                    MainWindow.logger.info("Added:" + release.getId() + ":" + release.getTitle());
                    acceptedLengthReleases.add(release);
                }
                else
                {
                    MainWindow.logger.info("Rejected:" + release.getId() + ":" + release.getTitle());
                    rejectedLengthReleases.add(release);
                }
            }
        }
        pm.setAcceptedTrackTotalReleases(acceptedLengthReleases);
        pm.setRejectedTrackTotalReleases(rejectedLengthReleases);
        MainWindow.logger.severe("Potential Release by NoofTracks Enough:" + acceptedLengthReleases.size() + ":Not Enough:" + rejectedLengthReleases.size());
    }

    /**
     * Check using country preferences
     *
     * @param pm
     * @param releases
     */
    private void checkCountry(MusicBrainzPotentialMatches pm, Collection<Release> releases)
    {
        // Releases first pass or fail on isMatchingCountry, then the split is topped up so that at
        // least five are accepted where enough releases exist.
        Set<Release> acceptedCountryReleases = new HashSet<Release>();
        Set<Release> rejectedCountryReleases = new HashSet<Release>();
        MainWindow.logger.fine(pm.getFirstReleaseName() + ':' + "Checking countries:" + releases.size());
        for (Release next : releases)
        {
            if (next == null)
            {
                MainWindow.logger.severe("** Null release added to releases");
            }
            else
            {
                if(isMatchingCountry(next))
                {
                    MainWindow.logger.info("Added:" + next.getId() + ':' + next.getTitle() + ":" + next.getCountry());
                    acceptedCountryReleases.add(next);
                }
                else
                {
                    MainWindow.logger.info("Rejected:" + next.getId() + ':' + next.getTitle() + next.getCountry());
                    rejectedCountryReleases.add(next);
                }
            }
        }

        //Top up the accepted releases from the rejected ones if too few were accepted
        if (acceptedCountryReleases.size() < MINIMUM_NO_OF_COUNTRIES)
        {
            if (rejectedCountryReleases.size() > 0)
            {
                // Number still needed; for example 2 accepted and 10 rejected gives 3, so three
                // rejected releases move over and seven stay rejected, while with only 1 rejected
                // the loop stops after moving it because the iterator runs out.
                int limit = MINIMUM_NO_OF_COUNTRIES - acceptedCountryReleases.size();

                // HashSet iteration order is unspecified, so which rejected releases get moved
                // follows no preference.
                Iterator<Release> iterator = rejectedCountryReleases.iterator();

                for (int i = 0; i < limit && iterator.hasNext(); i++)
                {
                    Release rejectedRelease = iterator.next();
                    acceptedCountryReleases.add(rejectedRelease);
                    // Removing through the iterator drops the moved release from the rejected set
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        // The rejected set is stored after the top-up, so a moved release appears only in the
        // accepted set.
        pm.setAcceptedCountryReleases(acceptedCountryReleases);
        pm.setRejectedCountryReleases(rejectedCountryReleases);

        MainWindow.logger.severe("Potential Release by Country Match:" + acceptedCountryReleases.size() + ":Not Match:" + rejectedCountryReleases.size());
    }

    /**
     * Accepts a release with no country, a country of GB or US in any case, or one equal ignoring
     * case to any preferred country code in UserPreferences that ISOCountry recognises; preference
     * codes it cannot resolve are ignored. The caller must pass a non-null release.
     */
    private boolean isMatchingCountry(Release release)
    {
        //If no country specified always consider it correct
        if (release.getCountry() != null && !release.getCountry().isEmpty())
        {
            //Always consider either US or GB a match
            if (release.getCountry().equalsIgnoreCase("GB")  || release.getCountry().equalsIgnoreCase("US"))
            {
                return true;
            }
            for (String next : UserPreferences.getInstance().getPreferredCountries())
            {
                // Preference codes are uppercased before the lookup, so a lowercase entry is
                // resolved in its uppercase form.
                ISOCountry.Country preferredCountry = ISOCountry.getCountryByCode(next.toUpperCase(Locale.UK));
                if (preferredCountry != null)
                {
                    if (release.getCountry().equalsIgnoreCase(preferredCountry.getCode()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
