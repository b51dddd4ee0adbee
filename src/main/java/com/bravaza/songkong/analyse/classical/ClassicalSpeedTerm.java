/*
 * Reports whether a title contains any entry from a fixed list of tempo and expression markings,
 * by lowercasing the title and chaining substring tests.
 */
package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;

/**
 * Matches Classical Speed Markings
 */
public class ClassicalSpeedTerm
{

    /**
     * Check value matches a classical speed term
     *
     * @param titleValue
     * @return
     */
    public static boolean isMatch(String titleValue)
    {
        // Null and empty titles are rejected up front, so the chain below never sees null.
        if (Strings.isNullOrEmpty(titleValue))
        {
            return false;
        }
        // The title is lowercased with the default locale; every listed term is lowercase, so
        // matching ignores the title's case.
        String title = titleValue.toLowerCase();
        // The tests are joined by ||, so evaluation stops at the first hit: "Sonata No. 2: Allegro
        // vivace" becomes "sonata no. 2: allegro vivace" and matches on "allegro". Accented terms
        // such as "più mosso" match only when the title uses the same accented character.
        return title.contains("a tempo")
                || title.contains("accelerando")
                || title.contains("adagietto")
                || title.contains("adagio")
                || title.contains("adagio molto espressivo")
                || title.contains("allegretto")
                || title.contains("allegro")
                || title.contains("allegro ma non troppo")
                || title.contains("allegro molto")
                || title.contains("allegro moderato")
                || title.contains("allegro vivace")
                || title.contains("allegrissimo")
                || title.contains("andante")
                || title.contains("andante non troppo")
                || title.contains("andantino")
                || title.contains("assai")
                || title.contains("comodo")
                || title.contains("con moto")
                || title.contains("doppio movimento")
                || title.contains("grave")
                || title.contains("larghetto")
                || title.contains("larghissimo")
                || title.contains("largo")
                || title.contains("lento")
                || title.contains("meno mosso")
                || title.contains("mezzo")
                || title.contains("moderato")
                || title.contains("molto")
                || title.contains("non troppo")
                || title.contains("più mosso")
                || title.contains("presto")
                || title.contains("prestissimo")
                || title.contains("rallentando")
                || title.contains("ritardando")
                || title.contains("ritenuto")
                || title.contains("rubato")
                || title.contains("sehr rasch")
                || title.contains("sehr feierlich, aber schlicht")
                || title.contains("sostenuto")
                || title.contains("tempo primo")
                || title.contains("vivace")
                || title.contains("vivo");
    }
}
