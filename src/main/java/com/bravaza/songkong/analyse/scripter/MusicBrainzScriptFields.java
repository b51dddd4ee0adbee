/*
 * Builds script variables from a song's MusicBrainz release and binds them into a javax.script
 * ScriptEngine. Only fields in the UsedScriptFields set are bound. addFields is the entry point.
 * It checks that the song's release id and release track id are both UUIDs and loads the release
 * from the shared MusicBrainzReleaseCache. It then binds release, release group, artist, label and
 * relation fields, and walks the media and tracks until the song's track id matches, binding track
 * and recording fields for it. If the ids, the release or the track are missing, every used field
 * gets an empty value instead; addMissingFields then runs on every path and gives an empty string
 * to any used field still unbound.
 */
package com.bravaza.songkong.analyse.scripter;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseGroup;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;

/**
 * Adds script fields and their values for MusicBrainz fields
 */
public class MusicBrainzScriptFields extends ScriptFields
{
   //Fields that user requires
   private UsedScriptFields usf;

   public MusicBrainzScriptFields(UsedScriptFields usf)
   {
      // Every filtered add and both empty-filling methods consult usf, so this set decides which
      // variables the engine receives.
      this.usf = usf;
   }
    /**
     * Replace the null separator between multiple values with ";;;"
     *
     * @param text
     * @return
     */
    protected String separateMultipleValues(String text)
    {
        // Multiple values arrive joined by the NUL character, so "A\0B" becomes "A;;;B".
        return text.replace("\0", ";;;");
    }

