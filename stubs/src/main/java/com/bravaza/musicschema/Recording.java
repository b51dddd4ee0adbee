package com.bravaza.musicschema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Stand-in for the maker's recording class: one recording with its credits, ISRCs, AcoustIDs and
 * relations, the works it performs flattened into eight levels (1 the performed work, each next
 * level the work that contains the one before), and the acoustic analysis values.
 */
public class Recording
{
    @XmlAttribute
    private String id;
    private String title;
    @XmlJavaTypeAdapter(SecondsAdapter.class)
    private BigInteger length;
    @XmlElement(name = "artist-credit")
    private ArtistCredit artistCredit;
    @XmlElement(name = "isrc-list")
    private IsrcList isrcList;
    @XmlElement(name = "acoustid-list")
    private AcoustidList acoustidList;
    @XmlElement(name = "relation-list")
    private List<RelationList> relationList;
    @XmlElement(name = "release-list")
    private ReleaseList releaseList;
    private String work1Id;
    private String work1Name;
    private String work1Type;
    private String work2Id;
    private String work2Name;
    private String work2Type;
    private String work3Id;
    private String work3Name;
    private String work3Type;
    private String work4Id;
    private String work4Name;
    private String work4Type;
    private String work5Id;
    private String work5Name;
    private String work5Type;
    private String work6Id;
    private String work6Name;
    private String work6Type;
    private String work7Id;
    private String work7Name;
    private String work7Type;
    private String work8Id;
    private String work8Name;
    private String work8Type;
    private String bpm;
    private String keyScale;
    private BigDecimal moodAggressive;
    private BigDecimal moodDanceability;
    private BigDecimal moodHappy;
    private BigDecimal moodParty;
    private BigDecimal moodRelaxed;
    private BigDecimal moodSad;
    private BigDecimal typeAcoustic;
    private BigDecimal typeElectronic;
    private BigDecimal typeInstrumental;
    private BigDecimal typeTimbre;
    private BigDecimal typeTonality;
    private Boolean abChecked;

    /** The ISRCs of a recording. */
    public static class IsrcList
    {
        private List<Isrc> isrc;

        /** @return the live list of ISRCs */
        public List<Isrc> getIsrc()
        {
            if (isrc == null)
            {
                isrc = new ArrayList<Isrc>();
            }
            return isrc;
        }
    }

    /** One ISRC, held in its id attribute as in ws/2. */
    public static class Isrc
    {
        @XmlAttribute
        private String id;

        /** @return the ISRC */
        public String getId()
        {
            return id;
        }
    }

    /** The AcoustIDs whose fingerprints belong to a recording. */
    public static class AcoustidList
    {
        private List<String> acoustid;

        /** @return the live list of AcoustIDs */
        public List<String> getAcoustid()
        {
            if (acoustid == null)
            {
                acoustid = new ArrayList<String>();
            }
            return acoustid;
        }
    }

    /** @return the recording id */
    public String getId()
    {
        return id;
    }

    /** @param id the recording id */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the title */
    public String getTitle()
    {
        return title;
    }

    /** @param title the title */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /** @return the length in seconds, or null */
    public BigInteger getLength()
    {
        return length;
    }

    /** @param length the length in seconds */
    public void setLength(BigInteger length)
    {
        this.length = length;
    }

    /** @return the recording artist credit when it differs from the release's, or null */
    public ArtistCredit getArtistCredit()
    {
        return artistCredit;
    }

    /** @param artistCredit the recording artist credit when it differs from the release's, or null */
    public void setArtistCredit(ArtistCredit artistCredit)
    {
        this.artistCredit = artistCredit;
    }

    /** @return the ISRCs, or null */
    public IsrcList getIsrcList()
    {
        return isrcList;
    }

    /** @return the AcoustIDs of the recording, or null */
    public AcoustidList getAcoustidList()
    {
        return acoustidList;
    }

    /** @param acoustidList the AcoustIDs of the recording */
    public void setAcoustidList(AcoustidList acoustidList)
    {
        this.acoustidList = acoustidList;
    }

    /** @return the live list of relation lists, one per target type */
    public List<RelationList> getRelationList()
    {
        if (relationList == null)
        {
            relationList = new ArrayList<RelationList>();
        }
        return relationList;
    }

    /** @return the releases the recording is on, or null */
    public ReleaseList getReleaseList()
    {
        return releaseList;
    }

    /** @return the id of the performed work */
    public String getWork1Id()
    {
        return work1Id;
    }

    /** @param work1Id the id of the performed work */
    public void setWork1Id(String work1Id)
    {
        this.work1Id = work1Id;
    }

    /** @return the title of the performed work */
    public String getWork1Name()
    {
        return work1Name;
    }

    /** @param work1Name the title of the performed work */
    public void setWork1Name(String work1Name)
    {
        this.work1Name = work1Name;
    }

    /** @return the type of the performed work */
    public String getWork1Type()
    {
        return work1Type;
    }

