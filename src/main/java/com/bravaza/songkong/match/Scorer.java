package com.bravaza.songkong.match;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.jthinksearch.client.schema.MusicBrainzReleaseDateComparator;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupPrimaryType;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupSecondaryType;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.jthinksearch.client.schema.ReleaseStatus;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.musicschema.ReleaseGroup;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.ReleaseWrap;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.classical.ClassicalComposerTransformer;
import com.bravaza.songkong.analyse.classical.ClassicalMusicArtistCreditChecker;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtistNameHandler;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.analyse.track.TrackNameHandler;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.simmetrics.ArtistReplacementsSimplifier;
import com.bravaza.songkong.match.simmetrics.EquivalentCharsSimplifier;
import com.bravaza.songkong.match.simmetrics.RemovalPlurals;
import com.bravaza.songkong.match.simmetrics.SpecialReplacementsSimplifier;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.simmetrics.MultisetMetric;
import org.simmetrics.StringMetric;
import org.simmetrics.builders.StringMetricBuilder;
import org.simmetrics.metrics.CosineSimilarity;
import org.simmetrics.simplifiers.Simplifier;
import org.simmetrics.simplifiers.Simplifiers;
import org.simmetrics.tokenizers.Tokenizers;

/**
 * Takes the tracks for a release and a group of songs and returns a score for how well these songs match the
 * tracks
 */
public abstract class Scorer {


    /**
     * Range in seconds within which the song duration is compared with the track duration
     */
    protected static final int TRACK_LENGTH_RANGE_IN_SECONDS = 10;

    /**
     * A song scoring at least this against a track is treated as decisively matched to that track
     */
    protected static final int MIN_TRACK_SCORE_TO_SKIP_CHECKING_OTHER_TRACKS_AGAINST_SONG = 95;

    public static final String VARIOUS_STRING_MATCH = "various";

    public static final String GREATEST_HITS_STRNG_MATCH = "greatest hits";

    /**
     * Minimum score for the song artist to be regarded as matching the track artist credit
     */
    private static final float ARTIST_SCORE_THRESHOLD = 0.7f;
    /**
     * Classical credits are scored by ClassicalMusicArtistCreditChecker, and that score must
     * exceed this lower bar. Ordinary artists must exceed 0.7.
     */
    private static final float CLASSICAL_ARTIST_SCORE_THRESHOLD = 0.6f;

    /**
     * Title similarity must exceed this value strictly in isGoodArtistAndTitleMatch. compareValues
     * also logs results strictly between this value and 0.7 as near misses.
     */
    private static final float TRACK_SCORE_THRESHOLD = 0.6f;   

    /**
     * Releases with at most this many mediums are scored in one matrix covering every track.
     * Larger releases go to the box set scorers.
     */
    private static final int MAX_NO_OF_DISCS_TO_CHECK_SONGS_AGAINST_ALL_DISCS_IN_ONE_SWEEP = 4;

    /**
     * When a multi-disc song group's sub-disc grouping has at least this many discs and the
     * release has fewer mediums than that, calculateReleaseScore rejects the release outright.
     */
    public static final int MIN_BOXSET_SIZE = 5;

    /**
     * Both strings must be shorter than this for the cosine metrics to be used. From this length
     * on, compareValues falls back to wordByWordMatch.
     */
    private static final int MAX_LENGTH_OF_STRING_TODO_COSINE_MATCHING = 80;

    /**
     * An incomplete single folder is matched against a large box set only when it holds fewer
     * songs than this.
     */
    public static final int MAX_SONGS_TO_DO_SINGLE_FOLDER_MATCH_TO_ALBUM = 200;

    public static final int MIN_NUMSOURCES_WHEN_CHECKING_ACOUSTID_FOR_SINGLE_SONG_MATCH = 5;

    /**
     * The three metrics are static, built once in the static block and shared by every call and
     * every subclass instance.
     */
    private static StringMetric artistMetric;

    private static StringMetric titleMetric;
    
    private static StringMetric fieldMetric;

    static {
        artistMetric = getArtistMetric();
        titleMetric  = getTitleMetric();
        fieldMetric  = getFieldMetric();
    }

    /**
     * Compare source and destination values using the Metric bests suited for that field
     *
     * @param originalField
     * @param originalValue
     * @param matchedValue
     * @return
     */
    public static float compareValues(int originalField, String originalValue, String matchedValue)
    {
        // Both values must be non-null. The checks run cheapest first, and their order fixes the
        // result. An empty matched value scores 0 even against an empty original. Equality scores
        // 1.0 before containment is tried. Containment scores 0.75 whatever the length difference,
        // so "love" against "love me do" scores 0.75.
        MainWindow.logger.finest("Starting Compare Records orig:"+originalValue+" matched:"+matchedValue);

        //If zero length we have a complete mismatch as string has zero length
        if(matchedValue.length()==0)
        {
            return 0;
        }

        //An equality in the fields yelds a perfect score
        if(originalValue.equals(matchedValue))
        {
            return 1.0f;
        }

        if(originalValue.contains(matchedValue) || matchedValue.contains(originalValue))
        {
            return 0.75f;
        }
      
        if(originalValue.length() < MAX_LENGTH_OF_STRING_TODO_COSINE_MATCHING && matchedValue.length() < MAX_LENGTH_OF_STRING_TODO_COSINE_MATCHING)
        {
            // Below 80 characters each, the field decides the metric. The ARTIST and TITLE
            // ordinals pick their own pipelines. Any other int, including one that is no
            // SongFieldKey ordinal, uses the field metric.
            float result1 = 0;
            //Match Artist
            if(originalField==SongFieldKey.ARTIST.ordinal())
            {
                result1 = artistMatch(originalValue,matchedValue);
            }
            //Match Title
            else if(originalField == SongFieldKey.TITLE.ordinal())
            {
                result1 = titleMatch(originalValue,matchedValue);
            }
            else
            {
                result1 = fieldMatch(originalValue,matchedValue);
            }

            // This only logs results strictly between 0.6 and 0.7; result1 is returned unchanged.
            if(result1 > TRACK_SCORE_THRESHOLD && result1 < 0.7f)
            {
                MainWindow.logger.config("NearMissResultIs:"+originalValue+":"+matchedValue+":"+result1);
            }
            return result1;
        }
        else
        {
            // Fallback to standard word by word match, but more lenient
            float similarity = wordByWordMatch(originalValue.toLowerCase(Locale.UK), matchedValue.toLowerCase(Locale.UK));
            // The word ratio is scaled by 0.8, so a long string whose every word matches, without
            // being equal, scores 0.8. That is below the 1.0 of equality. 4 of 5 words gives 0.64.
            if (similarity > 0)
            {
                MainWindow.logger.fine("Matched record:" + originalField + ":" + originalValue + ":" + matchedValue+" wordbyword");
                return 0.8f * similarity;
            }

            MainWindow.logger.fine("No Matched record:" + originalField + ":" + originalValue + ":" + matchedValue);
            return 0;
        }
    }


    private static float fieldMatch(String s1,String s2)
    {
        return fieldMetric.compare(s1,s2);
    }

    private static float artistMatch(String s1,String s2)
    {
        return artistMetric.compare(s1,s2);
    }

    private static float titleMatch(String s1, String s2)
    {
        // Only the original's mix part is stripped, and only when the matched title has none. Even
        // then it is stripped only when the original is recognised as a mix or remix. A matched
        // title that carries its own suffix is compared in full with the original.
        String originalShort = MusicBrainzNameParser.getShortTitle(s1);
        String matchedShort = MusicBrainzNameParser.getShortTitle(s2);
        //If the original has a mix part but the matched title does not, compare the short original title when
        //the original is a mix or remix
        float result1;
        if(!s1.equals(originalShort) && s2.equals(matchedShort))
        {
            if(
                    MusicBrainzNameParser.isNameWithRemix(s1)
                            ||
                            MusicBrainzNameParser.isNameWithMix(s1)
                    )
            {
                result1 = titleMetric.compare(originalShort, s2);
            }
            else
            {
                result1 = titleMetric.compare(s1, s2);
            }
        }
        else
        {
            result1 = titleMetric.compare(s1,s2);
        }
        return result1;
    }

    private static MultisetMetric<String> getLoggingMetric() {
        MultisetMetric<String> loggingMetric = new MultisetMetric<String>() {

           final CosineSimilarity<String> cos = new CosineSimilarity<String>();

            @Override
            public float compare(Multiset<String> s1, Multiset<String> s2) {
                float result = cos.compare(s1, s2);
                MainWindow.logger.warning("s1:"+s1+"s2:"+s2+":score:"+result);
                return result;
            }
        };

        return loggingMetric;

    }

    /**
     * Use cosine metrics to compare two artist fields.
     *
     * The strings are simplified, split on separators and then into words, common words are removed, plurals are
     * removed and the words are tokenized into 3-grams before being compared.
     *
     * @return the artist metric
     */
    private static StringMetric getArtistMetric() {

        // Order matters here. The strings are simplified before any split. The split on ';' and
        // ',' comes before the composer transform, so each credited artist is transformed alone.
        // Common words are dropped only after the whitespace split, so "the" inside a longer word
        // stays. The 3-grams are taken last, so the cosine compares character trigrams, not whole
        // words.
        Set<String> commonWords = Sets.newHashSet("the", "and");


        StringMetric metric =
                StringMetricBuilder.with(new CosineSimilarity())
                        .simplify(new EquivalentCharsSimplifier())
                        .simplify(Simplifiers.toLowerCase())
                        .simplify(Simplifiers.removeDiacritics())
                        .simplify(new ArtistReplacementsSimplifier())
                        .tokenize(Tokenizers.pattern("[;,]"))
                        .transform(new ClassicalComposerTransformer())
                        .tokenize(Tokenizers.whitespace())
                        .filter(Predicates.not(Predicates.in(commonWords)))
                        .transform(new RemovalPlurals())
                        .tokenize(Tokenizers.qGram(3))
                        .build();
        return metric;
    }

    private static StringMetric getTitleMetric() {

        // These are the same steps as the artist metric, but with special replacements instead of
        // artist replacements and no split on ';' or ','. The common word filter uses exact,
        // case-sensitive equality, so it only works because lower casing runs first.
        Set<String> commonWords = Sets.newHashSet("the", "and");

        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        SpecialReplacementsSimplifier srs = new SpecialReplacementsSimplifier();
        Simplifier nd = Simplifiers.removeDiacritics();
        Simplifier cs = Simplifiers.toLowerCase();

        StringMetric metric =
                StringMetricBuilder.with(new CosineSimilarity())
                        .simplify(ecs)
                        .simplify(srs)
                        .simplify(nd)
                        .simplify(cs)
                        .tokenize(Tokenizers.whitespace())
                        .filter(Predicates.not(Predicates.in(commonWords)))
                        .transform(new RemovalPlurals())
                        .tokenize(Tokenizers.qGram(3))
                        .build();

        return metric;
    }

    /**
     * Used to match fields other than artist and title
     *
     * @return
     */
    private static StringMetric getFieldMetric()
    {
        // This builds the same pipeline as the title metric. Titles differ from other fields only
        // through the mix handling in titleMatch.
        Set<String> commonWords = Sets.newHashSet("the", "and");
        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        SpecialReplacementsSimplifier srs = new SpecialReplacementsSimplifier();
        Simplifier nd = Simplifiers.removeDiacritics();
        Simplifier cs = Simplifiers.toLowerCase();

        StringMetric metric =
                StringMetricBuilder.with(new CosineSimilarity())
                        .simplify(ecs)
                        .simplify(srs)
                        .simplify(nd)
                        .simplify(cs)
                        .tokenize(Tokenizers.whitespace())
                        .filter(Predicates.not(Predicates.in(commonWords)))
                        .transform(new RemovalPlurals())
                        .tokenize(Tokenizers.qGram(3))
                        .build();

        return metric;
    }

    /**
     * Word by word comparison, used for long strings, returns the number of matching words divided by the word count
     * of the longer string.
     *
     * @param source
     * @param destination
     * @return
     */
    public static float wordByWordMatch(String source, String destination)
    {
        // Each source word counts once if any destination word equals it after plural removal. The
        // total is divided by the larger word count: "the cat sat" against "the cat sat down"
        // gives 3 matches over 4 words, 0.75. Repeated source words each count, so "the the"
        // against "the" gives 2 over 2, 1.0.
        RemovalPlurals rp = new RemovalPlurals();

        // We first use a simple word by word comparsion length of word longest string
        source = Strings.nullToEmpty(simplifyStringWithoutUsingSimmetrics(source));
        destination = Strings.nullToEmpty(simplifyStringWithoutUsingSimmetrics(destination));
        // The split is on single spaces only, so a double space yields an empty word that counts
        // toward the length.
        String[] destinationWords = destination.toLowerCase(Locale.UK).split("[ ]");
        String[] sourceWords = source.toLowerCase(Locale.UK).split("[ ]");
        int countOfMatches = 0;
        for(String sourceWord:sourceWords)
        {
            for(String destinationWord:destinationWords)
            {
                if(rp.apply(sourceWord).equals(rp.apply(destinationWord)))
                {
                    countOfMatches++;
                    break;
                }
            }
        }

        int length = sourceWords.length;
        if(destinationWords.length > length)
        {
            length = destinationWords.length;
        }

        if(countOfMatches > 0)
        {
            float similarity = ((float)countOfMatches) / length;
            MainWindow.logger.finest("Word by Word Match record:Lucene:" + source + ":" + destination + "count:" + countOfMatches + ":total:" + sourceWords.length + ":similarity:" + similarity);
            return similarity;
        }

        return 0;
    }