    /**
     * Each value passes through the filtered addSingleValueOnlyToEngine, so fields the user does
     * not need are skipped.
     */
    private void addReleaseDetails(final ScriptEngine engine, final Release release)
    {
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RELEASE, release.getTitle());
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_BARCODE, release.getBarcode());
        // The full release date string goes into the album year field; nothing here cuts it down
        // to a year.
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_YEAR, release.getDate());
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_SCRIPT, release.getScript());
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_STATUS, release.getStatus());
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_COMMENT, release.getDisambiguation());
    }

    private void addReleaseGroupDetails(final ScriptEngine engine, final Release release)
    {
        // The release group is used without a null check, so the release must carry one.
        ReleaseGroup rg = release.getReleaseGroup();
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RELEASE_GROUP, rg.getTitle());
        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RELEASE_GROUP_PRIMARY_TYPE, rg.getPrimaryType());

        // With no secondary type list nothing is bound here, and addMissingFields later sets the
        // used field to an empty string.
        if(rg.getSecondaryTypeList()!=null)
        {
            // The list is copied into an array because addIndexedValues takes a String array.
            String[] secondaryTypes = new String[rg.getSecondaryTypeList().getSecondaryType().size()];

            for (int i = 0; i < rg.getSecondaryTypeList().getSecondaryType().size(); i++)
            {
                secondaryTypes[i] = rg.getSecondaryTypeList().getSecondaryType().get(i);
            }
            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RELEASE_GROUP_SECONDARY_TYPE, secondaryTypes);
        }
    }

    /**
     * Return true if we can encode the artist name using a common latin charset
     *
     * @param artist name to test
     * @return true if can be encoded using a common latin encoding
     */
    public static boolean isLatinArtistName(final String artist)
    {
        // Tries five ISO-8859 charsets in turn and returns true as soon as one can encode every
        // character. For example, "Björk" fits ISO8859-1 and gives true, while a name in Cyrillic
        // fits none of the five and gives false. A new encoder is made for each check.
        return Charset.forName("ISO8859-1").newEncoder().canEncode(artist)
                || Charset.forName("ISO8859-2").newEncoder().canEncode(artist)
                || Charset.forName("ISO8859-9").newEncoder().canEncode(artist)
                || Charset.forName("ISO8859-13").newEncoder().canEncode(artist)
                || Charset.forName("ISO8859-15").newEncoder().canEncode(artist);
    }


    /**
     * Fills a container whose arrays are indexed by name credit, so index i in every array refers
     * to the same artist. It also builds three joined strings, each made of the name followed by
     * its join phrase. For credits "A" with join phrase " & " and "B" with no join phrase, the
     * credited string is "A & B" and the join phrases are [" & ", ""]. Sort names are stored only
     * per artist and never joined.
     */
    private ScriptArtistCreditContainer addArtistDetails(final ArtistCredit artistCredit)
    {
        ScriptArtistCreditContainer sacc = new ScriptArtistCreditContainer(artistCredit.getNameCredit().size());


        for (int i = 0; i < artistCredit.getNameCredit().size(); i++)
        {
            NameCredit nc = artistCredit.getNameCredit().get(i);

            //Store the name credited as it is, if the name credited is not available then use artist name instead
            if (nc.getName() != null)
            {
                // The credited form uses the name printed on the release when present, and falls
                // back to the artist's own name.
                sacc.getArtistsCredited()[i] = nc.getName();
                sacc.getArtistCredited().append(nc.getName());
            }
            else
            {
                sacc.getArtistsCredited()[i] = nc.getArtist().getName();
                sacc.getArtistCredited().append(nc.getArtist().getName());
            }

            //Store the standardized version of the artist
            sacc.getArtistsStandarized()[i] = nc.getArtist().getName();
            // The standardized form always uses the artist's own name and ignores the credited
            // name.
            sacc.getArtistStandardized().append(nc.getArtist().getName());
            sacc.getArtistsIds()[i] = nc.getArtist().getId();

            //Store the latin version of the artist name
            if(nc.getName()!=null && isLatinArtistName(nc.getName()))
            {
                sacc.getArtistsLatin()[i] = nc.getName();
                sacc.getArtistLatin().append(nc.getName());
            }
            else if(!Strings.isNullOrEmpty(nc.getArtist().getLatinName()))
            {
                sacc.getArtistsLatin()[i] = nc.getArtist().getLatinName();
                sacc.getArtistLatin().append(nc.getArtist().getLatinName());
            }
            else
            {
                sacc.getArtistsLatin()[i] = nc.getArtist().getName();
                sacc.getArtistLatin().append(nc.getArtist().getName());
            }

            //Store the sort version of the artist name
            if (!Strings.isNullOrEmpty(nc.getArtist().getSortName()))
            {
                sacc.getArtistsSort()[i] = nc.getArtist().getSortName();
            }
            else
            {
                sacc.getArtistsSort()[i] = nc.getArtist().getName();
            }

            //Store the join phase for this artist
            if (nc.getJoinphrase() != null)
            {
                sacc.getArtistsJoinPhrase()[i] = nc.getJoinphrase();
                sacc.getArtistCredited().append(nc.getJoinphrase());
                sacc.getArtistStandardized().append(nc.getJoinphrase());
                sacc.getArtistLatin().append(nc.getJoinphrase());
            }
            else
            {
                sacc.getArtistsJoinPhrase()[i] = "";
            }

        }
        return sacc;
    }


    /**
     * Create scripter Fields for label information
     *
     * @param engine
     * @param release
     */
    private void addLabelInfoDetails(final ScriptEngine engine, final Release release)
    {
        // Both lists are filled independently, so their indexes need not line up. An entry with a
        // catalog number but no label adds only to catnos.
        List<String> catnos = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        if (release.getLabelInfoList() != null)
        {
            for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
            {
                if (!Strings.isNullOrEmpty(labelInfo.getCatalogNumber()))
                {
                    catnos.add(labelInfo.getCatalogNumber());
                }
                if (labelInfo.getLabel() != null)
                {
                    labels.add(labelInfo.getLabel().getName());
                }
            }

            // Both fields are bound only when the release has a label info list; otherwise
            // addMissingFields fills them later with empty strings.
            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_CATNO, catnos.toArray(new String[0]));
            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_LABEL, labels.toArray(new String[0]));
        }
    }


    /**
     * Add release, release group, track and recording fields for the song's MusicBrainz release track.
     * <p/>
     * If the release or the track cannot be found the used fields are set to empty values.
     *
     * @param engine
     * @param song
     */
    public void addFields(final ScriptEngine engine, final Song song)
    {
        // Both ids are read with getFieldValueOrEmptyString, so a song without them yields empty
        // strings here, never null.
        if ((UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)))
                && (UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID))))
        {
            Release release = null;
            String releaseId = song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
            String trackId = song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID);

            try
            {
                // Any failure loading the release is swallowed and leaves release null, so the
                // song is handled as if it had no release.
                release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(releaseId);
            }
            catch (Exception e)
            {
                //Ignore
            }

            if (!Strings.isNullOrEmpty(releaseId) && release != null)
            {
                addReleaseDetails(engine, release);

                addReleaseGroupDetails(engine, release);

                //Release Artists
                ScriptArtistCreditContainer releaseAcc = null;
                // releaseAcc stays null when the release has no name credits; the track branch
                // checks for that before using it as a fallback.
                ScriptArtistCreditContainer trackAcc = null;
                ScriptArtistCreditContainer recordingAcc = null;
                // A credit with an empty name credit list is treated the same as a missing credit.
                if ((release.getArtistCredit() != null) && (release.getArtistCredit().getNameCredit().size() > 0))
                {
                    releaseAcc = addArtistDetails(release.getArtistCredit());

                    addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTIST, releaseAcc.getArtistCredited().toString());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS, releaseAcc.getArtistsCredited());
                    addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTIST_STANDARDIZED, releaseAcc.getArtistStandardized().toString());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS_STANDARDIZED, releaseAcc.getArtistsStandarized());
                    addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTIST_LATIN, releaseAcc.getArtistLatin().toString());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS_LATIN, releaseAcc.getArtistsLatin());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS_SORT, releaseAcc.getArtistsSort());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS_JOIN_PHRASE, releaseAcc.getArtistsJoinPhrase());
                    addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_ARTISTS_ID, releaseAcc.getArtistsIds());
                }

                //Label Info
                addLabelInfoDetails(engine, release);

                if (release.getRelationList()!=null && release.getRelationList().size()>0)
                {
                    for(RelationList relationList: release.getRelationList())
                    {
                        // Only relation lists that target artists are used. Each such list is
                        // bound to the same album relation field names in turn.
                        if(relationList.getTargetType().equals((RelationListType.ARTIST.getValue())))
                        {
                            List<Relation> relations = relationList.getRelation();
                            ScriptArtistRelationsContainer sarc = addArtistRelationDetails(relations);
                            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_RELATIONS_ARTIST_ID, sarc.getArtistIds());
                            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_RELATIONS_ARTIST_STD, sarc.getArtists());
                            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_RELATIONS_TYPE, sarc.getRelations());
                            addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_ALBUM_RELATIONS_ATTRIBUTE, sarc.getAttributes());
                        }
                    }
                }

                // trackNo is reset for each medium, so it counts tracks within the current medium.
                // For example, the third track of disc 2 after a 10-track disc 1 gives trackNo 3.
                // discNo counts media from 1.
                int discNo = 1;
                int trackNo = 1;
                // Records whether any track matched, so that a release without the song's track
                // still ends in empty values.
                boolean matchedTrack = false;


                //Releases
                for (Medium medium : release.getMediumList().getMedium())
                {
                    // A match breaks only this inner loop. The outer loop still runs over the
                    // remaining media, and their tracks are compared against trackId as well.
                    for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
                    {
                        // Tracks that do not match still advance trackNo, so at a match it holds
                        // the track's 1-based position within the current medium.
                        if (!track.getId().equals(trackId))
                        {
                            trackNo++;
                            continue;
                        }

                        matchedTrack = true;
                        //Track Title
                        if(!Strings.isNullOrEmpty(track.getTitle()))
                        {
                            addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_TITLE, Strings.nullToEmpty(track.getTitle()));
                        }
                        //If track title not available try to get title of recording
                        else
                        {
                            // Falling back to the recording title uses the recording without a
                            // null check, so this path needs the track to have a recording.
                            addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_TITLE, Strings.nullToEmpty(track.getRecording().getTitle()));
                        }

                        //Recording Title
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_TITLE, Strings.nullToEmpty(track.getRecording().getTitle()));

                        //Generally track has artist otherwise it will be inherited from release
                        if ((track.getArtistCredit() != null) && (track.getArtistCredit().getNameCredit().size() > 0))
                        {
                            // Track artists come from the track's own credit first, then from the
                            // release credit. If neither exists, an empty container with
                            // zero-length arrays and empty joined strings is used.
                            trackAcc = addArtistDetails(track.getArtistCredit());
                        }
                        else
                        {
                            trackAcc = releaseAcc != null ? releaseAcc : new ScriptArtistCreditContainer(0);
                        }

                        //Track artists, if artist on recording but not track will be same as track.
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS, trackAcc.getArtistsCredited());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS_STANDARDIZED, trackAcc.getArtistsStandarized());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTIST, trackAcc.getArtistCredited().toString());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTIST_STANDARDIZED, trackAcc.getArtistStandardized().toString());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTIST_LATIN, trackAcc.getArtistLatin().toString());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS_LATIN, trackAcc.getArtistsLatin());

                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS_SORT, trackAcc.getArtistsSort());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS_JOIN_PHRASE, trackAcc.getArtistsJoinPhrase());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_ARTISTS_ID, trackAcc.getArtistsIds());


                        //Generally recording has artist otherwise it will be inherited from track
                        if ((track.getRecording() != null) && (track.getRecording().getArtistCredit() != null) && (track.getRecording().getArtistCredit().getNameCredit().size() > 0))
                        {
                            // Recording relations are bound only inside this branch, so a
                            // recording without its own artist credit gets no relation fields
                            // here.
                            recordingAcc = addArtistDetails(track.getRecording().getArtistCredit());

                            if (track.getRecording().getRelationList()!=null && track.getRecording().getRelationList().size()>0)
                            {
                                for(RelationList relationList: track.getRecording().getRelationList())
                                {
                                    if(relationList.getTargetType().equals((RelationListType.ARTIST.getValue())))
                                    {
                                        List<Relation> relations = relationList.getRelation();
                                        ScriptArtistRelationsContainer sarc = addArtistRelationDetails(relations);
                                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_RELATIONS_ARTIST_ID, sarc.getArtistIds());
                                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_RELATIONS_ARTIST_STD, sarc.getArtists());
                                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_RELATIONS_TYPE, sarc.getRelations());
                                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_RELATIONS_ATTRIBUTE, sarc.getAttributes());
                                    }
                                }
                            }
                        }
                        else
                        {
                            // The recording inherits trackAcc, which may itself be the release
                            // credit or the empty container.
                            recordingAcc = trackAcc;
                        }

                        //Recording Artists (rather than duplicating logic above use track then for when null use releaseAcc/trackAcc)
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS, recordingAcc.getArtistsCredited());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS_STANDARDIZED, recordingAcc.getArtistsStandarized());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTIST, recordingAcc.getArtistCredited().toString());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTIST_STANDARDIZED, recordingAcc.getArtistStandardized().toString());
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTIST_LATIN, recordingAcc.getArtistLatin().toString());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS_LATIN, recordingAcc.getArtistsLatin());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS_SORT, recordingAcc.getArtistsSort());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS_JOIN_PHRASE, recordingAcc.getArtistsJoinPhrase());
                        addIndexedValues(engine, MusicBrainzFieldName.MUSICBRAINZ_RECORDING_ARTISTS_ID, recordingAcc.getArtistsIds());

                        // The disc number is the 1-based position of this medium in the list,
                        // counted by the loop.
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_DISC_NO, String.valueOf(discNo));
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_NO, String.valueOf(trackNo));
                        addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_FORMAT, medium.getFormat());

                        //Track Length
                        if (track.getLength() != null)
                        {
                            // The length is bound as String.valueOf of the track length, and as an
                            // empty string when no length is present.
                            addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_LENGTH, String.valueOf(track.getLength()));
                        }
                        else
                        {
                            addSingleValueOnlyToEngine(engine, MusicBrainzFieldName.MUSICBRAINZ_TRACK_LENGTH, "");
                        }
                        break;
                    }
                    // This runs at the end of every medium, including the one that matched, so
                    // counting restarts at track 1 for the next disc.
                    discNo++;
                    trackNo = 1;
                }

                // The release was found but none of its tracks had the song's track id.
                if (matchedTrack == false)
                {
                    //Set Fields that should have values to empty
                    addFieldsWhenNoMusicBrainzRelease(engine);
                }
            }
            else
            {
                //Set Fields that should have values to empty
                addFieldsWhenNoMusicBrainzRelease(engine);
            }
        }
        else
        {
            //Set Fields that should have values to empty
            addFieldsWhenNoMusicBrainzRelease(engine);
        }

        // This runs on every path, so used fields that were never bound above, such as absent
        // labels or secondary types, end as empty strings.
        addMissingFields(engine);
    }

    /**
     * Bind an empty value for every used MusicBrainz field
     *
     * @param engine
     */
    protected void addFieldsWhenNoMusicBrainzRelease(ScriptEngine engine)
    {
        // Walks every MusicBrainzFieldName value and gives an empty value only to those in the
        // used set.
        for (MusicBrainzFieldName next : MusicBrainzFieldName.values())
        {
            if(usf.getMbScriptFields().contains(next))
            {
                addEmptyValToEngine(engine,next);
            }
        }
    }

    /**
     * Binds each given value with engine.put directly, so the used-field filter does not apply.
     * The value is bound after NUL separators become ";;;". A multi-value field also gets a list
     * under the variable name plus "_index", split on the NUL separator, and String.split drops
     * trailing empty parts. For example, "A\0B" binds "A;;;B" plus the list [A, B]. When map is
     * given, each variable also gets an OldNewValue holding the cleaned value as its old value.
     */
    public void addFieldsForExample(final ScriptEngine engine, final Map<MusicBrainzFieldName,String> fields, final Map<String,OldNewValue> map)
    {
        for (Map.Entry<MusicBrainzFieldName, String> entry : fields.entrySet())
        {
            String value = separateMultipleValues(entry.getValue());
            MusicBrainzFieldName fieldName = entry.getKey();
            engine.put(fieldName.getScriptVar(), cleanValue(entry.getKey(), value));
            if (fieldName.isMultiScriptVar())
            {
                String[] splitValues = entry.getValue().split("\0");
                List<String> values = new ArrayList<String>();
                for(int i=0;i<splitValues.length;i++)
                {
                    values.add(cleanValue(entry.getKey(),splitValues[i]));
                }
                engine.put(fieldName.getScriptVar() + "_index", values);
            }

            if (map != null)
            {
                // Only the old value is set here; the new value is left unset on the object.
                OldNewValue origNewValue = new OldNewValue();
                origNewValue.setOldValue(cleanValue(entry.getKey(), Strings.nullToEmpty(value)));
                map.put(fieldName.getScriptVar(), origNewValue);
            }
        }
    }


    /**
     * Collect type, artist, artist id and space separated attributes for each artist relation
     *
     * @param relations
     * @return
     */
    private ScriptArtistRelationsContainer addArtistRelationDetails(final List<Relation> relations)
    {
        // Fills four arrays sized to the relation list, with index i in each array describing
        // relation i.
        ScriptArtistRelationsContainer sacc = new ScriptArtistRelationsContainer(relations.size());


        for (int i = 0; i < relations.size(); i++)
        {
            Relation relation = relations.get(i);
            sacc.getRelations()[i]=relation.getType();
            // The relation's artist is used without a null check, so each relation must carry one.
            sacc.getArtists()[i]=relation.getArtist().getName();
            sacc.getArtistIds()[i]=relation.getArtist().getId();

            if((relation.getAttributeList()!=null) && (relation.getAttributeList().getAttribute().size()>0))
            {
                StringBuilder sb = new StringBuilder();
                for(String attr: relation.getAttributeList().getAttribute())
                {
                    // Attributes are joined with a trailing space that is then removed, so
                    // ["lead", "vocal"] becomes "lead vocal". setLength is reached only when there
                    // is at least one attribute, so the length never goes below zero.
                    sb.append(attr + " ");
                }
                sb.setLength(sb.length()-1);
                sacc.getAttributes()[i]=sb.toString();
            }
            else
            {
                // A relation without attributes stores "" so the arrays have no null entry at this
                // index.
                sacc.getAttributes()[i]="";
            }
        }
        return sacc;
    }


    /**
     * Bind an empty value for any used field that has not been added to the engine
     * @param engine
     */
    public void addMissingFields(final ScriptEngine engine)
    {
        // Only used fields with no binding at all are filled. A field already bound, even to an
        // empty string, is left as it is.
        for (MusicBrainzFieldName next : MusicBrainzFieldName.values())
        {
            if(usf.getMbScriptFields().contains(next))
            {
                if (engine.get(next.getScriptVar())==null)
                {
                    engine.put(next.getScriptVar(), "");

                    // A multi-value field also gets an empty indexed value alongside its empty
                    // string.
                    if (next.isMultiScriptVar())
                    {
                        addEmptyIndexedVal(engine, next.getScriptVar());
                    }
                 }
            }
        }
    }

    @Override
    public void addIndexedValues(final ScriptEngine engine, final ScripterFieldName fieldName, final String[] values)
    {
        // A field outside the used set is silently skipped, which keeps unused variables out of
        // the engine.
        if(usf.getMbScriptFields().contains(fieldName))
        {
            super.addIndexedValues(engine,fieldName,values);
        }
    }

    @Override
    public void addSingleValueOnlyToEngine(final ScriptEngine engine, final ScripterFieldName scriptField, final String val)
    {
        if(usf.getMbScriptFields().contains(scriptField))
        {
            // The value passes through the one-argument cleanValue before binding.
            super.addSingleValueOnlyToEngine(engine, scriptField, cleanValue(val));
        }
    }

    /**
     * Returns the value unchanged
     *
     * @param value
     * @return
     */
    public String cleanValue(final String value)
    {
        // Returns its argument unchanged; it is public and not final, so a subclass can override
        // it to change every filtered single value.
        return value;
    }
}
