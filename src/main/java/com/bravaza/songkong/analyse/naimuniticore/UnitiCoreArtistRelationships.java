/*
 * Groups a provider's artists by role in a multimap so callers can ask for all artists with one
 * role, such as conductor. processCredits must run before getCreditsForRole, which otherwise finds
 * nothing. Artists whose role is "credit" have their comma-separated attributes split, and each
 * part becomes a new artist entry. A part that exactly matches a known role value, or whose artist
 * name a choir or ensemble matcher accepts, is filed under that role. Every other part is filed
 * under "credit".
 */
package com.bravaza.songkong.analyse.naimuniticore;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.EnsembleMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort the series of artist's from a UnitiCore object into statandardised undertandable relationships.
 * <p/>
 * This helps when you are dealing with the data for really specific relationships
 * such as Composer, Conductor.
 */
public class UnitiCoreArtistRelationships
{
    /**
     * Multimap where key=role type and values are UnitiCoreArtists
     */
    private Multimap<String, UnitiCoreArtist> roleCredits = LinkedHashMultimap.create();

    /**
     * Role value that marks an artist whose actual roles are listed in its attributes string; it
     * is also the map key for credit parts that match no specific role.
     */
    public static final String ROLE_CREDIT = "credit";

    /**
     * The provider
     */
    private UnitiCoreMetadataProvider metadataProvider;

    /**
     * Only stores the provider; no artist is read until processCredits is called.
     */
    public UnitiCoreArtistRelationships(UnitiCoreMetadataProvider metadataProvider)
    {
        this.metadataProvider = metadataProvider;
    }

    /**
     * Fills roleCredits from the provider's artists, keeping each role's insertion order because
     * the map is a LinkedHashMultimap. Example: a "credit" artist with attributes "conductor,
     * Producer" gives "conductor", filed under conductor, and "Producer", which misses "producer"
     * because the comparison is case-sensitive and so goes through the matchers or into "credit".
     */
    public void processCredits()
    {
        // The provider must return a non-null array here, or the loop throws.
        for (UnitiCoreArtist artist : metadataProvider.getArtist())
        {
            //Can have Role's that are missing, so need to handle this
            if (artist.getRole() != null)
            {
                // Exact, case-sensitive comparison with "credit"; every other role goes to the
                // final else branch.
                if (artist.getRole().equals(ROLE_CREDIT))
                {
                    // A credit artist with no attributes adds nothing at all, not even a "credit"
                    // entry.
                    if (!Strings.isNullOrEmpty(artist.getAttributes()))
                    {
                        // Empty parts, as in "a,,b", still pass through the loop below and end up
                        // as "credit" entries whose role is an empty string.
                        String[] subRoles = artist.getAttributes().split(",");
                        for (String role : subRoles)
                        {
                            // The trim lets "orchestra" in "producer, orchestra" match despite the
                            // space after the comma.
                            String splitRole = role.trim();

                            //Can discount/add to specific relationships concept
                            if (splitRole.equals(UnitiCoreArtistCredit.ORCHESTRA.getValue()))
                            {
                                // A fresh artist carrying only the name and normalised role is
                                // stored, so the source artist's other data is not copied over.
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.ORCHESTRA.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.ORCHESTRA.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.ENGINEER.getValue()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.ENGINEER.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.ENGINEER.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.PRODUCER.getValue()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.PRODUCER.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.PRODUCER.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.MIXER.getValue()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.MIXER.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.MIXER.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.MIXING.getValue()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.MIXING.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.MIXING.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.CONDUCTOR.getValue()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.CONDUCTOR.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.CONDUCTOR.getValue(), a);
                            }
                            else if (splitRole.equals(UnitiCoreArtistCredit.CHOIR.getValue()) || ChoirMatcher.isMatch(artist.getName()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.CHOIR.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.CHOIR.getValue(), a);
                            }
                            else if (EnsembleMatcher.isMatch(artist.getName()))
                            {
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(UnitiCoreArtistCredit.ENSEMBLE.getValue());
                                roleCredits.put(UnitiCoreArtistCredit.ENSEMBLE.getValue(), a);
                            }
                            else
                            {
                                // Keeps the trimmed part as the artist's role while filing it
                                // under the shared "credit" key, so callers can still read the
                                // specific role.
                                UnitiCoreArtist a = new UnitiCoreArtist();
                                a.setName(artist.getName());
                                a.setRole(splitRole);
                                roleCredits.put(ROLE_CREDIT, a);
                            }
                        }
                    }
                }
                else
                {
                    // Non-credit artists are stored as the original object, under their role
                    // string as it stands.
                    roleCredits.put(artist.getRole(), artist);
                }
            }
        }
    }


    /**
     * Returns a new list in insertion order, so changes to it do not touch the map; an unknown
     * role gives an empty list, not null.
     */
    public List<UnitiCoreArtist> getCreditsForRole(final String roleType)
    {
        return new ArrayList<UnitiCoreArtist>(roleCredits.get(roleType));
    }
}
