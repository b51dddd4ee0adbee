package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.preferences.UserPreferences;

import java.util.EnumMap;
import java.util.LinkedHashSet;

/**
 * Allow user to set criteria used when deciding which songs to delete
 *
 * <p>Takes the user preferences and specifies the criteria in order
 */
public class PreferredDeletionCriteria
{
    private static PreferredDeletionCriteria pdc;

    //Map of criteria priorities (first highest)
    private EnumMap<DeletionCriteria,Integer> map = new EnumMap<DeletionCriteria,Integer>(DeletionCriteria.class);

    //Criteria in preference order
    private LinkedHashSet<DeletionCriteria> orderedSet = new LinkedHashSet<DeletionCriteria>();

    /**
     * This is a lazy singleton without synchronization. Call init again to pick up changed
     * preferences.
     */
    public static PreferredDeletionCriteria getInstanceOf()
    {
        if(pdc==null)
        {
            pdc = new PreferredDeletionCriteria();
        }
        return pdc;
    }

    private PreferredDeletionCriteria()
    {
        init();
    }

    /**
     * Reset list of deletion criteria from the user preferences
     */
    public void init()
    {
        map.clear();
        orderedSet.clear();
        int max = DeletionCriteria.values().length;
        //Get criteria in order
        for(int i=0;i<max;i++)
        {
            // Reading stops at the first missing preference, so later criteria are never read.
            String criteria = UserPreferences.getInstance().getPreferredDeletionCriteria(i);
            //No more preferences, i.e we only use a subset of all criteria
            if(criteria == null)
            {
                break;
            }
            // The first preference gets the highest number; with 5 criteria the first gets 5 and
            // the second 4. An unknown name makes valueOf throw. A duplicate gets the later, lower
            // priority in the map but keeps its first place in the set.
            map.put(DeletionCriteria.valueOf(criteria),max-i);
            orderedSet.add(DeletionCriteria.valueOf(criteria));
        }
    }


    public int getPriority(DeletionCriteria dc)
    {
        // A criterion absent from the preferences makes unboxing throw NullPointerException.
        return map.get(dc);
    }

    public LinkedHashSet<DeletionCriteria> getOrderedSet()
    {
        return orderedSet;
    }

}
