/*
 * Gathers the MusicBrainz artist relations found for one track, keyed by song field in an
 * insertion-ordered multimap, plus a separate list of performer relations, and turns them into a
 * combined artist credit and into song field values. The derive methods fill gaps from track or
 * release artist credits and from the title, skipping any artist id already recorded by
 * addRelationsOfType. constructSongArtistCredit picks roles by the ClassicalTrackArtist
 * preference, while updateFields writes composer, conductor, group roles, other credits,
 * performers, involved people and instruments, each gated by DoUpdate. Relations should therefore
 * be collected before either output method is called.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.EnsembleMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.analyse.classical.PartNumberMatcher;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Store Relationship details temporarily whilst working out how to write to files in respect to User Preferences etc
 *
 * Includes any names references in Artist Credits (excluding main artist name)
 */
public class ArtistRelationshipsAndCredits
{
    /**
     * In some cases can be used either as a performer role or as an instrument which we implement as a performer role
     */
    public static final String VOCAL = "vocal";

    //Don't update fields for child track (when updating song only)
    private boolean isSongOnlyMatch;

    /**
     * Need to remove accents to match performers
     */
    Pattern stripAccents = Pattern.compile("\\p{M}");

    /**
     * @param isSongOnlyMatch
     */
    public ArtistRelationshipsAndCredits(boolean isSongOnlyMatch)
    {
        // The flag is passed on to SongRelationFieldUpdater and to most DoUpdate.doUpdateField
        // checks, so it decides which fields the update methods may rewrite for this track.
        this.isSongOnlyMatch = isSongOnlyMatch;
    }

    public boolean isSongOnlyMatch()
    {
        return isSongOnlyMatch;
    }

    //Store ArtistId's matches for all relations we have
    private Set<String> artistIdsFromRelations = new HashSet<String>();

    /**
     * True only for ids recorded by addRelationsOfType; performers added through addPerformers are
     * never recorded, so the derive methods do not treat them as categorised.
     */
    public boolean isAlreadyCategorised(String artistId)
    {
        return artistIdsFromRelations.contains(artistId);
    }

    //Store Credits temporarily to filter out duplicates
    private Set<String> artistCreditIds = new HashSet<String>();
    /**
     * Creates every Relation, NameCredit and ArtistCredit built in this class. The id set declared
     * above is emptied at the start of each constructSongArtistCredit call and filled by
     * addRelationsToArtistCredit, so within one constructed credit an artist appears only once
     * even when it holds several roles.
     */
    private ObjectFactory of = new ObjectFactory();
    //Store SongfieldKey (ie Arranger) and matching Relation details (which includes Artistid amongst other things
    private LinkedListMultimap<SongFieldKey, RelationWrapper> relations = LinkedListMultimap.create();

    //Store Performers separately
    private List<Relation> performers = new ArrayList<Relation>();

    /**
     * Returns the live list view the Guava multimap keeps for the key, in insertion order; for a
     * key never added it is an empty list rather than null, which is why the size()==0 checks in
     * this class mean no relation of that role yet.
     */
    public List<RelationWrapper> getRelationsofType(SongFieldKey fieldKey)
    {
        return relations.get(fieldKey);
    }

    /**
     * Records the artist id before storing, so the relation's artist must be non-null. The
     * multimap accepts repeated entries for one key; duplicates are only collapsed later, by
     * RelationWrapper equality and by artist id, when an artist credit is built.
     */
    public void addRelationsOfType(SongFieldKey fieldKey, Relation relation)
    {
        artistIdsFromRelations.add(relation.getArtist().getId());
        relations.put(fieldKey, new RelationWrapper(relation));
    }

    /**
     * Returns the backing list itself, so callers see and can change the stored performers.
     */
    public List<Relation> getPerformers()
    {
        return performers;
    }

    /**
     * Unlike addRelationsOfType this does not record the artist id, and the relation goes only to
     * the list used for the performer, involved people and instrument fields, not to the
     * PERFORMER_NAME key read by constructSongArtistCredit.
     */
    public void addPerformers(Relation relation)
    {
        performers.add(relation);
    }