    /**
     * Simplify string using equivalent chars, special replacements, diacritic removal and lower casing but without
     * a simmetrics metric
     *
     * @return
     */
    public static String simplifyStringWithoutUsingSimmetrics(String s)
    {
        // Null passes through unchanged; wordByWordMatch turns it into an empty string.
        if (s == null)
        {
            return null;
        }
        // The simplifiers run in the same order as in the title metric, so wordByWordMatch sees
        // text normalised the way the cosine path sees it, but not tokenised.
        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        SpecialReplacementsSimplifier srs = new SpecialReplacementsSimplifier();
        Simplifier nd = Simplifiers.removeDiacritics();
        Simplifier cs = Simplifiers.toLowerCase();
        s = ecs.simplify(s);
        s = srs.simplify(s);
        s = nd.simplify(s);
        s = cs.simplify(s);

        return s;
    }


    /**
     * Compare duration of Song against duration of recording, the closer they are the higher the score
     * @param mp3Tag songs metadata
     * @param matchRecording recording being matched to
     * @param overrideRating if you want to override rating for matching this value
     * @return duration rating or zero, zero if no recording or no length defined for recording
     */
    public static int calculateRecordingDuration(Song mp3Tag, Recording matchRecording, Integer overrideRating) {
        if(SongKong.isStopTask()){
            return 0;
        }

        if (matchRecording == null || matchRecording.getLength() == null) {
            return 0;
        }

        // DURATION must hold a whole number, or parseLong throws NumberFormatException. The
        // recording length must be in the same unit for the 10 second range to apply.
        long dur = Long.parseLong(mp3Tag.getFieldValue(SongFieldKey.DURATION));
        //Score falls off as the difference in seconds grows
        int diffInSeconds = (int) Math.abs(dur - matchRecording.getLength().intValue());
        float similarity = 0f;
        // The test is a strict less-than, so only differences of 0 to 9 seconds score. With 3
        // seconds apart and a weighting of 20 the result is (int)(20 * 0.8) = 16. An override
        // replaces the default weighting entirely.
        if (Math.abs(diffInSeconds) < TRACK_LENGTH_RANGE_IN_SECONDS) {
            switch (diffInSeconds) {
                case 0:
                case 1: {
                    similarity = 1.0f;
                    break;
                }
                case 2: {
                    similarity = 0.9f;
                    break;
                }
                case 3:
                case 4: {
                    similarity = 0.8f;
                    break;
                }
                case 5:
                case 6: {
                    similarity = 0.6f;
                    break;
                }
                case 7:
                case 8: {
                    similarity = 0.4f;
                    break;
                }
                case 9:
                case 10: {
                    similarity = 0.2f;
                    break;
                }
                default: {
                    similarity = 0f;
                    break;
                }
            }
        }
        if (similarity > 0) {
            if(overrideRating!=null)
            {
                return (int) (overrideRating * similarity);
            }
            else{
                return (int) (ReleaseScoreWeighting.getTrackDurationScore() * similarity);
            }
        } else {
            return 0;
        }
    }

    /**
     * Compare duration of Song against duration of track, the closer they are the higher the score
     *
     * @param song
     * @param matchTrackDur
     * @param overrideRating
     * @return
     */
    public static int calculateTrackDuration(Song song, Integer matchTrackDur, Integer overrideRating) {
        if(SongKong.isStopTask()){
            return 0;
        }
        if (matchTrackDur == null) {
            return 0;
        }

        // Here the range test is inclusive, so tracks 10 seconds apart still score 0.2 of the
        // weighting: (int)(25 * 0.2) = 5.
        long dur = Long.parseLong(song.getFieldValue(SongFieldKey.DURATION));
        //Score falls off as the difference in seconds grows
        int diffInSeconds = (int) Math.abs(dur - matchTrackDur);
        float similarity = 0f;
        if (Math.abs(diffInSeconds) <= TRACK_LENGTH_RANGE_IN_SECONDS) {
            switch (diffInSeconds) {
                case 0:
                case 1: {
                    similarity = 1.0f;
                    break;
                }
                case 2: {
                    similarity = 0.9f;
                    break;
                }
                case 3:
                case 4: {
                    similarity = 0.8f;
                    break;
                }
                case 5:
                case 6: {
                    similarity = 0.6f;
                    break;
                }
                case 7:
                case 8: {
                    similarity = 0.4f;
                    break;
                }
                case 9:
                case 10: {
                    similarity = 0.2f;
                    break;
                }
                default: {
                    similarity = 0f;
                    break;
                }
            }
        }
        if (similarity > 0) {
            if(overrideRating!=null)
            {
                return (int) (overrideRating * similarity);
            }
            else{
                return (int) (ReleaseScoreWeighting.getTrackDurationScore() * similarity);
            }
        } else {
            return 0;
        }
    }

    /**
     * Compare duration of Song against duration of track, zero if track has no length
     *
     * @param song
     * @param matchTrack
     * @param overrideRating
     * @return
     */
    public static int calculateTrackDuration(Song song, Medium.TrackList.Track matchTrack, Integer overrideRating) {
        if(matchTrack.getLength()==null)
        {
            return 0;
        }
        return calculateTrackDuration(song,matchTrack.getLength().intValue(),overrideRating);
    }

