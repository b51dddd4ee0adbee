/*
 * Holds a fixed set of instrument and vocal role names and answers whether a given string is
 * exactly one of them.
 */
package com.bravaza.songkong.analyse.discogs;

import java.util.HashSet;
import java.util.Set;

public class DiscogsPerformerRoles
{
    private static Set<String> roles = new HashSet<String>();

    static
    {
        // Entries are split on commas without trimming, so names such as "Double Bass" keep their
        // inner space and must match exactly.
        for (String role : "Accordian,Accordion,Acoustic,Alto,Backing,Baglama,Bagpipes,Balalaika,Banjo,Baritone,Bass,Bassoon,Bells,Bendir,Bongos,Brass,Bugle,Caj\u00f3n,Cello,Chorus,Clarinet,Claves,Congas,Cornet,Cornett,Coro,Cymbal,Darbouka,Dobro,Double Bass,Drum,Drums,Dulcimer,Electric Bass,Electric Guitar,Electric Piano,Electric Upright Bass,Electric Violin,Euphonium,Fiddle,Flugelhorn,Flute,French Horn,Guitar,Glockenspiel,Guiro,Harmonica,Harmonium,Harp,Harpsichord,Horn,Horns,Instruments,Keyboards,Lassad,Lead Guitar,Lead Vocals,Lute,Lyre,Maracas,Marimba,Mandolin,Melodica,Oboe,Organ,Pandeiro,Panpipes,Piano,Pipe,Percussion,Rap,Recorder,Reeds,Rhythm Guitar,Sackbut,Sampler,Shaker,Soprano,Sax,Saxophone,Sitar,Slide Guitar,Spoons,Steel Guitar,Strings,Synth,Synthesizer,Surdo,Tabla,Tambourine,Timbales,Tenor,Tres,Triangle,Trombone,Trumpet,Tuba,Ukulele,Vibraphone,Viola,Violin,Violoncello,Vocals,Washboard,Whistle,Wind,Woodwind,Yodeling".split(","))
        {
            roles.add(role);
        }
    }

    /**
     * Lookup is exact and case-sensitive, so "bass" or "Bass " returns false; a null argument also
     * returns false.
     */
    public static boolean isRole(String role)
    {
        return roles.contains(role);
    }
}