    /**
     * For Orchestra, Ensemble etc we sometimes have only used the ArtistCredit to define these
     *
     * @param song
     * @param ac
     * @param release
     */
    public void deriveArtistsFromArtistCredits(Song song, ArtistCredit ac, Release release)
    {
        List<NameCredit> unmatchedNameCredits = new ArrayList<NameCredit>();

        // Each name credit is tested in a fixed order and the first test that passes wins: artist
        // type Orchestra or Choir, then the orchestra, choir, ensemble and composer matchers, then
        // type Group as ensemble, then type Person as conductor or performer. For example a Group
        // whose name the orchestra matcher accepts becomes an orchestra, not an ensemble.
        for (NameCredit nc : ac.getNameCredit())
        {
            // Skips artists a relation was already recorded for, including ones added earlier in
            // this same loop through addRelationsOfType, so a repeated credit for such an artist
            // is not classified twice.
            if (isAlreadyCategorised(nc.getArtist().getId()))
            {
                continue;
            }

            //Basic use of ArtistType
            if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Orchestra"))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.ORCHESTRA, r);
            }
            //Basic use of ArtistType
            else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Choir"))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.CHOIR, r);
            }
            //Orchestra by using Matcher
            else if (OrchestraMatcher.isMatch(nc.getArtist().getName()))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.ORCHESTRA, r);
            }
            else if (ChoirMatcher.isMatch(nc.getArtist().getName()))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.CHOIR, r);
            }
            //Non speficic type of ensemble by using Matcher
            else if (EnsembleMatcher.isMatch(nc.getArtist().getName()))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.ENSEMBLE, r);
            }
            // Composer by using Matcher
            else if (ClassicalComposerMatcher.isMatch(nc))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.COMPOSER, r);
            }
            //Basic use of ArtistType of a group
            else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Group"))
            {
                Relation r = of.createRelation();
                r.setArtist(nc.getArtist());
                addRelationsOfType(SongFieldKey.ENSEMBLE, r);
            }
            //If really nothing else matches create a Conductor/Performer by using Matcher
            else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Person"))
            {
                // A Person either matches the conductor matcher or falls to the first-come rule
                // below.
                if (ClassicalConductorMatcher.isMatch(nc))
                {
                    Relation r = of.createRelation();
                    r.setArtist(nc.getArtist());
                    addRelationsOfType(SongFieldKey.CONDUCTOR, r);
                }
                else
                {
                    /**
                     * If first artist plausibly a conductor set it as such
                     */
                    if(getRelationsofType(SongFieldKey.CONDUCTOR).size()==0)
                    {
                        Relation r = of.createRelation();
                        r.setArtist(nc.getArtist());
                        addRelationsOfType(SongFieldKey.CONDUCTOR, r);
                    }
                    else
                    {
                        Relation r = of.createRelation();
                        r.setArtist(nc.getArtist());
                        // Performer relations made here get only the artist, with no relation type
                        // set.
                        addPerformers(r);
                    }
                }
            }
            else
            {
                // Credits of any other artist type are only logged with the song record number,
                // artist name, release id and title, and produce no relation.
                MainWindow.logger.warning("IgnoringClassicalArtistNameCredit" + song.getRecNo() + "::" +
                    nc.getArtist().getName() + ":" +release.getId()+ ":" +release.getTitle());
                unmatchedNameCredits.add(nc);
            }
        }
    }

    /**
     * The Track Artist Credit may plainly identify the Classical Composer, if so create a composer relation if it
     * hasn't already been created.
     *
     * @param ac
     */
    public void deriveComposerFromTrackArtistCredit(ArtistCredit ac)
    {
        // Acts only when the credit has exactly one name, the composer matcher accepts the whole
        // credit and no composer relation exists yet, so an existing composer is never replaced;
        // the artist id check used by the other derive methods is not applied here.
        if((ac.getNameCredit().size()==1))
        {
            if (ClassicalComposerMatcher.isMatch(ac))
            {
                if(getRelationsofType(SongFieldKey.COMPOSER).size()==0)
                {
                    Relation r = of.createRelation();
                    r.setArtist(ac.getNameCredit().get(0).getArtist());
                    addRelationsOfType(SongFieldKey.COMPOSER, r);
                }
            }
        }
    }

    /**
     * We have a track without composer but the work contains a last name that matches a known composer, so we assume
     * the name is the composer rather than just similarly named 'unknown' composer
     *
     * If multiple results we can't do very much
     * If single result we use that composer
     */
    public void deriveComposerFromTitleThatLooksLikeWorkButIsnt(Medium.TrackList.Track track)
    throws NetworkRetriesExceededException
    {
        // Each guard below must pass in turn; if any fails the method returns without changes.
        String title = TrackHelper.getTitle(track);

        //If no composer and looks like title of work but isn't actually recognised as such
        if ((getRelationsofType(SongFieldKey.COMPOSER).size() == 0))
        {
            // Only titles the part-number matcher sees as having a single separator are
            // considered, and only the work part taken from them is matched against composer last
            // names.
            if (PartNumberMatcher.isSingleSeperatorTitle(title))
            {
                String work = PartNumberMatcher.getWork(title);
                if(!Strings.isNullOrEmpty(work))
                {
                    if (ClassicalComposerMatcher.isLastNameMatch(work))
                    {
                        // A last name shared by several known composers gives more than one id and
                        // is left alone; only a single match is used.
                        Collection<String> composerIds = ClassicalComposerMatcher.getLastNameMatches(work);
                        if (composerIds.size() == 1)
                        {
                            // The artist is fetched through the shared artist cache, which may
                            // need the network and is the source of
                            // NetworkRetriesExceededException; a null result adds nothing.
                            Artist artist = MusicBrainzArtistCache.getInstanceOf().getOrAdd(composerIds.iterator().next());
                            if (artist != null)
                            {
                                Relation r = of.createRelation();
                                r.setArtist(artist);
                                addRelationsOfType(SongFieldKey.COMPOSER, r);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Build Artist Credit object from relation wrapper list
     *
     * @param fieldKey
     * @param ac
     */
    private void addRelationsToArtistCredit(SongFieldKey fieldKey, ArtistCredit ac)
    {
        //Have we got multiple similar names linked
        Set<RelationWrapper> uniqueRelations = new LinkedHashSet<RelationWrapper>(relations.get(fieldKey));

        /**
         * Add the entries linked to this field to the Artist Credit
         */
        for(RelationWrapper nextWrapper:uniqueRelations)
        {
            // The LinkedHashSet above keeps the first occurrence of each wrapper that
            // RelationWrapper considers equal, in the multimap's insertion order.
            Relation next = nextWrapper.getRelation();

            //Ensure not a duplicate of ArtistId (ie just a duplicate of a name but main artist linked to)
            if (artistCreditIds.add(next.getArtist().getId()))
            {
                // Reached only when the id was not yet in artistCreditIds for this construction,
                // so an artist already added under an earlier role keeps that earlier position and
                // is not repeated.
                NameCredit nc = of.createNameCredit();
                nc.setArtist(next.getArtist());
                // Every credit gets the separator here; constructSongArtistCredit clears it on the
                // last one.
                nc.setJoinphrase(", ");
                ac.getNameCredit().add(nc);
            }
        }
    }

    /**
     * Specifically build the Special song ArtistCredit which contains Artists for various classical roles, as defined
     * in the user preference ClassicalTrackArtist
     *
     * @return
     */
    public ArtistCredit constructSongArtistCredit()
    {
        // Filter duplicate namecredits
        artistCreditIds.clear();

        // artistCreditIds has to be cleared before any credit is built, as done above, or artists
        // from a previous call would be filtered out.
        ArtistCredit ac = of.createArtistCredit();

        // The preference is stored as an ordinal and compared against each option's ordinal; roles
        // are appended in the order performer names, ensemble, choir, orchestra, conductor,
        // composer. A value matching none of the options adds nothing and the method returns null.
        // Only PERFORMER_NAME relations count here, not the separate performer list.
        if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA.ordinal())
        {
            addRelationsToArtistCredit(SongFieldKey.PERFORMER_NAME, ac);
            addRelationsToArtistCredit(SongFieldKey.ENSEMBLE, ac);
            addRelationsToArtistCredit(SongFieldKey.CHOIR, ac);
            addRelationsToArtistCredit(SongFieldKey.ORCHESTRA, ac);
        }
        else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR.ordinal())
        {
            addRelationsToArtistCredit(SongFieldKey.PERFORMER_NAME, ac);
            addRelationsToArtistCredit(SongFieldKey.ENSEMBLE, ac);
            addRelationsToArtistCredit(SongFieldKey.CHOIR, ac);
            addRelationsToArtistCredit(SongFieldKey.ORCHESTRA, ac);
            addRelationsToArtistCredit(SongFieldKey.CONDUCTOR, ac);
        }
        else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR_AND_COMPOSER.ordinal())
        {
            addRelationsToArtistCredit(SongFieldKey.PERFORMER_NAME, ac);
            addRelationsToArtistCredit(SongFieldKey.ENSEMBLE, ac);
            addRelationsToArtistCredit(SongFieldKey.CHOIR, ac);
            addRelationsToArtistCredit(SongFieldKey.ORCHESTRA, ac);
            addRelationsToArtistCredit(SongFieldKey.CONDUCTOR, ac);
            addRelationsToArtistCredit(SongFieldKey.COMPOSER, ac);
        }
        else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_OR_ORCHESTRA_OR_CONDUCTOR_OR_COMPOSER.ordinal())
        {
            // Falls through the roles in order and stops at the first one that yields any credit.
            // For example with no performer names and one ensemble relation the result holds just
            // the ensemble, even when choir, orchestra, conductor and composer relations exist.
            addRelationsToArtistCredit(SongFieldKey.PERFORMER_NAME, ac);
            if (ac.getNameCredit().size() == 0)
            {
                addRelationsToArtistCredit(SongFieldKey.ENSEMBLE, ac);
                if (ac.getNameCredit().size() == 0)
                {
                    addRelationsToArtistCredit(SongFieldKey.CHOIR, ac);
                    if (ac.getNameCredit().size() == 0)
                    {
                        addRelationsToArtistCredit(SongFieldKey.ORCHESTRA, ac);
                        if (ac.getNameCredit().size() == 0)
                        {
                            addRelationsToArtistCredit(SongFieldKey.CONDUCTOR, ac);
                            if (ac.getNameCredit().size() == 0)
                            {
                                addRelationsToArtistCredit(SongFieldKey.COMPOSER, ac);
                            }
                        }
                    }
                }
            }
        }
        else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.COMPOSER.ordinal())
        {
            addRelationsToArtistCredit(SongFieldKey.COMPOSER, ac);
        }
        // The last credit's separator is cleared so two credits A and B render as A, B with no
        // trailing separator. An empty credit gives null, which callers must handle.
        if (ac.getNameCredit().size() > 0)
        {
            ac.getNameCredit().get((ac.getNameCredit().size() - 1)).setJoinphrase(null);
            return ac;
        }
        return null;
    }

    /**
     * Update the fields on the Song from the relations
     *
     * @param song
     */
    public void updateFields(Song song)
    {
        // Composer and conductor are written first; choir, ensemble and orchestra are then cleared
        // and rewritten, followed by the other roles, performers, chosen roles in involved people,
        // and instruments. addRoleswithOwnFieldsToInvolvedPeople reads the involved people field
        // after addMusicalPerformers may have rewritten it, so role entries are merged with the
        // new performer entries.
        SongRelationFieldUpdater srfu = new SongRelationFieldUpdater(isSongOnlyMatch);
        srfu.updateField(song, relations.get(SongFieldKey.COMPOSER), SongFieldName.COMPOSER, SongFieldName.COMPOSER_SORT, true);
        srfu.updateField(song, relations.get(SongFieldKey.CONDUCTOR), SongFieldName.CONDUCTOR, SongFieldName.CONDUCTOR_SORT,true);


        resetChoirEnsembleOrchestra(song);
        updateFieldFromRelations(song, srfu);
        addMusicalPerformers(song);

        //Can add roles that have their own fields to involved people if user wishes
        addRoleswithOwnFieldsToInvolvedPeople(song);
        addInstrumentsFromPerformerRoles(song);
    }

    /**
     * Reset Classical Roles to read from musicbrainz, but only if any of these fields exists
     *
     * @param song
     */
    private void resetChoirEnsembleOrchestra(Song song)
    {
        // The three fields are cleared only when at least one of them has a relation, and each is
        // cleared even when only another has data: with just an orchestra relation, ensemble and
        // choir values also go, if DoUpdate allows. A sort field is considered only after its main
        // field was deleted.
        if((relations.get(SongFieldKey.ENSEMBLE).size() + relations.get(SongFieldKey.CHOIR).size() + relations.get(SongFieldKey.ORCHESTRA).size()>0))
        {
            if(DoUpdate.doUpdateField(song,SongFieldName.ENSEMBLE,isSongOnlyMatch))
            {
                song.deleteField(SongFieldKey.ENSEMBLE);
                if(DoUpdate.doUpdateField(song,SongFieldName.ENSEMBLE_SORT,isSongOnlyMatch))
                {
                    song.deleteField(SongFieldKey.ENSEMBLE_SORT);
                }
            }
            if(DoUpdate.doUpdateField(song,SongFieldName.CHOIR,isSongOnlyMatch))
            {
                song.deleteField(SongFieldKey.CHOIR);
                if(DoUpdate.doUpdateField(song,SongFieldName.CHOIR_SORT,isSongOnlyMatch))
                {
                    song.deleteField(SongFieldKey.CHOIR_SORT);
                }
            }
            if(DoUpdate.doUpdateField(song,SongFieldName.ORCHESTRA,isSongOnlyMatch))
            {
                song.deleteField(SongFieldKey.ORCHESTRA);
                if(DoUpdate.doUpdateField(song,SongFieldName.ORCHESTRA_SORT,isSongOnlyMatch))
                {
                    song.deleteField(SongFieldKey.ORCHESTRA_SORT);
                }
            }
        }
    }

    /**
     * Update fields from existing Relations
     *
     * @param song
     * @param srfu
     */
    private void updateFieldFromRelations(Song song, SongRelationFieldUpdater srfu)
    {
        // These three pass false where the roles below pass true; their previous values were
        // already removed by resetChoirEnsembleOrchestra when any of them has a relation.
        srfu.updateField(song, relations.get(SongFieldKey.ENSEMBLE), SongFieldName.ENSEMBLE,SongFieldName.ENSEMBLE_SORT,false);
        srfu.updateField(song, relations.get(SongFieldKey.CHOIR), SongFieldName.CHOIR,SongFieldName.CHOIR_SORT,false);
        srfu.updateField(song, relations.get(SongFieldKey.ORCHESTRA), SongFieldName.ORCHESTRA,SongFieldName.ORCHESTRA_SORT,false);

        //Always allow overwrite of Arrangers
        srfu.updateField(song, relations.get(SongFieldKey.ARRANGER), SongFieldName.ARRANGER,SongFieldName.ARRANGER_SORT,true);
        // Remixer uses the overload without a sort field.
        srfu.updateField(song, relations.get(SongFieldKey.REMIXER), SongFieldName.REMIXER);
        srfu.updateField(song, relations.get(SongFieldKey.LYRICIST), SongFieldName.LYRICIST,SongFieldName.LYRICIST_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.PRODUCER), SongFieldName.PRODUCER,SongFieldName.PRODUCER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.DJMIXER), SongFieldName.DJMIXER,SongFieldName.DJMIXER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.ENGINEER), SongFieldName.ENGINEER,SongFieldName.ENGINEER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.AUDIO_ENGINEER), SongFieldName.AUDIO_ENGINEER,SongFieldName.AUDIO_ENGINEER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.BALANCE_ENGINEER), SongFieldName.BALANCE_ENGINEER,SongFieldName.BALANCE_ENGINEER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.MASTERING), SongFieldName.MASTERING,SongFieldName.MASTERING_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.RECORDING_ENGINEER), SongFieldName.RECORDING_ENGINEER,SongFieldName.RECORDING_ENGINEER_SORT,true);
        srfu.updateField(song, relations.get(SongFieldKey.SOUND_ENGINEER), SongFieldName.SOUND_ENGINEER,SongFieldName.SOUND_ENGINEER_SORT,true);
    }

    /**
     * Add valid musical performers to Field Performers and also Involved People
     *
     * @param song
     */
    protected void addMusicalPerformers(Song song)
    {
        //Update Performer, but only if there are actually performers to update with
        Set<String> existingPerformerSet = new TreeSet<String>(song.getFieldValues(SongFieldKey.PERFORMER));

        //Remove roles which we dont want to update field from and instead update involves people
        Iterator<String> i = existingPerformerSet.iterator();
        // Values marked (additional), (guest) or (solo) are removed from this set, and since the
        // performer field is rebuilt from the set they disappear from the field when it is
        // rewritten below; that rewrite happens only if there are new performers and DoUpdate
        // allows it.
        while(i.hasNext())
        {
            String next = i.next();
            if(next.contains("(additional)") || next.contains("(guest)") ||next.contains("(solo)"))
            {
                i.remove();
            }
        }

        //We use simple comparison to check for duplicates but don't strip from actual values because
        //this is done in adding to involved people
        Set<String> existingSimplePerformerSet = new TreeSet<String>();
        for(String performer:existingPerformerSet )
        {
            // NFKD splits accented letters into a base letter plus combining marks, which
            // stripAccents removes, so Dvořák and Dvorak compare equal; only this comparison set
            // holds the stripped form.
            String simplifiedPerformer = stripAccents.matcher(Normalizer.normalize(performer, Normalizer.Form.NFKD)).replaceAll("");
            existingSimplePerformerSet.add(simplifiedPerformer);
        }

        Set<String> existingInvolvedPeopleSet = InvolvedPeopleHelper.getInvolvedPeopleAsSet(song);

        //Remove roles which we dont want to update field from and instead update involves people
        Iterator<String> involvedIterator = existingInvolvedPeopleSet.iterator();
        while(involvedIterator.hasNext())
        {
            String next = involvedIterator.next();
            // Involved people entries holding additional, guest or solo followed by a NUL
            // character are dropped in the same way, and vanish from the field only if it is
            // rewritten below.
            if(next.contains("additional\0") || next.contains("guest\0")
               ||next.contains("solo\0"))
            {
                involvedIterator.remove();
            }
        }

        //We use simple comparison to check for duplicates but don't strip from actual values because
        //this is done in outputting to file
        Set<String> existingSimpleInvolvedPerformerSet = new LinkedHashSet<String>();
        for(String involvedPeople:existingInvolvedPeopleSet )
        {
            // The stripped forms serve only for the duplicate test further down, so insertion
            // order here does not matter.
            String simplifiedPerformer = stripAccents.matcher(Normalizer.normalize(involvedPeople, Normalizer.Form.NFKD)).replaceAll("");
            existingSimpleInvolvedPerformerSet.add(simplifiedPerformer);
        }

        /**
         * Add performer and involved people from Performer relations
         */
        List<InvolvedPerson> performersWithInstrument = createPerformerWithInstrumentList();
        // With no performer entries nothing below runs, so the performer, performer name, sort and
        // involved people fields keep their values unchanged.
        if (performersWithInstrument.size() > 0)
        {
            /**
             * Add to performer
             */
            if (DoUpdate.doUpdateField(song, SongFieldName.PERFORMER, isSongOnlyMatch))
            {
                //Dont add names that look the same as those already existing
                for (InvolvedPerson next : performersWithInstrument)
                {
                    // A new entry is compared by its accent-stripped non-ID3 form and added in its
                    // original form only when no existing performer value matches, so an existing
                    // value differing only in accents is kept as it was.
                    String simplifiedName = stripAccents.matcher(Normalizer.normalize(next.getFlacFormat(), Normalizer.Form.NFKD)).replaceAll("");
                    if (!existingSimplePerformerSet.contains(simplifiedName))
                    {
                        existingPerformerSet.add(next.getFlacFormat());
                    }
                }

                // The field is rebuilt from the TreeSet, so values are written in sorted order.
                song.deleteField(SongFieldKey.PERFORMER);
                for (String next : existingPerformerSet)
                {
                    song.addField(SongFieldKey.PERFORMER, next);
                }
            }

            /**
             * Add to performername
             */
            if (DoUpdate.doUpdateField(song, SongFieldName.PERFORMER_NAME, false))
            {
                // The check above passes false rather than isSongOnlyMatch. The field is replaced
                // outright with the performer names in sorted performer order, each name once, so
                // someone credited for two instruments appears a single time.
                LinkedHashSet<String> names = new LinkedHashSet<String>();
                for (InvolvedPerson next : performersWithInstrument)
                {
                    names.add(next.getPerson());
                }
                song.deleteField(SongFieldKey.PERFORMER_NAME);
                for (String next : names)
                {
                    song.addField(SongFieldKey.PERFORMER_NAME, next);
                }
            }

            /**
             * Add to performername sort
             */
            if (DoUpdate.doUpdateField(song, SongFieldName.PERFORMER_NAME_SORT, false))
            {
                // Same rebuild using the artists' sort names, deduplicated on the sort name.
                LinkedHashSet<String> names = new LinkedHashSet<String>();
                for (InvolvedPerson next : performersWithInstrument)
                {
                    names.add(next.getPersonSort());
                }
                song.deleteField(SongFieldKey.PERFORMER_NAME_SORT);
                for (String next : names)
                {
                    song.addField(SongFieldKey.PERFORMER_NAME_SORT, next);
                }
            }

            /**
             * Add to Involved People
             */
            if (DoUpdate.doUpdateField(song, SongFieldName.INVOLVED_PEOPLE, isSongOnlyMatch))
            {
                for (InvolvedPerson next : performersWithInstrument)
                {
                    String ip;
                    // ID3 songs take the ID3 form of the entry, other formats the non-ID3 form.
                    if(song.isId3())
                    {
                        ip = next.getId3Format();
                    }
                    else
                    {
                        ip = next.getFlacFormat();
                    }
                    // Same accent stripping as stripAccents, written inline; new entries matching
                    // an existing one when accents are ignored are not added.
                    String simplifiedName = Normalizer.normalize(ip, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
                    if (!existingSimpleInvolvedPerformerSet.contains(simplifiedName))
                    {
                        existingInvolvedPeopleSet.add(ip);
                    }
                }

                //Preserve Sorting
                List<String> sortedValues = new ArrayList<String>(existingInvolvedPeopleSet);
                // Values are sorted alphabetically before the field is rewritten.
                Collections.sort(sortedValues);

                song.deleteField(SongFieldKey.INVOLVED_PEOPLE);
                for (String next : sortedValues)
                {
                    song.addField(SongFieldKey.INVOLVED_PEOPLE, next);
                }
            }
        }
    }

    /**
     * If there are user preferences set in AddRolesToInvolvedPeople these will be added to Involved People
     *
     * @param song
     */
    private void addRoleswithOwnFieldsToInvolvedPeople(Song song)
    {
        // Nothing happens unless the user chose roles to add.
        List<SongFieldName> fieldRolesToAdd = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getAddRolesToInvolvedPeople());
        if(fieldRolesToAdd.size()>0)
        {
            /**
             * Add roles derived from Musicbrainz data to Involved People
             */
            Set<String> uniqueExistingValues = InvolvedPeopleHelper.getInvolvedPeopleAsSet(song);

            //Remove existing values that contain any involved people role
            for(SongFieldName fieldName:SongFieldName.getInvolvedPeopleSet())
            {
                // Removes existing entries containing the script variable of any involved-people
                // field, not only the chosen ones, so role entries are rebuilt from relations;
                // this removal reaches the song only if at least one relation value is produced
                // below.
                Iterator<String> i = uniqueExistingValues.iterator();
                while(i.hasNext())
                {
                    String nextInvolvedPersonAndRole = i.next();
                    if(nextInvolvedPersonAndRole.contains(fieldName.getScriptVar()))
                    {
                        i.remove();
                    }
                }
            }

            Set<String> musicbrainzValues = new HashSet<String>();
            for(SongFieldName sf:fieldRolesToAdd)
            {
                // Collects the formatted entries for each chosen role into musicbrainzValues.
                addRelationToInvolvedPeople(song,sf.getSongFieldKey(), musicbrainzValues);
            }

            if (musicbrainzValues.size() > 0)
            {
                uniqueExistingValues.addAll(musicbrainzValues);

                //Preserve Sorting
                List<String> sortedValues = new ArrayList<String>(uniqueExistingValues);
                // Sorted so the field keeps alphabetical order after the merge.
                Collections.sort(sortedValues);

                song.deleteField(SongFieldKey.INVOLVED_PEOPLE);
                for (String next : sortedValues)
                {
                    song.addField(SongFieldKey.INVOLVED_PEOPLE, next);
                }

            }
        }
    }

    private void addInstrumentsFromPerformerRoles(Song song)
    {
        // The instrument field is left untouched unless DoUpdate allows it for this match type.
        if (DoUpdate.doUpdateField(song, SongFieldName.INSTRUMENT, isSongOnlyMatch))
        {
            List<Relation> performerList = getPerformers();
            List<String> existingValues = new ArrayList<String>(song.getFieldValues(SongFieldKey.INSTRUMENT));

            //Remove vocal, additional and multi-word values from Instrument List
            Iterator<String> i = existingValues.listIterator();
            // Existing values equal to vocal or additional, or containing a space, are dropped, so
            // multi-word instruments already in the field are lost whenever it is rewritten.
            while(i.hasNext())
            {
                String next = i.next();
                if (next.equals(VOCAL))
                {
                    i.remove();
                }
                else if(next.equals("additional"))
                {
                    i.remove();
                }
                else if(next.contains(" "))
                {
                    i.remove();
                }
            }

            // The TreeSet merges existing and new instruments without duplicates, in sorted order.
            Set<String> instruments = new TreeSet<String>(existingValues);
            for(Relation next:performerList)
            {
                // Vocal relations add no instrument; for other relations every attribute except
                // soloist is added as it stands.
                if(next.getType()!=null && next.getType().equals(ArtistRelationType.VOCAL.getValue()))
                {
                    //Vocal performers add no instrument
                }
                else if(next.getAttributeList()!=null && next.getAttributeList().getAttribute().size()>0)
                {
                    for(String attr:next.getAttributeList().getAttribute())
                    {
                        //soloist not used in the field
                        if(!attr.equals("soloist"))
                        {
                            instruments.add(attr);
                        }
                    }
                }
            }
            // The field is rewritten even when there are no performers, so the filtering above
            // still takes effect.
            song.deleteField(SongFieldKey.INSTRUMENT);
            for(String next:instruments)
            {
                song.addField(SongFieldKey.INSTRUMENT, next);
            }
        }
    }

    /**
     * Add the Relations to the InvolvedPerson Field in the required format, for ID3 this is the special Id3 format,
     * for non id3 usual format.
     *
     * @param song
     * @param songFieldKey
     */
    private void addRelationToInvolvedPeople(Song song, SongFieldKey songFieldKey, Set<String> existingValues)
    {
        // Adds into the set passed by the caller rather than writing the song.
        List<RelationWrapper> relationOfType = relations.get(songFieldKey);
        if(relationOfType.size()>0)
        {
            for(RelationWrapper next:relationOfType)
            {
                String artistName = ArtistCreditHelper.getCorrectArtistName(next.getRelation().getArtist());
                // Relations without a displayable name or without a relation type are skipped.
                if(!Strings.isNullOrEmpty(artistName) && !Strings.isNullOrEmpty(next.getRelation().getType()))
                {
                    /**
                     * If Attribute exists use as part of the tag, otherwise just the normal value
                     */
                    String relationType = next.getRelation().getType();
                    if(next.getRelation().getAttributeList()!=null && next.getRelation().getAttributeList().getAttribute().size()>0)
                    {
                        // Only the first attribute is prefixed: attributes [assistant, co] with
                        // type producer give assistant producer.
                        relationType = next.getRelation().getAttributeList().getAttribute().get(0) + " " + relationType;
                    }

                    // The song's tag format picks which InvolvedPeopleHelper formatting is used.
                    if(song.isId3())
                    {
                        existingValues.add(InvolvedPeopleHelper.formatForId3(artistName, relationType));
                    }
                    else
                    {
                        existingValues.add(InvolvedPeopleHelper.formatForNonId3(artistName, relationType));
                    }
                }
            }
        }
    }

    /**
     * Builds one entry per vocal relation and one per instrument attribute of other relations,
     * then sorts them; relations with neither a vocal type nor attributes give nothing.
     */
    private List<InvolvedPerson> createPerformerWithInstrumentList()
    {
        List<InvolvedPerson> performersWithInstrument = new ArrayList<InvolvedPerson>();

        List<Relation> performerList = getPerformers();
        if(performerList.size()>0)
        {
            for(Relation next:performerList)
            {
                if(next.getType()!=null && next.getType().equals(ArtistRelationType.VOCAL.getValue()))
                {
                    // Vocal relations give a single entry whose role text comes from
                    // processPerformerVocalAttributes.
                    String vocalAttrs = processPerformerVocalAttributes(next);
                    InvolvedPerson ip = new InvolvedPerson();
                    String performerName = ArtistCreditHelper.getCorrectArtistName(next.getArtist());
                    String performerSortName = next.getArtist().getSortName();
                    ip.setPerson(performerName);
                    ip.setPersonSort(performerSortName);
                    ip.setId3Format(InvolvedPeopleHelper.formatForId3(performerName,vocalAttrs));
                    ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(performerName,vocalAttrs));
                    performersWithInstrument.add(ip);
                }
                else if(next.getAttributeList()!=null && next.getAttributeList().getAttribute().size()>0)
                {
                    // Attributes additional, guest and solo are held as a prefix for the next
                    // instrument attribute, and each instrument gives its own entry. For example
                    // [guest, piano, violin] yields guest piano and violin; prefix words with no
                    // instrument after them are dropped, and soloist is skipped.
                    StringBuilder sb = new StringBuilder();
                    for(String attr:next.getAttributeList().getAttribute())
                    {
                        //soloist not used in the field
                        if(!attr.equals("soloist"))
                        {
                            if(attr.equals("additional") || attr.equals("guest")
                               ||attr.equals("solo"))
                            {
                                sb.append(attr + " ");
                            }
                            else
                            {
                                sb.append(attr);
                                createPerformer(next, sb.toString(), performersWithInstrument);
                                sb = new StringBuilder();
                            }
                        }
                    }
                }
            }
        }
        // Sorted by InvolvedPerson's natural ordering, which later decides the order of performer
        // names and sort names.
        Collections.sort(performersWithInstrument);
        return performersWithInstrument;
    }

    private void createPerformer(Relation relation,String attributes, List<InvolvedPerson> performersWithInstrument)
    {
        // The name comes from ArtistCreditHelper, the sort name straight from the artist.
        InvolvedPerson ip = new InvolvedPerson();
        String performerName = ArtistCreditHelper.getCorrectArtistName(relation.getArtist());
        String performerSortName = relation.getArtist().getSortName();
        ip.setPerson(performerName);
        ip.setPersonSort(performerSortName);
        ip.setId3Format(InvolvedPeopleHelper.formatForId3(performerName,attributes));
        ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(performerName,attributes));
        performersWithInstrument.add(ip);
    }

    /**
     * Determine attribute details for vocal
     *
     * @param relation
     * @return
     */
    private String processPerformerVocalAttributes(Relation relation)
    {
        // Joins the attributes other than soloist with spaces and trims the final space; a vocal
        // relation with no attributes gives vocal. A list holding only soloist gives an empty
        // string, and exactly additional becomes additional vocals.
        StringBuilder sb = new StringBuilder("");
        if(relation.getAttributeList()!=null && relation.getAttributeList().getAttribute().size()>0)
        {
            for(String attr:relation.getAttributeList().getAttribute())
            {
                //soloist not used in the field
                if(!attr.equals("soloist"))
                {
                    sb.append(attr + " ");
                }
            }
            if (sb.length() > 0)
            {
                sb.setLength(sb.length() - 1);
            }
        }
        else if(relation.getType()!=null && relation.getType().equals(ArtistRelationType.VOCAL.getValue()))
        {
            sb.append(VOCAL);
        }

        //If additional use the word vocal(s)
        if (sb.toString().equals("additional"))
        {
            sb.append(" vocals");
        }
        return sb.toString();
    }

    /**
     * We only do this if other fields related to classical have not been set
     *
     * @param track
     * @param release
     */
    public void deriveMissingClassicalArtistInfoFromReleaseArtistCredits(Medium.TrackList.Track track, Release release)
    {
        /**
         * We have no Classical details so use normal artist credit, but skip artists already categorised
         */
        if
            (
            getRelationsofType(SongFieldKey.PERFORMER_NAME).size() == 0 &&
            getRelationsofType(SongFieldKey.CHOIR).size() == 0 &&
            getRelationsofType(SongFieldKey.ORCHESTRA).size() == 0 &&
            getRelationsofType(SongFieldKey.ENSEMBLE).size() == 0
            )
        {
                // Runs only when no performer name, choir, orchestra or ensemble relation exists,
                // and then classifies the release artist credit.
                List<NameCredit> unmatchedNameCredits = new ArrayList<NameCredit>();

                // Same order as deriveArtistsFromArtistCredits, but a role gets a new relation
                // only while it has none, the conductor matcher applies to any artist type and is
                // tried before Group, and any credit left unmatched becomes the performer name if
                // none exists yet. Because each addition records its id, a later credit for that
                // artist is skipped.
                for (NameCredit nc : release.getArtistCredit().getNameCredit())
                {
                    if (isAlreadyCategorised(nc.getArtist().getId()))
                    {
                        continue;
                    }
                    //Basic use of ArtistType
                    else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Orchestra"))
                    {
                        if (getRelationsofType(SongFieldKey.ORCHESTRA).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.ORCHESTRA, r);
                        }
                    }
                    //Basic use of ArtistType
                    else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Choir"))
                    {
                        if (getRelationsofType(SongFieldKey.CHOIR).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.CHOIR, r);
                        }
                    }
                    //Orchestra by using Matcher
                    else if (OrchestraMatcher.isMatch(nc.getArtist().getName()))
                    {
                        if (getRelationsofType(SongFieldKey.ORCHESTRA).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.ORCHESTRA, r);
                        }
                    }
                    else if (ChoirMatcher.isMatch(nc.getArtist().getName()))
                    {
                        if (getRelationsofType(SongFieldKey.CHOIR).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.CHOIR, r);
                        }
                    }
                    //Non speficic type of ensemble by using Matcher
                    else if (EnsembleMatcher.isMatch(nc.getArtist().getName()))
                    {
                        if (getRelationsofType(SongFieldKey.ENSEMBLE).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.ENSEMBLE, r);
                        }
                    }
                    // Composer by using Matcher if composer is in the release artist credit
                    else if (ClassicalComposerMatcher.isMatch(nc))
                    {
                        if (getRelationsofType(SongFieldKey.COMPOSER).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.COMPOSER, r);
                        }
                    }
                    else if (ClassicalConductorMatcher.isMatch(nc))
                    {
                        if (getRelationsofType(SongFieldKey.CONDUCTOR).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.CONDUCTOR, r);
                        }
                    }
                    //Basic use of ArtistType of a group
                    else if (Strings.nullToEmpty(nc.getArtist().getType()).equals("Group"))
                    {
                        if (getRelationsofType(SongFieldKey.ENSEMBLE).size() == 0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.ENSEMBLE, r);
                        }
                   }
                   else
                   {
                        // Credits of any type matched by nothing above, Person included, land
                        // here; only the first becomes the performer name.
                        if(getRelationsofType(SongFieldKey.PERFORMER_NAME).size()==0)
                        {
                            Relation r = of.createRelation();
                            r.setArtist(nc.getArtist());
                            addRelationsOfType(SongFieldKey.PERFORMER_NAME, r);
                        }
                   }
                }
        }
    }
}