    /** @param work1Type the type of the performed work */
    public void setWork1Type(String work1Type)
    {
        this.work1Type = work1Type;
    }

    /** @return the id of the work 1 level above the performed work */
    public String getWork2Id()
    {
        return work2Id;
    }

    /** @param work2Id the id of the work 1 level above the performed work */
    public void setWork2Id(String work2Id)
    {
        this.work2Id = work2Id;
    }

    /** @return the title of the work 1 level above the performed work */
    public String getWork2Name()
    {
        return work2Name;
    }

    /** @param work2Name the title of the work 1 level above the performed work */
    public void setWork2Name(String work2Name)
    {
        this.work2Name = work2Name;
    }

    /** @return the type of the work 1 level above the performed work */
    public String getWork2Type()
    {
        return work2Type;
    }

    /** @param work2Type the type of the work 1 level above the performed work */
    public void setWork2Type(String work2Type)
    {
        this.work2Type = work2Type;
    }

    /** @return the id of the work 2 levels above the performed work */
    public String getWork3Id()
    {
        return work3Id;
    }

    /** @param work3Id the id of the work 2 levels above the performed work */
    public void setWork3Id(String work3Id)
    {
        this.work3Id = work3Id;
    }

    /** @return the title of the work 2 levels above the performed work */
    public String getWork3Name()
    {
        return work3Name;
    }

    /** @param work3Name the title of the work 2 levels above the performed work */
    public void setWork3Name(String work3Name)
    {
        this.work3Name = work3Name;
    }

    /** @return the type of the work 2 levels above the performed work */
    public String getWork3Type()
    {
        return work3Type;
    }

    /** @param work3Type the type of the work 2 levels above the performed work */
    public void setWork3Type(String work3Type)
    {
        this.work3Type = work3Type;
    }

    /** @return the id of the work 3 levels above the performed work */
    public String getWork4Id()
    {
        return work4Id;
    }

    /** @param work4Id the id of the work 3 levels above the performed work */
    public void setWork4Id(String work4Id)
    {
        this.work4Id = work4Id;
    }

    /** @return the title of the work 3 levels above the performed work */
    public String getWork4Name()
    {
        return work4Name;
    }

    /** @param work4Name the title of the work 3 levels above the performed work */
    public void setWork4Name(String work4Name)
    {
        this.work4Name = work4Name;
    }

    /** @return the type of the work 3 levels above the performed work */
    public String getWork4Type()
    {
        return work4Type;
    }

    /** @param work4Type the type of the work 3 levels above the performed work */
    public void setWork4Type(String work4Type)
    {
        this.work4Type = work4Type;
    }

    /** @return the id of the work 4 levels above the performed work */
    public String getWork5Id()
    {
        return work5Id;
    }

    /** @param work5Id the id of the work 4 levels above the performed work */
    public void setWork5Id(String work5Id)
    {
        this.work5Id = work5Id;
    }

    /** @return the title of the work 4 levels above the performed work */
    public String getWork5Name()
    {
        return work5Name;
    }

    /** @param work5Name the title of the work 4 levels above the performed work */
    public void setWork5Name(String work5Name)
    {
        this.work5Name = work5Name;
    }

    /** @return the type of the work 4 levels above the performed work */
    public String getWork5Type()
    {
        return work5Type;
    }

    /** @param work5Type the type of the work 4 levels above the performed work */
    public void setWork5Type(String work5Type)
    {
        this.work5Type = work5Type;
    }

    /** @return the id of the work 5 levels above the performed work */
    public String getWork6Id()
    {
        return work6Id;
    }

    /** @param work6Id the id of the work 5 levels above the performed work */
    public void setWork6Id(String work6Id)
    {
        this.work6Id = work6Id;
    }

    /** @return the title of the work 5 levels above the performed work */
    public String getWork6Name()
    {
        return work6Name;
    }

    /** @param work6Name the title of the work 5 levels above the performed work */
    public void setWork6Name(String work6Name)
    {
        this.work6Name = work6Name;
    }

    /** @return the type of the work 5 levels above the performed work */
    public String getWork6Type()
    {
        return work6Type;
    }

    /** @param work6Type the type of the work 5 levels above the performed work */
    public void setWork6Type(String work6Type)
    {
        this.work6Type = work6Type;
    }

    /** @return the id of the work 6 levels above the performed work */
    public String getWork7Id()
    {
        return work7Id;
    }

    /** @param work7Id the id of the work 6 levels above the performed work */
    public void setWork7Id(String work7Id)
    {
        this.work7Id = work7Id;
    }

    /** @return the title of the work 6 levels above the performed work */
    public String getWork7Name()
    {
        return work7Name;
    }

    /** @param work7Name the title of the work 6 levels above the performed work */
    public void setWork7Name(String work7Name)
    {
        this.work7Name = work7Name;
    }

    /** @return the type of the work 6 levels above the performed work */
    public String getWork7Type()
    {
        return work7Type;
    }

