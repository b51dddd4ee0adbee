package com.bravaza.songkong.analyse.naim;

import com.bravaza.amgschema.Credit;
import com.bravaza.amgschema.Disc;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The credits of an AllMusicGuide disc, by role and by performer. A credit type may list several roles separated by
 * commas, such as "Producer, Engineer"; the credit is then filed under each, ignoring case.
 */
public class AmgArtistRelationships
{
    private final Disc disc;
    private final ListMultimap<String, Credit> roleCredits = ArrayListMultimap.create();
    private final ListMultimap<String, Credit> performerCredits = ArrayListMultimap.create();

    /**
     * processCredits must run before the credits can be looked up
     */
    public AmgArtistRelationships(Disc disc)
    {
        this.disc = disc;
    }

    /**
     * File every credit of the disc by its roles and by its performer
     */
    public void processCredits()
    {
        if (disc.getCredits() == null)
        {
            return;
        }
        for (Credit credit : disc.getCredits().getCredit())
        {
            if (!Strings.isNullOrEmpty(credit.getPerformerID()))
            {
                performerCredits.put(credit.getPerformerID(), credit);
            }
            if (!Strings.isNullOrEmpty(credit.getCreditType()))
            {
                for (String role : credit.getCreditType().split(","))
                {
                    roleCredits.put(role.trim().toLowerCase(Locale.ROOT), credit);
                }
            }
        }
    }

    /**
     * @return the credits with this role, empty if none
     */
    public List<Credit> getCreditsForRole(String role)
    {
        return new ArrayList<>(roleCredits.get(role.toLowerCase(Locale.ROOT)));
    }

    /**
     * @return the credits of the performer with this AllMusicGuide id, empty if none
     */
    public List<Credit> getCreditsForPerformer(String performerId)
    {
        return new ArrayList<>(performerCredits.get(performerId));
    }
}
