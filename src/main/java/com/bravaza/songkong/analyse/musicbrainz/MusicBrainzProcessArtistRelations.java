package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.EnsembleMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.SongFieldKey;

/**
 * Process artists relationships
 */
public class MusicBrainzProcessArtistRelations
{
    private ArtistRelationshipsAndCredits cars;


    public MusicBrainzProcessArtistRelations(ArtistRelationshipsAndCredits cars)
    {
        this.cars = cars;
    }

    /**
     * Sorts each artist relation into song fields and performers on the shared cars, which only
     * accumulates. Calling this twice with the same list adds the relations twice.
     */
    public void processArtistRelationList(RelationList relationList)
    {

        //Loop Through Each Relation
        for (Relation relation : relationList.getRelation())
        {
            // Relation types are compared exactly, and only the first matching branch runs. A
            // relation whose type matches none of the branches is ignored. A null type throws
            // here.
            if (relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.COMPOSER, relation);
            }

            //Writers are treated as composers
            else if (relation.getType().equals(ArtistRelationType.WRITER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.COMPOSER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.CONDUCTOR.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.CONDUCTOR, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.ARRANGER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.ARRANGER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.REMIXER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.REMIXER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.LYRICIST.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.LYRICIST, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.PRODUCER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.PRODUCER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.MIXER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.MIXER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.ENGINEER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.ENGINEER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.SOUND_ENGINEER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.SOUND_ENGINEER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.AUDIO_ENGINEER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.AUDIO_ENGINEER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.BALANCE_ENGINEER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.BALANCE_ENGINEER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.RECORDING_ENGINEER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.RECORDING_ENGINEER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.MASTERING.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.MASTERING, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.DJMIXER.getValue()))
            {
                cars.addRelationsOfType(SongFieldKey.DJMIXER, relation);
            }
            else if (relation.getType().equals(ArtistRelationType.ORCHESTRA.getValue())
                    || relation.getType().equals(ArtistRelationType.PERFORMING_ORCHESTRA.getValue()))
            {
                //User Preference is always set artist type
                if ((Boolean)UserOption.IS_ALWAYS_USE_ARTIST_TYPE.getUserPref().getValue())
                {
                    //Type or name says orchestra, so mark as an orchestra
                    if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Orchestra")
                            || OrchestraMatcher.isMatch(relation.getArtist().getName()))
                    {
                        // Orchestra is tested before choir and ensemble, so an artist typed
                        // "Orchestra" is filed only as orchestra even if its name also looks like
                        // a choir. If none of the three tests match, the relation is dropped.
                        cars.addRelationsOfType(SongFieldKey.ORCHESTRA, relation);
                    }
                    //Looks like a choir/chorus, so mark as a Choir/chorus
                    else if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Choir")
                            || ChoirMatcher.isMatch(relation.getArtist().getName()))
                    {
                        cars.addRelationsOfType(SongFieldKey.CHOIR, relation);
                    }
                    //Looks like an ensemble, so mark as a ensemble
                    else if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Group")
                            || EnsembleMatcher.isMatch(relation.getArtist().getName()))
                    {
                        cars.addRelationsOfType(SongFieldKey.ENSEMBLE, relation);
                    }
                }
                else
                {
                    //Not going by artist type, so just mark as an orchestra
                    cars.addRelationsOfType(SongFieldKey.ORCHESTRA, relation);
                }
            }

            /**
             * We need to be very careful because theer is a Vocal Relation type but it is used
             * for two very different things
             *
             * Firstly for a normal performer of the song without any further attributes
             * While it can be used for a Choir, or instead of a choir
             */
            else if (relation.getType().equals(ArtistRelationType.VOCAL.getValue()))
            {
                boolean isChoir = false;
                // Type and name are checked whenever no "choir vocals" entry was found, whether the
                // attribute list is null or not.
                if (relation.getAttributeList() != null)
                {
                    if(relation.getAttributeList().getAttribute().size() >0)
                    {
                        for (String attr : relation.getAttributeList().getAttribute())
                        {
                            // The match is exact and case-sensitive. Other attributes have no
                            // effect.
                            if(attr.equals("choir vocals"))
                            {
                                isChoir = true;
                            }
                        }
                    }
                }
                //Quiet often applies to choir even if doesnt have choir vocals tag as long as type="Choir"
                if(!isChoir && relation.getArtist()!=null)
                {
                    if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Choir"))
                    {
                        isChoir = true;
                    }
                    //Artist with Choir in their name who are type "Person"
                    if(ChoirMatcher.isMatch(relation.getArtist().getName()))
                    {
                        isChoir = true;
                    }
                }

                //Always marking choir vocals as performers so consistent
                if(isChoir)
                {
                    // A person singing in a choir is also a performer. Choir groups are not added
                    // as performers here.
                    if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Person"))
                    {
                        cars.addPerformers(relation);
                    }

                    //User Preference is always set artist type
                    if (UserOption.IS_ALWAYS_USE_ARTIST_TYPE.getBooleanUserPref().getValue())
                    {
                        // With the preference on, anything flagged as choir is filed as choir,
                        // with no orchestra or ensemble check.
                        cars.addRelationsOfType(SongFieldKey.CHOIR, relation);
                    }
                    //DonT Have Choir explicity mentioned as type or in name (as it could be a choir mis-classified as a name)
                    else if(!Strings.nullToEmpty(relation.getArtist().getType()).equals("Choir") &&
                             !ChoirMatcher.isMatch(relation.getArtist().getName()))
                    {
                        //Looks like an orchestra, so mark as an orchestra
                        if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Orchestra")
                                || OrchestraMatcher.isMatch(relation.getArtist().getName()))
                        {
                            cars.addRelationsOfType(SongFieldKey.ORCHESTRA, relation);
                        }
                        //Looks like an ensemble, so mark as a ensemble
                        else if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Group")
                                || EnsembleMatcher.isMatch(relation.getArtist().getName()))
                        {
                            cars.addRelationsOfType(SongFieldKey.ENSEMBLE, relation);
                        }
                    }
                    else
                    {
                        // Type or name already says choir.
                        cars.addRelationsOfType(SongFieldKey.CHOIR, relation);
                    }
                }
                else
                {
                    //Performer
                    if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Person"))
                    {
                        cars.addPerformers(relation);
                        cars.addRelationsOfType(SongFieldKey.PERFORMER_NAME, relation);
                    }
                    //Performer Group
                    else if(relation.getArtist().getType()!=null)
                    {
                        cars.addPerformers(relation);
                    }
                }
            }

            else if (relation.getType().equals(ArtistRelationType.PERFORMER.getValue()))
            {
                //Have to filter again because lead vocals can be persons or groups
                if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Person"))
                {
                    cars.addRelationsOfType(SongFieldKey.PERFORMER_NAME, relation);
                }
            }
            else if (relation.getType().equals(ArtistRelationType.INSTRUMENT.getValue()))
            {
                //Person
                if(Strings.nullToEmpty(relation.getArtist().getType()).equals("Person"))
                {
                    cars.addPerformers(relation);
                    cars.addRelationsOfType(SongFieldKey.PERFORMER_NAME, relation);
                }
                //Performer Group
                else if(relation.getArtist().getType()!=null)
                {
                    cars.addPerformers(relation);
                }
                //No type specified, so just look at name to make descision
                else
                {
                    //Same as ensemble, so dont add to performer name
                    if(EnsembleMatcher.isMatch(relation.getArtist().getName()))
                    {
                        cars.addPerformers(relation);
                    }
                    else
                    {
                        // An untyped artist whose name is not ensemble-like is treated as a
                        // person.
                        cars.addPerformers(relation);
                        cars.addRelationsOfType(SongFieldKey.PERFORMER_NAME, relation);
                    }
                }
            }
        }
    }
}