    /** Are any matched songs out of duration with their tracks
     *
     * Unless track durations out of range are allowed, every song out of duration is added to the score and true is returned
     *
     * @param songGroup
     * @param songs
     * @param score
     * @param release
     * @param isAllowTrackDurationsOutOfRange
     * @return
     */
    public boolean isSomeTracksOutOfDuration(SongGroup songGroup, List<Song> songs, Score score, Release release,boolean isAllowTrackDurationsOutOfRange)
    {
        MainWindow.logger.info(songGroup.getKey()+":Checking Release Durations:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":"+release.getId()+":"+release.getTitle());
        if(SongKong.isStopTask())
        {
            return false;
        }
        boolean isOutOfDuration  = false;
        // The result keys index songs and the values index the flattened track list of the whole
        // release. This list must follow the order the matrix columns used.
        List<Medium.TrackList.Track> trackOnRelease = ReleaseHelper.createListOfTracksInRelease(release);
        for(Map.Entry<Integer,Integer> next:score.getResults().entrySet())
        {
            //Get song at that offset
            Song song = songs.get(next.getKey());
            long seconds = Long.parseLong(song.getFieldValue(SongFieldKey.DURATION));

            //Get trackNo
            int trackOffset = next.getValue();
            Medium.TrackList.Track track = trackOnRelease.get(trackOffset);

            if ((!Validation.isTrackLengthWithinDuration(track, seconds))) {
                // When out of range durations are allowed the mismatch is ignored entirely.
                // Nothing is logged or recorded, and the method still returns false.
                if(!isAllowTrackDurationsOutOfRange)
                {
                    CmdLogger.writeToBothLogs(songGroup, "Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + ":" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":" + track.getLength().longValue());
                    score.addSongOutOfDuration(song);
                    isOutOfDuration =  true;
                }
            }
        }
        return isOutOfDuration;
    }

    /**
     * Check song against trackIndex track on medium
     * @param toberemoved counts the checks made
     * @param songIndex
     * @param mediumPos
     * @param trackIndex
     * @param song
     * @param release
     * @param trackCountOnMedium
     * @param matrix
     * @param tracks
     * @param isClassical
     * @param tracksAlreadyMatched
     * @param isShortcutMatch
     * @return whether completely matched and can move onto next song
     *
     */
    private boolean checkSongAgainstTrackOnMedium(AtomicInteger toberemoved, int songIndex, int mediumPos, int trackIndex,
                                                  Song song, Release release,
                                                  int trackCountOnMedium, Matrix matrix, List<Medium.TrackList.Track> tracks,
                                                  boolean isClassical, HashSet<Integer> tracksAlreadyMatched, boolean isShortcutMatch) {
        //If already matched then set score to zero
        if(tracksAlreadyMatched.contains(trackIndex))
        {
            matrix.addResult(songIndex, trackIndex, 0);
        }
        else
        {
            toberemoved.incrementAndGet();
            Medium.TrackList.Track track = tracks.get(trackIndex);
            // trackIndex + 1 is passed both as the contiguous number and as the on-disc track
            // number, because this path scores one medium at a time. mediumPos is passed through
            // unchanged as the disc number, so callers must give the disc number, not a zero based
            // position.
            int value = calculateTrackScoreWithinRelease(songIndex,song, track, trackIndex + 1, mediumPos,trackIndex + 1, release, isClassical );
            MainWindow.logger.finest(songIndex + ":" +trackIndex + ":" + value);
            matrix.addResult(songIndex, trackIndex, value);

            //If found match above threshold then exactly one song can go in that track
            if (value >= MIN_TRACK_SCORE_TO_SKIP_CHECKING_OTHER_TRACKS_AGAINST_SONG) {
                // Adding the track to the shared set stops every later song from being scored
                // against it. Those later songs get 0 in this column and are not counted in
                // toberemoved.
                tracksAlreadyMatched.add(trackIndex);
                //Add zeros to all scores for earlier tracks on the Medium for this song,
                //and stop checking for this song because its decisively matched
                if (isShortcutMatch) {
                    // Only the diagonal pass sets isShortcutMatch. That pass reaches the decisive
                    // track without visiting the earlier tracks, so their cells are zeroed here.
                    // In the off-diagonal pass the earlier cells already hold real scores and keep
                    // them. Only the cells after the decisive track are forced to 0.
                    for (int k = 0; k < trackIndex; k++) {
                        matrix.addResult(songIndex, k, 0);
                    }
                }
                //Now add zero to all all songs from track onwards so that song is not matched elsewhere
                for (int k = trackIndex+1; k < trackCountOnMedium; k++) {
                    matrix.addResult(songIndex, k, 0);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Compares the song against every track on the release
     *
     * @param songIndex offset of song being checked
     * @param song song being checked
     * @param release
     * @param isDiagonalMatrixOnly
     * @param matrix
     * @param trackCount
     * @param tracksAlreadyMatched
     * @param isClassical are we checking against a classical release
     */
    private void checkSongAgainstMediums(int songIndex, Song song, Release release, boolean isDiagonalMatrixOnly,  Matrix matrix
            , int trackCount, HashSet<Integer> tracksAlreadyMatched, boolean isClassical) {
        // The column index runs across all mediums in order. After a 12 track first disc, track 3
        // of disc 2 is column 14 and is passed on as contiguous number 15. mediumPos + 1 and
        // trackOnMediumIndex + 1 give its disc and on-disc numbers, 2 and 3.
        int contiguousTrackIndex = 0;
        for (int mediumPos=0; mediumPos<release.getMediumList().getMedium().size(); mediumPos++) {
            Medium m = release.getMediumList().getMedium().get(mediumPos);
            for (int trackOnMediumIndex=0; trackOnMediumIndex<m.getTrackList().getDefTrack().size(); trackOnMediumIndex++) {

                MainWindow.logger.fine("Checking:songIndex"+songIndex+":trackIndex:"+contiguousTrackIndex);
                //If diagonal match only score the diagonal
                if (isDiagonalMatrixOnly) {
                    // Diagonal mode scores only the cell where the song index equals the column
                    // index, and every other cell is 0. It can therefore only find matches when
                    // the songs are already in release order.
                    if (songIndex == contiguousTrackIndex) {
                        Medium.TrackList.Track track = m.getTrackList().getDefTrack().get(trackOnMediumIndex);
                        int value = calculateTrackScoreWithinRelease(songIndex, song, track, (contiguousTrackIndex + 1) , mediumPos+1,  trackOnMediumIndex + 1, release, isClassical);
                        matrix.addResult(songIndex, contiguousTrackIndex, value);
                    } else {
                        matrix.addResult(songIndex, contiguousTrackIndex, 0);
                    }
                } else {
                    //If already found match in a track then it cannot be matched again, only a one to one mapping
                    if(tracksAlreadyMatched.contains(contiguousTrackIndex))
                    {
                        matrix.addResult(songIndex, contiguousTrackIndex, 0);
                        MainWindow.logger.fine("TrackAlreadyAllocated:songIndex:" + songIndex + ":trackIndex:" + contiguousTrackIndex + ":" + 0);
                    }
                    else
                    {
                        Medium.TrackList.Track track = m.getTrackList().getDefTrack().get(trackOnMediumIndex);
                        int value = calculateTrackScoreWithinRelease(songIndex, song, track, (contiguousTrackIndex + 1), mediumPos + 1,  trackOnMediumIndex +1, release, isClassical);
                        matrix.addResult(songIndex, contiguousTrackIndex, value);
                        MainWindow.logger.fine(songIndex + ":" + contiguousTrackIndex + ":" + value);

                        //If found match above threshold then exactly one song can go in that track
                        if (value >= MIN_TRACK_SCORE_TO_SKIP_CHECKING_OTHER_TRACKS_AGAINST_SONG) {
                            MainWindow.logger.fine("DecisiveMatch:songIndex:"+songIndex+":trackIndex:"+contiguousTrackIndex);
                            // A decisive match claims the column for this song. The columns after
                            // it are zeroed and the method returns without visiting the remaining
                            // tracks or mediums. The columns before it keep the scores already
                            // computed.
                            tracksAlreadyMatched.add(contiguousTrackIndex);

                            //Now add zero to all all songs from track onwards so that song is not matched elsewhere
                            for (int k = contiguousTrackIndex + 1; k < trackCount; k++)
                            {
                                matrix.addResult(songIndex, k, 0);
                                MainWindow.logger.fine("Adding DummyRow:songIndex:" + songIndex + ":trackIndex:" + k + ":0");
                            }
                            return;
                        }
                    }
                }
                contiguousTrackIndex++;
            }
        }
    }

    private void scoreSongs(List<Song> songs, Release release, boolean isDiagonalMatrixOnly,  Matrix matrix
            , int trackCount, boolean isClassical) {
        // One set serves all songs, so songs are processed in list order. An earlier song that
        // decisively matches a track claims it before later songs are scored, and every later song
        // gets 0 in that column even if it would have scored higher.
        HashSet<Integer> tracksAlreadyMatched = new HashSet<Integer>();
        for (int songIndex=0; songIndex<songs.size(); songIndex++) {
            Song song = songs.get(songIndex);
            checkSongAgainstMediums(songIndex, song, release, isDiagonalMatrixOnly, matrix,
                    trackCount, tracksAlreadyMatched, isClassical);

            //For tracks with no matches add zeros
            for (int dummyTracks = trackCount; dummyTracks < songs.size(); dummyTracks++) {
                // When there are more songs than tracks, columns from trackCount up to the song
                // count pad the row with zeros. This keeps every row as wide as the square matrix:
                // 7 songs against 5 tracks pads columns 5 and 6.
                matrix.addResult(songIndex, dummyTracks, 0);
            }
        }
    }

    public void scoreMatrix(
            Release release
            , int trackCountOnRelease
            , Matrix matrix
            , AnalysisStats stats
            , List<Song> songs
            , CancelableTask cancelableTask
            , boolean isClassical
            , boolean isDiagonalMatrixOnly) {

        if(SongKong.isStopTask() || cancelableTask.isCancelTask())
        {
            return;
        }

        //Score every song against the tracks, a decisively matched track cannot be matched by another song
        scoreSongs(songs,release,isDiagonalMatrixOnly,matrix,trackCountOnRelease,isClassical);

        //Add dummy Rows so we can transform matrix to square and run Hungarian algorithm
        if (trackCountOnRelease > songs.size()) {
            // The extra rows make the matrix square. With 3 songs and 5 tracks, rows 3 and 4 are
            // filled with zeros for all 5 columns, giving a 5 by 5 matrix, and 2 tracks are
            // recorded as non matching.
            for (int dummySongs=songs.size(); dummySongs<trackCountOnRelease;dummySongs++) {
                for (int trackIndex=0; trackIndex<trackCountOnRelease; trackIndex++) {
                    matrix.addResult(dummySongs, trackIndex, 0);
                }
            }
            //Store non matching tracks for display purposes
            stats.setNonMatchingTrackCount(trackCountOnRelease-songs.size());
        }
    }

    public void scoreMatrixForMedium(
            int discNum
            , Release release
            , int trackCountOnMedium
            , Matrix matrix
            , AnalysisStats stats
            , List<Song> songs
            , List<Medium.TrackList.Track> tracks
            , CancelableTask cancelableTask
            , boolean isClassical
            , boolean isDiagonalMatrixOnly) {

        if(SongKong.isStopTask() || cancelableTask.isCancelTask())
        {
            return;
        }

        // The set of claimed tracks is local to this call, so a claim on one medium never blocks a
        // column when another medium is scored.
        HashSet<Integer> tracksAlreadyMatched = new HashSet<Integer>();
        AtomicInteger toberemoved = new AtomicInteger();
        for (int songIndex=0; songIndex<songs.size(); songIndex++)
        {
            Song song = songs.get(songIndex);

            if(isDiagonalMatrixOnly)
            {
                for (int tracksOnMediumIndex = 0; tracksOnMediumIndex < trackCountOnMedium; tracksOnMediumIndex++)
                {
                    //Match along the Diagonal
                    if (tracksOnMediumIndex == songIndex)
                    {
                        checkSongAgainstTrackOnMedium(toberemoved,songIndex, discNum,tracksOnMediumIndex, song, release, trackCountOnMedium,
                                matrix,tracks,isClassical,tracksAlreadyMatched,true);
                    }
                    else if (tracksOnMediumIndex != songIndex)
                    {
                        matrix.addResult(songIndex, tracksOnMediumIndex, 0);
                    }
                }
            }

            //Diagonal first, if decisively matched no need to check the other tracks
            else if(songIndex < trackCountOnMedium
                    && checkSongAgainstTrackOnMedium(toberemoved,songIndex, discNum,songIndex, song, release, trackCountOnMedium,
                        matrix, tracks, isClassical, tracksAlreadyMatched, true))
            {
               //Add dummy rows so matrix is always square
                for (int j = trackCountOnMedium; j < songs.size(); j++)
                {
                    // Reached only when the diagonal cell was a decisive match. In that case
                    // checkSongAgainstTrackOnMedium has already zeroed every other track column of
                    // this row, so only the padding columns beyond the track count remain.
                    matrix.addResult(songIndex, j, 0);
                }
            }

            //Off Diagonal matches
            else
            {
                // Reached when the diagonal was not decisive, or when the song index lies beyond
                // the last track so no diagonal cell exists. The loop stops at the first decisive
                // match. The check zeroes the cells after that match, and the cells before it keep
                // their scores.
                for (int tracksOnMediumIndex = 0; tracksOnMediumIndex < trackCountOnMedium; tracksOnMediumIndex++)
                {
                    //Skip diagonal because we already done
                    if (tracksOnMediumIndex == songIndex)
                    {
                        continue;
                    }

                    // On cancel the loop stops and the rest of the row is left unset. Any further
                    // use of the matrix then depends on the caller noticing the cancellation.
                    if(SongKong.isStopTask() || cancelableTask.isCancelTask())
                    {
                        break;
                    }

                    if(checkSongAgainstTrackOnMedium(toberemoved,songIndex, discNum,tracksOnMediumIndex, song, release, trackCountOnMedium,
                            matrix, tracks, isClassical, tracksAlreadyMatched, false))
                    {
                        break;
                    }
                }

                //Add dummy rows so matrix is always square
                for (int j = trackCountOnMedium; j < songs.size(); j++)
                {
                    matrix.addResult(songIndex, j, 0);
                }
            }
        }

        //Add dummy Rows so we can transform matrix to square and run Hungarian algorithm
        if (trackCountOnMedium > songs.size()) {
            // Same padding as scoreMatrix, sized to this medium's track count rather than the
            // whole release.
            for (int dummySongs=songs.size(); dummySongs<trackCountOnMedium;dummySongs++) {
                for (int trackIndex=0; trackIndex<trackCountOnMedium; trackIndex++) {
                    matrix.addResult(dummySongs, trackIndex, 0);
                }
            }
            //Store non matching tracks for display purposes
            stats.setNonMatchingTrackCount(trackCountOnMedium-songs.size());
        }
    }




    /**
     * Calculate score for how the track number of this song matches the track position in the release
     *
     * @param songIndex song we are checking
     * @param contiguousTrackNo the contiguous track number on the release (starts at 1)
     * @param discNum the disc number we are checking against
     * @param trackNum the track number on the disc we are checking against
     * @param overrideRating can be used to override the default weighting
     * @return track number score
     */
    public int calculateTrackNo(int songIndex, Song song, int contiguousTrackNo, int discNum, int trackNum, Integer overrideRating) {
        // Which case applies depends on the tags present. With both disc and track tags, both must
        // equal the disc and track on the release. With a track tag alone, it may equal either the
        // on-disc number or the contiguous number, or a disc digit prefixed to the on-disc number.
        // With no track tag, a song whose list position equals the contiguous number gets half the
        // weighting.
        if(song.isFieldHasValue(SongFieldKey.DISC_NO) && song.isFieldHasValue(SongFieldKey.TRACK))
        {
            Integer discNo = song.getFieldValueAsInt(SongFieldKey.DISC_NO);
            Integer trackNo = song.getFieldValueAsInt(SongFieldKey.TRACK);

            //Should never occur but to prevent null pointer
            if(discNo==null || trackNo==null)
            {
                return 0;
            }

            // discNum and trackNum are int, so discNo and trackNo unbox here. This compares
            // values, not Integer identity.
            if(discNo==discNum && trackNo == trackNum)
            {
               if(overrideRating!=null)
                {
                    return overrideRating;
                }
                else{
                   return ReleaseScoreWeighting.getTrackNoScore();
                }
            }
        }
        else
        {
            if(song.isFieldHasValue(SongFieldKey.TRACK))
            {
                try
                {
                    Integer trackNo = song.getFieldValueAsInt(SongFieldKey.TRACK);
                    if(trackNo == null)
                    {
                        return 0;
                    }

                    //Match original Track number and contiguousTrackNumber
                    if(trackNo == trackNum || trackNo == contiguousTrackNo)
                    {
                        if(overrideRating!=null)
                        {
                            return overrideRating;
                        }
                        else{
                            return ReleaseScoreWeighting.getTrackNoScore();
                        }
                    }
                    //See if first digit is a disc number prefixed to the track number
                    else
                    {
                        // Numbers up to 99 cannot carry a disc prefix and score 0. From 100 on,
                        // the first digit is dropped: 105 becomes 5 and 1012 becomes 12. Only the
                        // on-disc number is compared with the result.
                        if(trackNo<=99)
                        {
                            return 0;
                        }

                        // Only the first digit is removed, so 1203 (disc 12, track 3) becomes 203
                        // and does not match track 3.
                        String trackWithDiscNoRemoved = String.valueOf(trackNo).substring(1);
                        if (Integer.parseInt(trackWithDiscNoRemoved) == trackNum)
                        {
                            if(overrideRating!=null)
                            {
                                return overrideRating;
                            }
                            else{
                                return ReleaseScoreWeighting.getTrackNoScore();
                            }
                        }
                    }
                }
                catch (NumberFormatException nfe)
                {
                    MainWindow.logger.log(Level.SEVERE, "number format exception", nfe);
                    throw nfe;
                }
            }
            else
            {
                //Are we inscrementally matching ?
                if(songIndex+1 == contiguousTrackNo)
                {
                    if(overrideRating!=null)
                    {
                        return overrideRating;
                    }
                    else{
                        // calculateTrackScoreWithinRelease always passes the track number
                        // weighting as the override. That caller therefore gets the full weighting
                        // here, not half.
                        return ReleaseScoreWeighting.getTrackNoScore()/2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * calculate how the song matches the track
     *
     * @param song being matched
     * @param matchTrack to see if matches song
     * @param trackNo contiguous track on release (starts at 1)
     * @param discNum disc this track is on
     * @param trackNum track num on disc
     * @param release the release this track is on
     * @return the score
     */
    public Integer calculateTrackScoreWithinRelease(int songIndex, Song song, Medium.TrackList.Track matchTrack, int trackNo, int discNum, int trackNum, Release release, boolean isClassical)
    {
        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return 0;
        }

        // The score is an unnormalised sum of points for title or acoustid, album title, artist
        // credit, track number and duration.
        // MIN_TRACK_SCORE_TO_SKIP_CHECKING_OTHER_TRACKS_AGAINST_SONG (95) is compared against this
        // sum, so whether a match counts as decisive depends on the weightings in
        // ReleaseScoreWeighting.
        int unnormalisedScore = matchOnAcoustidOrTitle(song, matchTrack);
        MainWindow.logger.config("Song:" + songIndex + ":TrackNo:" + trackNo + ":Added Title:"+ unnormalisedScore);
        // The album title is compared with the release title, not with anything on the track. For
        // a given song it therefore adds the same amount to every track of the release. It moves
        // the total toward the decisive threshold of 95 but can never make one track of the
        // release beat another.
        unnormalisedScore += calculateAlbumTitle(song, release.getTitle(), null);
        MainWindow.logger.config("Song:" + songIndex + ":TrackNo:" + trackNo + ":Added Album Title:" + unnormalisedScore);
        unnormalisedScore += calculateArtistCredit(matchTrack, song, release, isClassical, null);

        MainWindow.logger.config("Song:"+songIndex+":TrackNo:"+trackNo+":Added Artist:"+ unnormalisedScore);
        unnormalisedScore += calculateTrackNo(songIndex, song, trackNo, discNum, trackNum,ReleaseScoreWeighting.getTrackNoScore());
        MainWindow.logger.config("Song:" + songIndex + ":TrackNo:" + trackNo + ":Added TrackNo:" + unnormalisedScore);
        unnormalisedScore += matchRecordingOrTrackDuration(song,matchTrack);
        MainWindow.logger.config("Song:" + songIndex + ":TrackNo:" + trackNo + ":Added TrackDuration:" + unnormalisedScore);
        return unnormalisedScore;
    }



    /**
     * If song has acoustid then match using It otherwise use title
     * @param song
     * @param matchTrack
     * @return
     */
    protected int matchOnAcoustidOrTitle(Song song,Medium.TrackList.Track matchTrack)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }

        int score;
        // An acoustid that matches no id on this track falls back to the title alone rather than
        // scoring 0. A match is averaged with the title score when the song has a title, using
        // integer division, so 40 and 31 give 35.
        String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        if(!Strings.isNullOrEmpty(acoustid))
        {
            int acoustidScore = matchOnAcoustid(song, matchTrack);
            if(acoustidScore==0)
            {
                score = matchRecordingOrTrackTitle(song, matchTrack);
                return score;
            }

            //If song title has been set average the acoustid and title scores
            else if(!Strings.isNullOrEmpty(song .getTitle()))
            {
                score = matchRecordingOrTrackTitle(song, matchTrack);
                int avgScore = (acoustidScore + score)/2;
                return avgScore;
            }
            else
            {
                // There is no title to compare, so the acoustid weighting is used on its own.
                return acoustidScore;
            }
        }
        else
        {
            score = matchRecordingOrTrackTitle(song,matchTrack);
            return score;
        }
    }

    private int matchOnAcoustid(Song song,Medium.TrackList.Track matchTrack)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        if(acoustid.isEmpty())
        {
            return 0;
        }

        if(matchTrack.getRecording() == null || matchTrack.getRecording().getAcoustidList() == null)
        {
            return 0;
        }
        else
        {
            // The comparison is exact string equality. The first equal id scores the full acoustid
            // weighting; there is no partial score.
            List<String> acoustIds = matchTrack.getRecording().getAcoustidList().getAcoustid();
            for(String next:acoustIds)
            {
                //Match
                if(next.equals(acoustid))
                {
                    return ReleaseScoreWeighting.getTrackTitleAcoustIdScore();
                }
            }
        }
        return 0;
    }


    /** Compares the track title and the recording title and returns best match
     * @param song
     * @param matchTrack
     * @return
     */
    private int matchRecordingOrTrackTitle(Song song,Medium.TrackList.Track matchTrack)
     {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        int trackScore = 0;
        int recordingScore = 0;
        int unnormalisedScore =0;


        // An empty track title or a null recording title leaves that side at 0. The higher of the
        // two scores is kept, and the recording score on a tie.
        if(!Strings.isNullOrEmpty(matchTrack.getTitle()))
        {
            trackScore = calculateTitle(song, matchTrack.getTitle(), ReleaseScoreWeighting.getTrackTitleScore());
        }
        if(matchTrack.getRecording()!=null && matchTrack.getRecording().getTitle()!=null)
        {
            recordingScore = calculateTitle(song, matchTrack.getRecording().getTitle(), ReleaseScoreWeighting.getTrackTitleScore());
        }

        if(trackScore>recordingScore)
        {
            unnormalisedScore += trackScore;
        }
        else
        {
            unnormalisedScore += recordingScore;
        }
        MainWindow.logger.finer(song.getRecNo() + ":RecordingScore:" + unnormalisedScore);
        return unnormalisedScore;
    }

    /** Calculate how the Mp3 title matches the Title used as the parameter
     *
     * The Song title used depending upon what is available:-
     * <ul>
     *     <li>Title tag on song</li>
     *     <li>Filename of song (bit to left of the last dot)</li>
     *     <li>If has a hypen then just bit after hypen</li>
     * </ul>
     *
     *
     * @param song
     * @param title this is the title that the song title is being checked against
     * @param overrideRating can be used to override the default weighting
     * @return how this metadata matches
     */
    protected int calculateTitle(Song song, String title, Integer overrideRating) {
        if (song.isFieldHasValue(SongFieldKey.TITLE))
        {
            return calculateTitle(song.getTitle(), title, overrideRating);
        }
        else
        {
            //Chop filename to just filename
            String filename;
            // The last path separator of the current platform stays at the start of the result,
            // and only the text after the last '-' is used, including any leading space.
            // "/music/Artist - Song.mp3" gives "/Artist - Song.mp3", then "/Artist - Song", then "
            // Song".
            if(Platform.isWindows())
            {
                filename= song.getFilename().substring(song.getFilename().lastIndexOf('\\'));
            }
            else
            {
                filename= song.getFilename().substring(song.getFilename().lastIndexOf('/'));
            }
            //Chop off extensions
            String titleDerivedFromFilename = filename.substring(0, filename.lastIndexOf('.'));
            //Remove any artist info
            if (titleDerivedFromFilename.contains("-"))
            {
                titleDerivedFromFilename = titleDerivedFromFilename.substring(titleDerivedFromFilename.lastIndexOf('-') + 1);
            }
            return calculateTitle(titleDerivedFromFilename, title, overrideRating);
        }
    }

    /** Calculates how the title from the Mp3 matches the supplied title
     *
     * @param songTitle Title to check against
     * @param title This is the title that the song title is being checked against
     * @param overrideRating can be used to override the default default weighting
     * @return how this metadata title matches
     */
    protected int calculateTitle(String songTitle, String title, Integer overrideRating) {
        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return 0;
        }

        int ratingMultiplier = ReleaseScoreWeighting.getTrackTitleScore();
        if(overrideRating!=null)
        {
            ratingMultiplier = overrideRating;
        }

        if(title ==null)
        {
            return 0;
        }

            // Lower casing with Locale.UK keeps the result independent of the default locale. A
            // Turkish default, for example, would turn 'I' into a dotless 'ı'. songTitle must not
            // be null.
            String original = songTitle.toLowerCase(Locale.UK);
            String originalShort = MusicBrainzNameParser.getShortTitle(original);
            String matched = title.toLowerCase(Locale.UK);
            String matchedShort = MusicBrainzNameParser.getShortTitle(matched);

            MainWindow.logger.finest("Comparing Titles:"+original+":"+matched);
            //If none of the titles have a mix then simple comparison will work as normal, no need to complicate.
            if(original.equals(originalShort) && matched.equals(matchedShort))
            {
                // The comparison scales the compareValues result by the multiplier and truncates,
                // so 0.75 with a weighting of 30 gives 22.
                float score = compareValues(SongFieldKey.TITLE.ordinal(), original, matched);
                int result = (int)(score * ratingMultiplier);
                return result;
            }
            if(original.equals(originalShort) && matched.equals(matchedShort))
            {
                return 0;
            }
            //Songs title has a remix/mix in it
            else if
                    (MusicBrainzNameParser.isNameWithRemix(original)
                    || MusicBrainzNameParser.isNameWithMix(original)
                    )
            {
                int score = (int)(compareValues(SongFieldKey.TITLE.ordinal(), original, matched) * ratingMultiplier);
                return score;
            }
            else
            {
                int score = (int) (compareValues(SongFieldKey.TITLE.ordinal(), original,matched) * ratingMultiplier);
                return score;
            }

    }

    /**
     * Check the Song album matches the supplied albumTitle
     *
     * Have to fallback to using folder name for album name if no album set
     *
     * @param song
     * @param albumTitle this is the album title that the song album title is being checked against
     * @param overrideRating can be used to override the default default weighting
     * @return how this metadata matches
     */
    protected int calculateAlbumTitle(Song song, String albumTitle, Integer overrideRating)
    {
        if (song.isFieldHasValue(SongFieldKey.ALBUM))
        {
            return calculateAlbum(song.getAlbum(),albumTitle,overrideRating);
        }
        else
        {
            try
            {
                // With no album tag, the parent folder's name stands in for the album.
                // "/music/Some Album/01.mp3" gives "Some Album". A bare file name has no parent
                // and scores 0, and an invalid path is logged and scores 0.
                Path filePath = Paths.get(song.getFilename());
                if (filePath.getParent() == null)
                {
                    return 0;
                }
                Path albumFolder = filePath.getParent();
                String albumDerivedFromFilename = String.valueOf(albumFolder.getName(albumFolder.getNameCount() - 1));
                return calculateAlbum(albumDerivedFromFilename, albumTitle, overrideRating);
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                return 0;
            }
        }
    }


    /** Calculate how the album name within the Mp3 match the Album Name for this track within MusicBrainz Release info
     *
     * @param albumTitle This is the title that the audio Album title is being checked against
     * @param overrideRating Is the total that could be added
     * @return
     */
    protected int calculateAlbum(String songAlbumTitle, String albumTitle, Integer overrideRating) {
        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return 0;
        }

        int ratingMultiplier = ReleaseScoreWeighting.getAlbumTitleScore();
        if(overrideRating!=null)
        {
            ratingMultiplier = overrideRating;
        }

        if(albumTitle ==null)
        {
            return 0;
        }

        String original = songAlbumTitle.toLowerCase(Locale.UK);
        String originalShort = MusicBrainzNameParser.getShortTitle(original);
        String matched = albumTitle.toLowerCase(Locale.UK);
        String matchedShort = MusicBrainzNameParser.getShortTitle(matched);

        MainWindow.logger.finest("Comparing Album Titles:"+original+":"+matched);
        //If none of the titles have a mix then simple comparison will work as normal, no need to complicate.
        if(original.equals(originalShort) && matched.equals(matchedShort))
        {
            // Album titles use the TITLE ordinal, so they go through titleMatch and the title
            // metric rather than the field metric.
            float score = compareValues(SongFieldKey.TITLE.ordinal(), original, matched);
            int result = (int)(score * ratingMultiplier);
            return result;
        }
        if(original.equals(originalShort) && matched.equals(matchedShort))
        {
            return 0;
        }
        //Songs album title has a remix/mix in it
        else if((MusicBrainzNameParser.isNameWithRemix(original)
                || MusicBrainzNameParser.isNameWithMix(original)
                ))
        {
            int score = (int)(compareValues(SongFieldKey.TITLE.ordinal(), original, matched) * ratingMultiplier);
            return score;
        }
        else
        {
            int score = (int) (compareValues(SongFieldKey.TITLE.ordinal(), original,matched) * ratingMultiplier);
            return score;
        }

    }


    /** See if Tracks duration and recording duration match, add higher of the two
     *
     * @param song
     * @param matchTrack
     * @return
     */
    protected int matchRecordingOrTrackDuration(Song song,Medium.TrackList.Track matchTrack)
     {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        int unnormalisedScore =0;
            // Both durations use the same weighting and the higher wins. A missing or distant
            // track length can therefore be made good by the recording length, and the reverse. On
            // a tie the two scores are equal, so taking the recording score changes nothing.
            int trackDurationScore = calculateTrackDuration(song, matchTrack, ReleaseScoreWeighting.getTrackDurationScore());
            int recordingDurationScore = calculateRecordingDuration(song, matchTrack.getRecording(), ReleaseScoreWeighting.getTrackDurationScore());
            if(trackDurationScore>recordingDurationScore)
            {
                MainWindow.logger.finer(song.getRecNo() + ":TrackDurationScore:" + trackDurationScore);
                unnormalisedScore += trackDurationScore;
            }
            else
            {
                MainWindow.logger.finer(song.getRecNo() + ":TrackDurationScore:" + trackDurationScore);
                unnormalisedScore += recordingDurationScore;
            }
        return unnormalisedScore;
    }

    /** Has song got matching media format added points if so
     * @param release
     * @return Value style to add if matches
     */
    protected int calculateMatchingFormat(Release release, int score)
    {
        if(release!=null)
        {
            // Any one medium with a format MediaFormatMapping accepts earns the full score; a null
            // release earns 0.
            for(Medium medium : release.getMediumList().getMedium())
            {
                if(MediaFormatMapping.isMatch(medium.getFormat()))
                {
                    return score;
                }
            }
        }
        return 0;
    }

    /**
     * Does release have any of the countries that user prefers
     * @param release
     * @param totalScore
     * @return
     */
    protected int calculateCountryScore(Release release,int totalScore)
    {
        int score =0;

        // Release events take precedence. When any exist, only their countries are checked and
        // release.getCountry() is never consulted, even if no event matches. Country comparison
        // ignores case.
        if(release.getReleaseEventList()!=null && release.getReleaseEventList().getReleaseEvent() != null && release.getReleaseEventList().getReleaseEvent().size() > 0)
        {
            for (ReleaseEvent re : release.getReleaseEventList().getReleaseEvent())
            {
                if (re.getCountry() != null)
                {
                    for (String country : UserPreferences.getInstance().getPreferredCountries())
                    {
                        if (country.equalsIgnoreCase(re.getCountry()))
                        {
                            score = totalScore;
                            return score;
                        }
                    }
                }
            }
        }
        else if(!Strings.isNullOrEmpty(release.getCountry()))
        {
            for(String country: UserPreferences.getInstance().getPreferredCountries())
            {
                if(country.equalsIgnoreCase(release.getCountry()))
                {
                    score = totalScore;
                    return score;
                }
            }
        }
    return score;
}



    /**
     * Score release according to its position in the date sorted releases and the users preferred release date
     *
     * @param release
     * @param releases
     * @param totalScore
     * @return
     */
    protected Integer calculateEarliestReleaseDateScore(Release release,List<Release> releases,int totalScore)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }

        int score=0;

        //What is most preferred
        int useReleaseEvent = UserPreferences.getInstance().getPreferredReleaseDateType();
        // The stored preference is an ordinal of PreferredReleaseDate and must be in range, or the
        // array lookup throws.
        PreferredReleaseDate ure = PreferredReleaseDate.values()[useReleaseEvent];

        //Now add score depending on where in the releases this one is
        if(ure!=PreferredReleaseDate.NO_PREFERENCE)
        {
            //Prefer release that has the earliest release date,
            if(ure==PreferredReleaseDate.PREFER_EARLIEST_RELEASE_DATE)
            {
                // Under this preference the first release in the list gets the full score, so the
                // list must start with the earliest. With 4 releases and totalScore 20, the first
                // scores (20 / 4) * 4 = 20 and the third (20 / 4) * 2 = 10. Releases are matched
                // by id; a release not in the list counts down to 0.
                int position = releases.size();
                for(Release next:releases)
                {
                    //Release found
                    if(release.getId().equals(next.getId()))
                    {
                        break;
                    }
                    position--;
                }
                score = (int)((totalScore / (float)releases.size()) * position);
            }
            //Prefer release that has the latest release date,
            else if(ure==PreferredReleaseDate.PREFER_LATEST_RELEASE_DATE)
            {
                // The latest preference counts up instead, so the same 4 releases give the first 5
                // and the last 20.
                int position =1;
                for(Release next:releases)
                {
                    //Release found
                    if(release.getId().equals(next.getId()))
                    {
                        break;
                    }
                    position++;
                }
                score = (int)((totalScore / (float)releases.size()) * position);
            }
        }
        return score;
    }

    /**
     * Full score if the release has the same number of tracks as there are songs, reduced otherwise
     *
     * @param release
     * @param noOfTracks
     * @param score
     * @return
     */
    protected int calculateMatchingTotalTracks(Release release, int noOfTracks, int score)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        // With 12 tracks, 10 songs and a score of 30 the result is 30 - 10 - 2 = 18. With more
        // songs than tracks, the size of diff is used: 12 songs on 10 tracks also gives
        // 18. Any mismatch therefore costs at least the fixed 10.
        int diff = ReleaseHelper.countTracksInRelease(release) - noOfTracks;
        //TrackLists matching so return full points
        if(diff==0)
        {
            return score;
        }
        else
        {
            //Offset score
            int result = score-10-Math.abs(diff);
            //Score should never be less than zero
            if(result < 0)
            {
                return 0;
            }
            return result;
        }
    }


    /**
     * Prefer to use releases with full metadata
     *
     * Checks to see if Release has
     * <ul>
     *     <li>At least one Label</li>
     *     <li>At least one Release Event</li>
     *     <li>Barcode Set</li>
     *     <li>Some Artwork</li>
     *     <li>Some External Links</li>
     *     <li>First Medium has Format</li>
     *     <li>Majority of tracks on first medium have Composer, Performer, Related Work and Producer</li>
     * </ul>
     *
     * @param release
     * @param totalScore
     * @return
     */
    protected int calculateHasDecentMetadata(Release release,int totalScore)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        // The method returns a count of points, one per item found, not a share of totalScore.
        // Each relation list with URL targets adds its own point, so the count has no fixed
        // maximum.
        int score =0;
        if(release.getLabelInfoList()!=null && release.getLabelInfoList().getLabelInfo().size()>0)
        {
            score ++;
        }
        if(release.getReleaseEventList()!=null && release.getReleaseEventList().getReleaseEvent().size()>0)
        {
            score ++;
        }
        if(!Strings.isNullOrEmpty(release.getBarcode()))
        {
            score ++;
        }
        if(release.getCoverArtArchive()!=null && (!Strings.isNullOrEmpty(release.getCoverArtArchive().getArtwork()) || !Strings.isNullOrEmpty(release.getCoverArtArchive().getFront())))
        {
            score ++;
        }
        int relatedWorkCount =0;
        int performerCount = 0;
        int composerCount = 0;
        int producerCount = 0;
        if(release.getRelationList()!=null && !release.getRelationList().isEmpty())
        {
            for(RelationList relationList:release.getRelationList())
            {
                if(relationList.getTargetType().equals(RelationListType.URL.getValue()))
                {
                    score ++;
                }
            }
        }

        //Has format
        Medium m = release.getMediumList().getMedium().get(0);
        // Only the first medium's format and tracks are scored, and the release must have at least
        // one medium.
        if(!Strings.isNullOrEmpty(m.getFormat()))
        {
            score++;
        }

        // Performer and instrument relations both count as performers. The counts are of
        // relations, not of tracks, so one track with two composer relations counts twice.
        List<Medium.TrackList.Track> tracks	 = m.getTrackList().getDefTrack();
        for(Medium.TrackList.Track track:tracks)
            if (track.getRecording()!=null
                    && track.getRecording().getRelationList()!=null)
            {
                if (!track.getRecording().getRelationList().isEmpty())
                {
                    List<RelationList> relation = track.getRecording().getRelationList();
                    for(RelationList rl:relation)
                    {
                        if(rl.getTargetType().equals(RelationListType.WORK.getValue()))
                        {
                            relatedWorkCount ++;
                        }
                        if(rl.getTargetType().equals(RelationListType.ARTIST.getValue()))
                        {
                            for(Relation r:rl.getRelation())
                            {
                                if(r.getType().equals(ArtistRelationType.PERFORMER.getValue()))
                                {
                                    performerCount ++;
                                }
                                else if(r.getType().equals(ArtistRelationType.INSTRUMENT.getValue()))
                                {
                                    performerCount ++;
                                }
                                else if(r.getType().equals(ArtistRelationType.COMPOSER.getValue()))
                                {
                                    composerCount ++;
                                }
                                else if(r.getType().equals(ArtistRelationType.PRODUCER.getValue()))
                                {
                                    producerCount ++;
                                }
                            }
                        }
                    }
                }
            }
        //Majority of Tracks have composers
        if((composerCount * 2) >= tracks.size())
        {
            // At least half is enough: 5 composer relations on 10 tracks earn the point. An empty
            // track list earns all four of these points.
            score++;
        }
        //Majority of Tracks have performers
        if((performerCount * 2) >= tracks.size())
        {
            score++;
        }
        //Majority of Tracks have related work
        if((relatedWorkCount * 2 ) >= tracks.size())
        {
            score++;
        }
        //Majority of Tracks have producer
        if((producerCount * 2) >= tracks.size())
        {
            score++;
        }
        return score;
    }

    /** Score Original Albums Higher than Compilations
     *
     * @param totalScore
     * @return
     */
    protected int calculateOriginalAlbumsScore(Release release,int totalScore)
    {
        int score =0;
        if(release!=null && release.getReleaseGroup()!=null)
        {
            ReleaseGroup rg = release.getReleaseGroup();
            if(!Strings.isNullOrEmpty(rg.getPrimaryType()))
            {
                // The rejecting types are checked first: an "other" primary type, or a
                // compilation, interview, live, remix or soundtrack secondary type, scores 0. Only
                // then does an album primary type earn the full score and any other primary type
                // half, for example 15 of 30. A release with no primary type or no release group
                // scores 0.
                String primaryType = rg.getPrimaryType().toLowerCase(Locale.UK);

                if(primaryType.equalsIgnoreCase(ReleaseGroupPrimaryType.OTHER.getName()))
                {
                    return 0;
                }
            }
            if(rg.getSecondaryTypeList()!=null&&rg.getSecondaryTypeList().getSecondaryType()!=null)
            {
                for(String secondaryType:rg.getSecondaryTypeList().getSecondaryType())
                {
                    if(secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.COMPILATION.getName()))
                    {
                        return 0;
                    }
                    if(secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.INTERVIEW.getName()))
                    {
                        return 0;
                    }
                    if(secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.LIVE.getName()))
                    {
                        return 0;
                    }
                    if(secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.REMIX.getName()))
                    {
                        return 0;
                    }
                    if(secondaryType.equalsIgnoreCase(ReleaseGroupSecondaryType.SOUNDTRACK.getName()))
                    {
                        return 0;
                    }

                }
            }
            if(rg.getPrimaryType()!=null)
            {
                if(rg.getPrimaryType().equalsIgnoreCase(ReleaseGroupPrimaryType.ALBUM.getName()))
                {
                    return totalScore;
                }
                return totalScore/2;
            }
        }
        return score;
    }


    /** Score Official Release higher than unofficials
     *
     * @param totalScore
     * @return
     */
    protected int calculateOfficialAlbumsScore(Release release,int totalScore)
    {
        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return 0;
        }


        int score =0;

        if(release!=null && release.getStatus()!=null)
        {
            String status = release.getStatus();
            if(status.equalsIgnoreCase(ReleaseStatus.OFFICIAL.getName()))
            {
                return totalScore;
            }
        }
        return score;
    }

    /** Score releases that are not Various Artists compilations higher
     *
     * @param totalScore
     * @return
     */
    protected int calculateIsNotVaCompilation(Release release,int totalScore)
    {
        if(CompilationHelper.isVACompilation(release))
        {
            return 0;
        }
        return totalScore;
    }

    /** Score releases that are not compilations by a single artist higher
     *
     * @param totalScore
     * @return
     */
    protected int calculateIsNotSaCompilation(Release release,int totalScore)
    {
        if(CompilationHelper.isSACompilation(release))
        {
            return 0;
        }
        return totalScore;
    }


    /**
     * Process when Songs folder matches with a single Album in MusicBrainz (i.e song group and release group the same,
     * no sub folders)
     *
     * @param songs
     * @param release
     * @param isDiagonalMatrixOnly
     * @return a potential match
     */
    private Score simpleReleaseScore(SongGroup songGroup
            ,List<Song> songs
             , Release release
              ,boolean isAllowShortAlbums
            ,boolean isAllowLongAlbums
            ,boolean isAllowTrackDurationsOutOfRange
            ,AnalysisStats stats
            ,CancelableTask cancelableTask
            , boolean isDiagonalMatrixOnly
            , List<Medium.TrackList.Track> tracksInRelease
            , boolean isClassical)
    {

        int trackCount = ReleaseHelper.countTracksInRelease(release);
        // The matrix is square, with its side equal to the larger of the song and track counts.
        // scoreMatrix pads the shorter side with zero rows or columns.
        int matrixSize =  songs.size() > trackCount ? songs.size() : trackCount;

        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup,songs, songs.size(), trackCount, matrixSize,isAllowShortAlbums, release.getId());
        scoreMatrix(release, trackCount, matrix, stats, songs, cancelableTask,isClassical, isDiagonalMatrixOnly);
        ReleaseScore releaseScore = new ReleaseScore(songGroup,matrix,release, stats);
        // The return value is ignored here. Songs out of duration are recorded on the score but do
        // not reject it, unlike the single song paths.
        isSomeTracksOutOfDuration(songGroup,songs, releaseScore ,release,isAllowTrackDurationsOutOfRange);

        if(releaseScore.getResults()!=null && !releaseScore.getResults().isEmpty())
        {
            return releaseScore;
        }
        else
        {
            return null;
        }
    }


    /**
     * Process when grouping is a subset of an album i.e partial box set
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param stats
     * @param cancelableTask
     * @param tracksInRelease
     * @return a potential match
     */
    private Score incompleteAlbumToBoxsetScorer(SongGroup songGroup
            ,List<Song> songs
            , Release release
            ,boolean isAllowShortAlbums
            ,AnalysisStats stats
            ,CancelableTask cancelableTask
            , boolean isClassical
            , List<Medium.TrackList.Track> tracksInRelease)
    {
        // The box set scorer builds its own matrix. This method only checks durations and logs on
        // the result.
        BoxSetScorer scorer = new BoxSetScorer(songGroup,songs,release,isAllowShortAlbums, stats,cancelableTask, isClassical);
        Score score = scorer.calcReleaseScore();
        //Check the duration of each matched song against its track
        if(score!=null)
        {
            if(score.getResults()!=null && !score.getResults().isEmpty())
            {
                // Durations are always checked here, whatever the caller's
                // isAllowTrackDurationsOutOfRange. Failing songs are recorded on the score, and
                // the score is still returned; a failure is only logged.
                for (Map.Entry<Integer, Integer> next : score.getResults().entrySet())
                {
                    //Get song at that offset
                    Song song = songs.get(next.getKey());

                    //Make sure same offset really is a good match
                    int trackOffset = next.getValue();
                    Medium.TrackList.Track track = tracksInRelease.get(trackOffset);
                    long seconds = Long.parseLong(song.getFieldValue(SongFieldKey.DURATION));

                    if(!Validation.isTrackLengthWithinDuration(track,seconds))
                    {
                        MainWindow.logger.info(songGroup.getKey() + ":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + ":songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":trackOffset:"+trackOffset+":trackLength:" + track.getLength().longValue());
                        MainWindow.userInfoLogger.severe("----" +   songGroup.getShortKey()+ ":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + ":songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":trackOffset:"+trackOffset+":trackLength:" + track.getLength().longValue());
                        score.addSongOutOfDuration(song);
                    }
                }
                logBoxSetMatchOrFailedDurations(songGroup,score,release);
                return score;
            }
        }
        return null;

    }




    /**
     * Process when grouping is a subdisc
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param stats
     * @param cancelableTask
     * @param tracksInRelease
     * @return a potential match
     */
    private Score subDiscBoxsetScorer(SongGroup songGroup
            ,List<Song> songs
            , Release release
            ,boolean isAllowShortAlbums
            ,AnalysisStats stats
            ,CancelableTask cancelableTask
            , boolean isClassical
            , List<Medium.TrackList.Track> tracksInRelease)
    {
        SubDiscScorer scorer = new SubDiscScorer(songGroup,songs,release,isAllowShortAlbums, stats,cancelableTask, isClassical);
        Score score = scorer.calcReleaseScore();
        if(score!=null)
        {
            if(score.getResults()!=null && !score.getResults().isEmpty())
            {

                // This uses the same duration check as incompleteAlbumToBoxsetScorer: it always
                // runs and only records and logs failures.
                for (Map.Entry<Integer, Integer> next : score.getResults().entrySet())
                {
                    //Get song at that offset
                    Song song = songs.get(next.getKey());

                    //Make sure same offset really is a good match
                    int trackOffset = next.getValue();
                    Medium.TrackList.Track track = tracksInRelease.get(trackOffset);
                    long seconds = Long.parseLong(song.getFieldValue(SongFieldKey.DURATION));

                    if(!Validation.isTrackLengthWithinDuration(track,seconds))
                    {
                        MainWindow.logger.info(songGroup.getKey()+":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + "songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":trackOffset:" + trackOffset + ":trackLength:" + track.getLength().longValue());
                        MainWindow.userInfoLogger.severe("----" +   songGroup.getShortKey()+":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + "songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":trackOffset:" + trackOffset + ":trackLength:" + track.getLength().longValue());
                        score.addSongOutOfDuration(song);
                    }
                }

                logBoxSetMatchOrFailedDurations(songGroup, score, release);

                return score;
            }
        }

        return null;

    }

    private void logBoxSetMatchOrFailedDurations(SongGroup songGroup, Score score,Release release)
    {
        // One song out of duration is still reported as a successful match; two or more are
        // reported as a failed match. This only logs and leaves the score unchanged.
        if(score.getSongsOutOfDuration().size()==0)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Successful Match");
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Successful Match");
        }
        else if(score.getSongsOutOfDuration().size()==1)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Successful Match - Only One track out of duration");
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Successful Match - Only One track out of duration");
        }
        else
        {
            int failedMatches= score.getSongsOutOfDuration().size();
            MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Failed Match "+failedMatches+" track out of duration");
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":Failed Match "+failedMatches+" track out of duration");
        }
    }

    /**
     * Process when match a songs folder with subfolders all matching to a Multi Album
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param stats
     * @param cancelableTask
     * @param isClassical
     * @param tracksInRelease
     * @return
     */
    public Score multiFolderBoxsetScorer(SongGroup songGroup
            , List<Song> songs
            , Release release
            ,boolean isAllowShortAlbums
            ,AnalysisStats stats
            ,CancelableTask cancelableTask
            , boolean isClassical
            , List<Medium.TrackList.Track> tracksInRelease)
    {
        MultiFolderBoxSetScorer scorer = new MultiFolderBoxSetScorer(songGroup,songs,release,isAllowShortAlbums, stats,cancelableTask, isClassical);
        Score score = scorer.calcReleaseScore();
        //Check the duration of each matched song against its track
        if(score!=null)
        {
            if(score.getResults()!=null && !score.getResults().isEmpty())
            {
                // This uses the same duration check as incompleteAlbumToBoxsetScorer: it always
                // runs and only records and logs failures.
                for (Map.Entry<Integer, Integer> next : score.getResults().entrySet())
                {
                    //Get song at that offset
                    Song song = songs.get(next.getKey());

                    //Make sure same offset really is a good match
                    int trackOffset = next.getValue();
                    Medium.TrackList.Track track = tracksInRelease.get(trackOffset);
                    long seconds = Long.parseLong(song.getFieldValue(SongFieldKey.DURATION));

                    if(!Validation.isTrackLengthWithinDuration(track,seconds))
                    {
                        MainWindow.logger.info(songGroup.getKey()+":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + ":songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) +":trackOffset:"+trackOffset+":trackLength:" + track.getLength().longValue());
                        MainWindow.userInfoLogger.severe("----" +   songGroup.getShortKey()+":Checking Release Track Duration Failed:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":Song:" + song.getTitle() + ":songLength:" + seconds + ":" + ReleaseHelper.getTrackOrRecrdingTitle(track) + ":trackOffset:"+trackOffset+":trackLength:" + track.getLength().longValue());
                        score.addSongOutOfDuration(song);
                    }
                }

                logBoxSetMatchOrFailedDurations(songGroup, score, release);

                return score;
            }
        }

        return null;

    }


    /**
     * Score the songs against the release, choosing the scoring approach based on the number of discs, songs and folders
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param cancelableTask
     * @return
     */
    public Score calculateReleaseScore(SongGroup songGroup
                                          , List<Song> songs
                                          , Release release
                                          ,boolean isAllowShortAlbums
                                          ,boolean isAllowLongAlbums
                                          ,boolean isAllowTrackDurationsOutOfRange
                                          ,AnalysisStats stats
                                          ,CancelableTask cancelableTask
                                          , boolean isDiagonalMatrixOnly) {

        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return null;
        }

        if(cancelableTask.isCancelTask())
        {
            return null;
        }

        //Reject a single disc release with more tracks than songs unless long albums are allowed
        SongKong.checkIn();
        // Only single medium releases are rejected here for having more tracks than songs. Multi
        // medium releases with missing tracks go on to the sub-disc and box set logic below.
        if(!isAllowLongAlbums && release.getMediumList().getMedium().size()==1 && songs.size() < release.getMediumList().getMedium().get(0).getTrackList().getDefTrack().size())
        {
            MainWindow.logger.warning(songGroup.getKey() + ":TooManySongsOnRelease:songs:" + songs.size() + ":tracksOnDisc:" + release.getMediumList().getMedium().get(0).getTrackList().getDefTrack().size());
            MainWindow.userInfoLogger.warning(songGroup.getShortKey()+ ":TooManySongsOnRelease:songs:" + songs.size() + ":tracksOnDisc:" + release.getMediumList().getMedium().get(0).getTrackList().getDefTrack().size());
            return null;
        }

        //Go through each medium/track combination on Release and compare with each song to get an overall score
        try
        {
            MainWindow.logger.info(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle()+":start");
            List<Medium.TrackList.Track> tracksInRelease = ReleaseHelper.createListOfTracksInRelease(release);
            int tracksInReleaseCount = tracksInRelease.size();
            int songsCount = songs.size();
            boolean isClassical = new ClassicalChecker().isClassical(tracksInRelease, release);

            //Unique Disc Nums represents then number of discs the songs represent
            Set<String> discNos = new HashSet<String>();
            // Disc numbers are compared as raw strings, so "1" and "01" count as two discs. Empty
            // values are ignored, so songs without a disc tag add nothing.
            for(Song song:songs)
            {
                String discNo = song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO);
                if(!discNo.equals(""))
                {
                    discNos.add(discNo);
                }
            }
            MainWindow.userInfoLogger.severe(String.format("----%sReId:%s:ReleaseTitle:%s:SubDiscGroupSize:%d:MediumTotalDiscs:%d:DiscNoCount:%d" , songGroup.getShortKey(),release.getId(),release.getTitle(),songGroup.getSubDiscGroupSize(),release.getMediumList().getMedium().size(),discNos.size()));

            // The branches are tried in order and the first that applies decides. This rejection
            // and the sub-disc test both come before the small release test. So a 2 disc release
            // whose songs carry no disc numbers and lack some tracks goes to the sub-disc scorer,
            // not to the single matrix. Only releases with more than 4 mediums reach the box set
            // branches further down.
            if(songGroup.isMultiDisc() && songGroup.getSubDiscGroupSize()>=MIN_BOXSET_SIZE && songGroup.getSubDiscGroupSize() > release.getMediumList().getMedium().size())
            {
                MainWindow.userInfoLogger.severe(String.format("----%s:%s:%s:Rejecting because matching subdisc grouping is %d and this album only has %d discs", songGroup.getShortKey() ,release.getId(),release.getTitle(),songGroup.getSubDiscGroupSize(),release.getMediumList().getMedium().size()));
                return null;
            }
            //Disc Nos not set and not all the tracks available so cannot be a simple match but might still be able to do subdisc matching
            else if (release.getMediumList().getMedium().size() > 1 && discNos.size()==0 && (songsCount < tracksInReleaseCount))
            {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":PossibleSubDiscOfMulti");
                return subDiscBoxsetScorer(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical, tracksInRelease);
            }
            //A small number of discs, use brute force approach
            else  if (release.getMediumList().getMedium().size() <= MAX_NO_OF_DISCS_TO_CHECK_SONGS_AGAINST_ALL_DISCS_IN_ONE_SWEEP)
            {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":SimpleReleaseScore");
                return simpleReleaseScore(songGroup, songs, release, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange, stats, cancelableTask, isDiagonalMatrixOnly, tracksInRelease, isClassical);
            }
            //Larger number of discs
            else
            {
                //Single Folder containing every track of the box set
                if (tracksInRelease.size() == songs.size() && songGroup.getSubSongGroups().size()<=1)
                {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":BoxSetSingleFolderDiagonalScore");
                    // A single folder holding exactly as many songs as the box set has tracks is
                    // first tried on the diagonal only. Short and long albums are disallowed for
                    // that try. Only when the diagonal gives no result does the incomplete box set
                    // scorer run.
                    Score score = simpleReleaseScore(songGroup, songs, release, false, false, isAllowTrackDurationsOutOfRange, stats, cancelableTask, true, tracksInRelease, isClassical);
                    //We have found  a match
                    if(score!=null)
                    {
                        return score;
                    }
                    //No match on the diagonal so try the box set scorer
                    else
                    {
                        return incompleteAlbumToBoxsetScorer(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical, tracksInRelease);
                    }
                }
                //Songs are in separate folders
                else if(songGroup.getSubSongGroups().size() > 1)
                {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":BoxSetWithSubFolders");
                    return multiFolderBoxsetScorer(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical, tracksInRelease);
                }
                else if(songGroup.isMultiDisc())
                {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":SubDiscOfBox");
                    return subDiscBoxsetScorer(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical, tracksInRelease);
                }
                //Fewer songs than tracks, try matching as an incomplete box set
                else if (tracksInRelease.size() > songs.size() && songs.size()<MAX_SONGS_TO_DO_SINGLE_FOLDER_MATCH_TO_ALBUM)
                {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":"+release.getId()+":"+release.getTitle() + ":BoxSetIncomplete");
                    return incompleteAlbumToBoxsetScorer(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical, tracksInRelease);
                }
                else
                {
                    // Also reached by folders of 200 or more songs that are fewer than the tracks
                    // of a large box set. Such folders are not scored against it at all.
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":BoxSetScoringNotPossible");
                    return null;
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception drops only this release. It is logged, added to the error list and
            // counted, and null is returned, so the caller continues with the next release.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex.getCause());
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }
    }

    private boolean isAcoustIdFromMusicBrainzMatchesRecordingWithMostSourcesForThisAcoustId(Song song, Medium.TrackList.Track next)
    {
        // Titles on both sides get the same normalisation: lower casing, equivalent characters,
        // then removal of diacritics. Otherwise the equality test at the end could never succeed.
        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        Simplifier rds = Simplifiers.removeDiacritics();
        String title = rds.simplify(ecs.simplify(TrackHelper.getTitle(next).toLowerCase()));
        String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        ArrayList<Song> songs = new ArrayList<Song>();
        songs.add(song);
        Map<String,Result> acoustidResults = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songs);
        Result acoustIdResults = acoustidResults.get(acoustId);
        // Sources are summed per normalised title, so several acoustid recordings sharing one
        // title pool their counts. Titles with 5 and 3 sources total 8 and beat another title with
        // 6.
        Map<String, Integer> nameAndSources = new TreeMap<String, Integer>();

        if(acoustIdResults !=null)
        {
            if (acoustIdResults.getRecordings() != null)
            {
                for(com.bravaza.acoustid.acoustidschema.Recording recording: acoustIdResults.getRecordings().getRecording())
                {
                    if(recording.getTitle()!=null)
                    {
                        String simplifiedName = rds.simplify(ecs.simplify(recording.getTitle().toLowerCase()));
                        //See if already added
                        if (nameAndSources.containsKey(simplifiedName))
                        {
                            int currentCount = nameAndSources.get(simplifiedName);
                            int combinedCount = currentCount + recording.getSources().intValue();
                            nameAndSources.put(simplifiedName, combinedCount);
                        }
                        else
                        {
                            nameAndSources.put(simplifiedName, recording.getSources().intValue());
                        }
                    }
                }
            }
        }
        // A missing acoustid result, or one with no titled recordings, counts as a bad mapping.
        if(nameAndSources.size()==0)
        {
            return false;
        }

        int max = Collections.max(nameAndSources.values());
        List<String> bestNames = nameAndSources.entrySet().stream()
                .filter(entry -> entry.getValue() == max)
                .map(entry -> entry.getKey())
                .collect(Collectors.toList());
        // The TreeMap keeps titles in sorted order, so when titles tie on sources the
        // alphabetically first is the one compared. The track title must then equal it exactly
        // after normalisation; similarity is not enough.
        boolean result = bestNames.get(0).equals(title);
        return result;
    }


    /** Score a single song against a Release, by Acoustid if the release was found by Acoustid otherwise by metadata
     *
     * @param songGroup
     * @param song
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param cancelableTask
     * @return
     */
    public Score calculateReleaseScoreForSingleSong(SongGroup songGroup
                                             ,Song song
                                                    , ReleaseWrap releaseWrap
            ,boolean isAllowShortAlbums
            ,boolean isAllowLongAlbums
            ,boolean isAllowTrackDurationsOutOfRange
            ,AnalysisStats stats
            ,CancelableTask cancelableTask
            , Set<String>  recordingsThatAreBadAcoustIdMatches
            , Set<String> recordingsThatAreGoodAcoustIdMatches) {

        //Go through each medium/track combination on Release and compare with each song to get an overall score
        String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return null;
        }

        if(cancelableTask.isCancelTask())
        {
            return null;
        }
        SongKong.checkIn();

            try {
                Release release = releaseWrap.getRelease();
                List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);

                boolean isClassical = new ClassicalChecker().isClassical(tracks, release);

                // For a single song, any release with more than one track is rejected unless long
                // albums are allowed.
                if (!isAllowLongAlbums && tracks.size() > 1) {
                    MainWindow.logger.warning(songGroup.getKey() + ":TooManySongsOnRelease:songs:1" + ":tracks" + tracks.size());
                    MainWindow.userInfoLogger.warning(songGroup.getKey() + ":TooManySongsOnRelease:songs:1" + ":tracks" + tracks.size());
                    return null;
                }

                //Release was found by Acoustid so match the song to the track by Acoustid
                int j = 0;
                if(releaseWrap.isAcoustidMatch()) {
                    MainWindow.logger.info(songGroup.getKey() + ":Checking single song by Acoustid against release " + release.getId() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getTitle());
                    // count and j both advance once per track across all mediums, so both hold the
                    // contiguous offset. count is stored as the track offset and j + 1 is passed
                    // as the contiguous track number. Every track here must have a recording; only
                    // its acoustid list may be null.
                    int count = 0;
                    for (int mediumPos = 0; mediumPos < release.getMediumList().getMedium().size(); mediumPos++) {
                        Medium m = release.getMediumList().getMedium().get(mediumPos);
                        for (int h = 0; h < m.getTrackList().getDefTrack().size(); h++) {
                            Medium.TrackList.Track next = m.getTrackList().getDefTrack().get(h);
                            if (next.getRecording().getAcoustidList() != null) {
                                List<String> acoustIds = next.getRecording().getAcoustidList().getAcoustid();
                                for (String nextAcoustId : acoustIds) {
                                    //Match
                                    if (acoustId.equals(nextAcoustId)) {
                                        //Have we already proved that this is a bad match between acoustid and this recording in MusicBrainz
                                        if(recordingsThatAreBadAcoustIdMatches.contains(next.getRecording().getId()))
                                        {
                                            // Both recording sets belong to the caller and persist
                                            // across releases. A recording already shown to be a
                                            // bad acoustid mapping rejects this release at once.
                                            MainWindow.logger.severe(songGroup.getKey()+":"+release.getId()+"AlreadyBadAcoustIdMatch");
                                            return null;
                                        }
                                        else
                                        {
                                            if(recordingsThatAreGoodAcoustIdMatches.contains(next.getRecording().getId()))
                                            {
                                                // A recording already shown to be a good mapping
                                                // skips the source count lookup and goes straight to
                                                // scoring.
                                                MainWindow.logger.severe(songGroup.getKey()+":"+release.getId()+"AlreadyGoodAcoustIdMatch");
                                            }
                                            //Make sure all acoustid matches corrrespond to the recording with the highest sources
                                            else
                                            {
                                                if(!isAcoustIdFromMusicBrainzMatchesRecordingWithMostSourcesForThisAcoustId(song,next))
                                                {
                                                    MainWindow.logger.severe(songGroup.getKey() + ":NotBestAcoustidMapping");
                                                    // Storing the verdict means later releases holding
                                                    // the same recording are decided without looking up
                                                    // the acoustid results again.
                                                    recordingsThatAreBadAcoustIdMatches.add(next.getRecording().getId());
                                                    return null;
                                                }
                                                else
                                                {
                                                    MainWindow.logger.info(songGroup.getKey() + ":AddedGoodAcoustidMapping");
                                                    recordingsThatAreGoodAcoustIdMatches.add(next.getRecording().getId());
                                                }
                                            }

                                            // The single song is row 0 and maps to the contiguous
                                            // track offset found.
                                            Map<Integer,Integer> results = new LinkedHashMap<Integer,Integer>(1);
                                            results.put(0, count);
                                            int value = calculateTrackScoreWithinRelease(0, song, next, j + 1, mediumPos + 1, h + 1, release, isClassical);
                                            Score releaseScore = new SingleSongReleaseScore(songGroup, song, results, value, release, stats);
                                            MainWindow.logger.severe(songGroup.getKey()+release.getId()+":"+release.getTitle()+":releaseScore:"+releaseScore);
                                            return releaseScore;
                                        }
                                    }
                                }
                            }
                            count ++;
                            j++;
                        }
                    }
                    // No track on this acoustid found release carries the song's acoustid, so the
                    // release is scored by metadata instead of being dropped.
                    MainWindow.logger.severe(songGroup.getKey()+release.getId()+":"+release.getTitle()+":NoAcoustidMatchTryingMetadataMatch");
                    return scoreByMetadata(songGroup, song, release, tracks, isClassical, stats, cancelableTask, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange);
                }
                else
                {
                    return scoreByMetadata(songGroup, song, release, tracks, isClassical, stats, cancelableTask, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange);
                }
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                Errors.addError(ex.getMessage(), ex);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
                return null;
            }
    }



    /** Song has no direct metadata relationship to Release so we have to match on metadata
     *
     * @param songGroup
     * @param song
     * @param release
     * @param tracks
     * @param isClassical
     * @param stats
     * @param cancelableTask
     * @param isAllowShortAlbums
     * @param isAllowLongAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @return
     */
    protected ReleaseScore scoreByMetadata(SongGroup songGroup,Song song, Release release, List<Medium.TrackList.Track> tracks, boolean isClassical, AnalysisStats stats, CancelableTask cancelableTask,boolean isAllowShortAlbums,boolean isAllowLongAlbums,boolean isAllowTrackDurationsOutOfRange)
    {
        MainWindow.logger.severe(songGroup.getKey() + ":Checking single song by Metadata against release " + release.getId() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getTitle());
        List<Song> songs = new ArrayList<>();
        songs.add(song);

        //We cannot do diagonal because if we have one song that if matched to several tracks and the one we want is not the first track
        //The first track with a good enough result would not get considered
        int trackCount = ReleaseHelper.countTracksInRelease(release);
        // One song row is scored against every track. The matrix side is the track count, and
        // scoreMatrix adds the zero rows.
        int matrixSize =  trackCount;

        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup,songs, 1, trackCount, matrixSize,isAllowShortAlbums,release.getId());
        scoreMatrix(release, trackCount, matrix, stats, songs, cancelableTask,isClassical, false);

        ReleaseScore releaseScore = new ReleaseScore(songGroup,matrix,release, stats);

        //Reject completely if track durations are wrong
        if(isSomeTracksOutOfDuration(songGroup,songs, releaseScore ,release,isAllowTrackDurationsOutOfRange))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Match Rejected because some tracks out of duration:" + release.getId() + ":" + release.getTitle());
            return null;
        }

        if(releaseScore.getMatchedSongsToTrackPositionMap().size()==0)
        {
            MainWindow.logger.severe(songGroup.getKey()+":Unable to match single song by Metadata against release "+release.getId() + ":" + "songArtist:"+song.getArtist()+":title:"+song.getTitle()+":trackNo:"+song.getTrack()+":duration:"+song.getDuration());
            return null;
        }

        // There is only one song, so the first map entry is its match. Its value is a contiguous
        // offset into tracks.
        Medium.TrackList.Track trackForSong = tracks.get(releaseScore.getMatchedSongsToTrackPositionMap().entrySet().iterator().next().getValue());
        //Sanity check that the track is similar enough to the song to prevent bad matching
        if(!isGoodArtistAndTitleMatch(songGroup,releaseScore,song,trackForSong,release,isClassical))
        {
            String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
            String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
            String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getSongArtistCredit(trackForSong,releaseScore.getRelease()));
            String trackTitle = ReleaseHelper.getTrackOrRecrdingTitle(trackForSong);
            MainWindow.logger.warning(songGroup.getKey()+":Match Rejected because metadata match failed:"+artist+":"+title+":"+artistCredit+":"+trackTitle);
            return null;
        }
        else if(releaseScore.getResults()!=null && !releaseScore.getResults().isEmpty())
        {
            MainWindow.logger.warning(songGroup.getKey()+":Valid Metadata Match:"+release.getId() + ":" + release.getTitle()+ ":" +releaseScore.toString());
            return releaseScore;
        }
        else
        {
            MainWindow.logger.warning(songGroup.getKey() + ":No Mapping:" + release.getId() + ":" + release.getTitle());
            return null;
        }
    }

    /**
     * Scores how the song artist matches the supplied artist
     *
     * @param song
     * @param artist
     * @param overrideRating
     * @return
     */
    protected int calculateArtistCredit(Song song,String artist,Integer overrideRating)
    {
        // An override replaces the default weighting. A null artist, or a song with no artist tag,
        // scores 0.
        int ratingMultiplier = ReleaseScoreWeighting.getTrackArtistScore();


        if(overrideRating!=null)
        {
            ratingMultiplier = overrideRating;
        }

        if(artist==null)
        {
            return 0;
        }

        if (song.isFieldHasValue(SongFieldKey.ARTIST))
        {
            String original = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST).toLowerCase(Locale.UK);
            String matched = artist.toLowerCase(Locale.UK);

            float score = compareValues(SongFieldKey.ARTIST.ordinal(), original, matched);
            int result = (int)(score * ratingMultiplier);
            MainWindow.logger.finer(song.getRecNo() + ":ArtistScore:" + result);
            return result;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Scores how the song artist matches the artist credit of the track
     *
     * @param matchTrack
     * @param song
     * @param release
     * @return
     */
    protected int calculateArtistCredit(Medium.TrackList.Track matchTrack,Song song,Release release, boolean isClassical, Integer overrideRating)
    {
        int ratingMultiplier = ReleaseScoreWeighting.getTrackArtistScore();


        if(overrideRating!=null)
        {
            ratingMultiplier = overrideRating;
        }

        // The credit compared is the one ArtistCreditHelper picks for this track on this release.
        // A null credit name scores 0 before the song's tag is looked at.
        ArtistCredit artistCredit = ArtistCreditHelper.getSongArtistCredit(matchTrack,release);
        String artistCreditName = ArtistCreditHelper.getArtistNameFromArtistCredit(artistCredit);
        if(artistCreditName==null)
        {
            return 0;
        }

        if (song.isFieldHasValue(SongFieldKey.ARTIST))
        {
            String original = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST).toLowerCase(Locale.UK);
            String matched = artistCreditName.toLowerCase(Locale.UK);

            float score = compareValues(SongFieldKey.ARTIST.ordinal(), original, matched);
            int result = (int)(score * ratingMultiplier);
            MainWindow.logger.finer(song.getRecNo() + ":ArtistScore:" + result);
            return result;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Double check that the matched track matches the song by title and artist, to prevent a bad metadata match
     * 
     * @param songGroup
     * @param releaseScore
     * @param song
     * @param matchTrack
     * @param release
     * @param isClassical
     * @return
     */
    protected boolean isGoodArtistAndTitleMatch(SongGroup songGroup, Score releaseScore, Song song, Medium.TrackList.Track matchTrack,Release release,boolean isClassical)
    {
        boolean isTitleMatch = false;

        String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);

        // A missing or invalid song artist or title cannot disprove a match, so the check passes
        // instead of failing the song.
        if(Strings.isNullOrEmpty(artist) || Strings.isNullOrEmpty(title) || !ArtistNameHandler.isArtistNameValid(artist) || !TrackNameHandler.isTrackNameValid(title))
        {
            return true;
        }

        // The title passes if either the full titles or their short forms score above 0.6. The
        // artist is checked only once the title has passed.
        String trackTitle = ReleaseHelper.getTrackOrRecrdingTitle(matchTrack);

        //Silent and unknown tracks are allowed without checking
        if(trackTitle.equals("[silence]"))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":Allow matching for silent track not checking:" + title);
            return true;
        }
        else if(trackTitle.equals("[unknown]"))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":Allow matching for track with unknown title:" + title);
            return true;
        }

        //See if titles match
        if(compareValues(SongFieldKey.TITLE.ordinal(),title,trackTitle)>TRACK_SCORE_THRESHOLD)
        {
            isTitleMatch = true;
        }
        //Try matching with Short Titles instead
        else if(compareValues(SongFieldKey.TITLE.ordinal(), MusicBrainzNameParser.getShortTitle(title), MusicBrainzNameParser.getShortTitle(trackTitle)) > TRACK_SCORE_THRESHOLD)
        {
            isTitleMatch = true;
        }

        //If match then check artists match
        if(isTitleMatch)
        {
            // When no combined credit exists there is nothing to compare, so the match passes for
            // classical and other releases alike.
            if(ArtistCreditHelper.getCombinedRecordingTrackArtistCreditForClassical(matchTrack, release) == null)
            {
                MainWindow.logger.warning(songGroup.getKey()+":ReleaseId:" + releaseScore.getRelease().getId() + ":ReleaseTitle:" + releaseScore.getRelease().getTitle() + ":No artist credit exists for this release:"+artist);
                return true;
            }

            if (isClassical)
            {
                // Classical releases use their own artist scorer and the lower bar of 0.6 instead
                // of 0.7.
                float score = ClassicalMusicArtistCreditChecker.scoreArtistCredit(songGroup, matchTrack, song,release);
                MainWindow.logger.severe(songGroup.getShortKey() + ":" + song.getRecNo() + ":ClassicalArtistScore:" + score);
                if(score > CLASSICAL_ARTIST_SCORE_THRESHOLD)
                {
                    return true;
                }
                return false;
            }
            else
            {
                ArtistCredit ac = ArtistCreditHelper.getSongArtistCredit(matchTrack,releaseScore.getRelease());
                String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(ac);
                float artistScore = compareValues(SongFieldKey.ARTIST.ordinal(),artist, artistCredit);
                if (artistScore > ARTIST_SCORE_THRESHOLD) {
                    return true;
                }
                //If the song has multiple artists try matching each of them against the single artist credit
                else if (artist.contains(" & ") && ac.getNameCredit().size() == 1)
                {
                    // The artist is split on '&' and each part trimmed, so "A & B" gives "A" and
                    // "B". Each part is compared with the single credited name, and one part above
                    // 0.7 is enough.
                    String[] artists = artist.split("&");
                    for (String next : artists) {
                        //See this one matches
                        if (compareValues(SongFieldKey.ARTIST.ordinal(), next.trim(), artistCredit) > ARTIST_SCORE_THRESHOLD)
                        {
                            return true;
                        }
                    }
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleaseId:" + releaseScore.getRelease().getId() + ":ReleaseTitle:" + releaseScore.getRelease().getTitle() + ":No artist match between:" + artist + ":" + artistCredit);
                    return false;
                }
                //If multiple artists and we have not already matched one of them match against them individually
                else if (ac.getNameCredit().size() > 1)
                {
                    // Each name credit is compared with the whole song artist, and any one above
                    // 0.7 passes.
                    for (NameCredit nc : ac.getNameCredit())
                    {
                        //See this one matches
                        if (compareValues(SongFieldKey.ARTIST.ordinal(), artist, ArtistCreditHelper.getArtistNameFromNameCredit(nc)) > ARTIST_SCORE_THRESHOLD)
                        {
                            return true;
                        }
                    }
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleaseId:" + releaseScore.getRelease().getId() + ":ReleaseTitle:" + releaseScore.getRelease().getTitle() + ":No artist match between:" + artist + ":" + artistCredit);
                    return false;
                } 
                else
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":ReleaseId:" + releaseScore.getRelease().getId() + ":ReleaseTitle:" + releaseScore.getRelease().getTitle() + ":No artist match between:" + artist + ":" + artistCredit);
                    return false;
                }
            }
        }
        else
        {
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":ReleaseId:" + releaseScore.getRelease().getId() + ":ReleaseTitle:" + releaseScore.getRelease().getTitle() + ":No title match between:" + title + ":" + ReleaseHelper.getTrackOrRecrdingTitle(matchTrack));
            return false;
        }
    }


    /**  Song is all that we are matching against, so match the song against the release by metadata
     *
     * @param songGroup
     * @param song
     * @param isAllowShortAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @param cancelableTask
     * @return
     */
    public Score calculateReleaseScoreForSingleSong(SongGroup songGroup, Song song, Release release
            ,boolean isAllowShortAlbums
            ,boolean isAllowTrackDurationsOutOfRange
            ,AnalysisStats stats
            ,CancelableTask cancelableTask) {

        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return null;
        }

        if(cancelableTask.isCancelTask())
        {
            return null;
        }
        SongKong.checkIn();
        try {


            MainWindow.logger.info(songGroup.getKey()+":Checking single song by Metadata against release "+release.getId() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getTitle());
            List<Song> songs = new ArrayList<>();
            songs.add(song);

            //We cannot do diagonal because if we have one song that if matched to several tracks and the one we want is not the first track
            //The first track with a good enough result would not get considered
            int trackCount = ReleaseHelper.countTracksInRelease(release);
            int matrixSize = trackCount;

            SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup, songs, 1, trackCount, matrixSize, isAllowShortAlbums, release.getId());
            List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
            // isClassical is passed as false here and again to isGoodArtistAndTitleMatch, so this
            // path never uses the classical artist check or its lower bar.
            scoreMatrix(release, trackCount, matrix, stats, songs, cancelableTask,false, false);

            ReleaseScore releaseScore = new ReleaseScore(songGroup,matrix,release, stats);

            //Reject completely if track durations are wrong
            if(isSomeTracksOutOfDuration(songGroup,songs, releaseScore ,release,isAllowTrackDurationsOutOfRange))
            {
                // An out of duration match rejects the release unless out of range durations are
                // allowed, as in scoreByMetadata.
                return null;
            }

            if(releaseScore.getMatchedSongsToTrackPositionMap().size()==0)
            {
                MainWindow.logger.info(songGroup.getKey()+":Unable to match single song by Metadata against release "+release.getId() + ":" + "songArtist:"+song.getArtist()+":title:"+song.getTitle()+":trackNo:"+song.getTrack()+":duration:"+song.getDuration());
                return null;
            }

            Medium.TrackList.Track trackForSong = tracks.get(releaseScore.getMatchedSongsToTrackPositionMap().entrySet().iterator().next().getValue());
            //Sanity check that the track is similar enough to the song to prevent bad matching
            if(!isGoodArtistAndTitleMatch(songGroup,releaseScore,song,trackForSong,release,false))
            {
                String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
                String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
                String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getSongArtistCredit(trackForSong,releaseScore.getRelease()));
                String trackTitle = ReleaseHelper.getTrackOrRecrdingTitle(trackForSong);
                MainWindow.logger.warning(songGroup.getKey()+":Match Rejected because metadata match failed:"+artist+":"+title+":"+artistCredit+":"+trackTitle);
                return null;
            }
            else if(releaseScore.getResults()!=null && !releaseScore.getResults().isEmpty())
            {
                return releaseScore;
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":No Mapping");
                return null;
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }
    }

    /** Calculate a release level score for this release
     *
     * @param r
     * @param candidateReleases
     * @param noOfSongs
     * @param songCatNos
     * @return
     */
    protected abstract Integer calculateReleaseLevelScore(Release r,List<Release> candidateReleases,int noOfSongs,Set<String> songCatNos);

    /** Candidate releases are sorted according to release date, then each score gets its release level score set and
     *  the scores are sorted highest first
     * @param noOfSongs
     * @param releaseScoresFinalPass
     * @param songCatNos
     */
    protected void calcReleaseLevelScores(int noOfSongs,List<Score> releaseScoresFinalPass,Set<String> songCatNos)
    {
        List<Release> candidateReleases = new ArrayList<Release>();
        for(Score releaseScore :releaseScoresFinalPass)
        {
            if(releaseScore.getRelease()!=null)
            {
                candidateReleases.add(releaseScore.getRelease());
            }
        }

        // The candidates must be sorted first, because calculateEarliestReleaseDateScore scores
        // each release by its position in this list.
        Collections.sort(candidateReleases, new MusicBrainzReleaseDateComparator());

        if (releaseScoresFinalPass != null && !releaseScoresFinalPass.isEmpty())
        {
            for(Score releaseScore :releaseScoresFinalPass)
            {
                releaseScore.setReleaseLevelScore(calculateReleaseLevelScore(releaseScore.getRelease(),candidateReleases,noOfSongs,songCatNos));
            }
            // Sorting ascending and then reversing leaves the highest scoring release first.
            Collections.sort(releaseScoresFinalPass);
            Collections.reverse(releaseScoresFinalPass);
            for (Score releaseScore : releaseScoresFinalPass)
            {
                MainWindow.logger.warning("Score for " + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + " was:" + releaseScore);
            }
        }
    }

    /** Do second pass to check the matched songs have a good artist and title match with their tracks
     *
     * @param releaseScore
     * @param songGroup
     * @param release
     * @return
     */
    public Score calculateReleaseScore2(Score releaseScore, SongGroup songGroup,Release release, AnalysisStats stats,CancelableTask cancelableTask)
    {
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);
        boolean isClassical = new ClassicalChecker().isClassical(tracksOnRelease,release);

        return calculateReleaseScore2(releaseScore,songGroup,releaseScore.getRelease(),isClassical,stats,cancelableTask);
    }

     /** Do second pass to check the matched songs have a good artist and title match with their tracks
     *
     * @param releaseScore
     * @param songGroup
     * @param release
     * @param stats
     * @param cancelableTask
     * @return
     */
    public Score calculateReleaseScore2(Score releaseScore, SongGroup songGroup,Release release, boolean isClassical, AnalysisStats stats,CancelableTask cancelableTask)
     {

        //Fast way out of here
        if(SongKong.isStopTask())
        {
            return null;
        }

        if(cancelableTask.isCancelTask())
        {
            return null;
        }
        // Each matched song lands in exactly one of the two sets, and only the sizes of the sets
        // decide the outcome.
        Set<Song> songsWithGoodMetadataMatch = new HashSet<Song>();
        Set<Song> songsWithoutGoodMetadataMatch = new HashSet<Song>();
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);
        Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();

        for (Map.Entry<Song, Integer> next : songTracks.entrySet())
        {
            //Get song at that offset
            Song song = next.getKey();

                //Make sure same offset really is a good match
                int trackOffset = next.getValue();
                Medium.TrackList.Track track = tracksOnRelease.get(trackOffset);
                if (isGoodArtistAndTitleMatch(songGroup, releaseScore, song, track, release,isClassical))
                {
                    songsWithGoodMetadataMatch.add(song);
                }
                else
                {
                    songsWithoutGoodMetadataMatch.add(song);
                }
        }
        //Reject if at least as many songs fail the check as pass it
        if(songsWithoutGoodMetadataMatch.size()>0 && songsWithoutGoodMetadataMatch.size() >= songsWithGoodMetadataMatch.size())
        {
            // A tie rejects the release: 3 passing and 3 failing drops it, while 4 passing and 3
            // failing keeps it. With no failures the release is always kept if it has results.
            String msgTxt = String.format(InfoMessage.MSG_MORE_BAD_THEN_GOOD.getMsg(), songGroup.getParent(), release.getId(), release.getTitle(), songsWithGoodMetadataMatch.size(), songsWithoutGoodMetadataMatch.size());
            SongKongError.addWarningMessage(songGroup, msgTxt);
            MainWindow.logger.warning(songGroup.getKey()+":"+release.getId() + ":+" + release.getTitle() + ":Match Rejected because more metadata only matches failing doublecheck then passing:"+songsWithoutGoodMetadataMatch.size()+":"+songsWithGoodMetadataMatch.size());
            return null;
        }
        else if(releaseScore.getResults()!=null && !releaseScore.getResults().isEmpty())
        {
            return releaseScore;
        }
        else
        {
            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":No Score");
            return null;
        }
    }


    /** Check the matched tracks have good scores, always true here
     *
     * @param songGroup
     * @param releaseScore
     * @param mediumPos
     * @return true if good all to proceed, or false if matches to this disc are poor
     */
    protected boolean checkTrackScores(SongGroup songGroup, LargeMultiDiscReleaseScore releaseScore, Integer mediumPos)
    {
        return true;
    }

    public static void main(String[] args)
    {
        System.out.println(compareValues(100,"the fox ran over the hound","the fox ran over the hound's"));
        System.out.println(compareValues(100,"the fox ran over the hound","the fox ran over the hounds"));
        System.out.println(compareValues(100,"the the","the the the "));
        System.out.println(compareValues(100,"!!!","!!!!"));


    }


}