    /** @param work7Type the type of the work 6 levels above the performed work */
    public void setWork7Type(String work7Type)
    {
        this.work7Type = work7Type;
    }

    /** @return the id of the work 7 levels above the performed work */
    public String getWork8Id()
    {
        return work8Id;
    }

    /** @param work8Id the id of the work 7 levels above the performed work */
    public void setWork8Id(String work8Id)
    {
        this.work8Id = work8Id;
    }

    /** @return the title of the work 7 levels above the performed work */
    public String getWork8Name()
    {
        return work8Name;
    }

    /** @param work8Name the title of the work 7 levels above the performed work */
    public void setWork8Name(String work8Name)
    {
        this.work8Name = work8Name;
    }

    /** @return the type of the work 7 levels above the performed work */
    public String getWork8Type()
    {
        return work8Type;
    }

    /** @param work8Type the type of the work 7 levels above the performed work */
    public void setWork8Type(String work8Type)
    {
        this.work8Type = work8Type;
    }

    /** @return the beats per minute with four decimals */
    public String getBpm()
    {
        return bpm;
    }

    /** @param bpm the beats per minute with four decimals */
    public void setBpm(String bpm)
    {
        this.bpm = bpm;
    }

    /** @return the key, with m appended for minor */
    public String getKeyScale()
    {
        return keyScale;
    }

    /** @param keyScale the key, with m appended for minor */
    public void setKeyScale(String keyScale)
    {
        this.keyScale = keyScale;
    }

    /** @return the probability that the recording is aggressive */
    public BigDecimal getMoodAggressive()
    {
        return moodAggressive;
    }

    /** @param moodAggressive the probability that the recording is aggressive */
    public void setMoodAggressive(BigDecimal moodAggressive)
    {
        this.moodAggressive = moodAggressive;
    }

    /** @return the probability that the recording is danceability */
    public BigDecimal getMoodDanceability()
    {
        return moodDanceability;
    }

    /** @param moodDanceability the probability that the recording is danceability */
    public void setMoodDanceability(BigDecimal moodDanceability)
    {
        this.moodDanceability = moodDanceability;
    }

    /** @return the probability that the recording is happy */
    public BigDecimal getMoodHappy()
    {
        return moodHappy;
    }

    /** @param moodHappy the probability that the recording is happy */
    public void setMoodHappy(BigDecimal moodHappy)
    {
        this.moodHappy = moodHappy;
    }

    /** @return the probability that the recording is party */
    public BigDecimal getMoodParty()
    {
        return moodParty;
    }

    /** @param moodParty the probability that the recording is party */
    public void setMoodParty(BigDecimal moodParty)
    {
        this.moodParty = moodParty;
    }

    /** @return the probability that the recording is relaxed */
    public BigDecimal getMoodRelaxed()
    {
        return moodRelaxed;
    }

    /** @param moodRelaxed the probability that the recording is relaxed */
    public void setMoodRelaxed(BigDecimal moodRelaxed)
    {
        this.moodRelaxed = moodRelaxed;
    }

    /** @return the probability that the recording is sad */
    public BigDecimal getMoodSad()
    {
        return moodSad;
    }

    /** @param moodSad the probability that the recording is sad */
    public void setMoodSad(BigDecimal moodSad)
    {
        this.moodSad = moodSad;
    }

    /** @return the probability that the recording is acoustic */
    public BigDecimal getTypeAcoustic()
    {
        return typeAcoustic;
    }

    /** @param typeAcoustic the probability that the recording is acoustic */
    public void setTypeAcoustic(BigDecimal typeAcoustic)
    {
        this.typeAcoustic = typeAcoustic;
    }

    /** @return the probability that the recording is electronic */
    public BigDecimal getTypeElectronic()
    {
        return typeElectronic;
    }

    /** @param typeElectronic the probability that the recording is electronic */
    public void setTypeElectronic(BigDecimal typeElectronic)
    {
        this.typeElectronic = typeElectronic;
    }

    /** @return the probability that the recording is instrumental */
    public BigDecimal getTypeInstrumental()
    {
        return typeInstrumental;
    }

    /** @param typeInstrumental the probability that the recording is instrumental */
    public void setTypeInstrumental(BigDecimal typeInstrumental)
    {
        this.typeInstrumental = typeInstrumental;
    }

    /** @return the probability that the timbre is bright */
    public BigDecimal getTypeTimbre()
    {
        return typeTimbre;
    }

    /** @param typeTimbre the probability that the timbre is bright */
    public void setTypeTimbre(BigDecimal typeTimbre)
    {
        this.typeTimbre = typeTimbre;
    }

    /** @return the probability that the recording is tonal */
    public BigDecimal getTypeTonality()
    {
        return typeTonality;
    }

    /** @param typeTonality the probability that the recording is tonal */
    public void setTypeTonality(BigDecimal typeTonality)
    {
        this.typeTonality = typeTonality;
    }

    /** @return whether the acoustic analysis has been looked up */
    public Boolean isAbChecked()
    {
        return abChecked;
    }
}
