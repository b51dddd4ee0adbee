/*
 * Keeps process-wide static tallies of how many songs carry each field chosen in the completeness
 * preference. It also counts how many cover images of each picture type, from 0 up to LABEL_LOGO's
 * type, were seen, and how many of those are wider than the preferred minimum width.
 * resetCompletenessCounts builds the map keys from the current preference; the static block runs
 * it once, and it is meant to run before each pass. Both countSongData overloads then add each
 * song's data, and logCounts and the getters read the totals back. countSongData re-reads the
 * preference on every call, so a field added after the last reset has no entry, and incCount would
 * then throw a NullPointerException.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Completeness
{
   //Store counts of how many songs contain a particular tag
   private static Map<SongFieldName,AtomicInteger> counts = new LinkedHashMap<SongFieldName,AtomicInteger>();

   //Artwork counts
   private static Map<Integer,AtomicInteger> pictureTypeCounts    = new LinkedHashMap<Integer,AtomicInteger>();
   /**
    * Counts images whose width is strictly greater than the preferred minimum.
    */
   private static Map<Integer,AtomicInteger> pictureTypeMinCounts = new LinkedHashMap<Integer,AtomicInteger>();

   private static AtomicInteger artworkMinSizeCount;

   /**
    * The static block makes the maps usable as soon as the class loads, before any explicit reset.
    */
   static
   {
       resetCompletenessCounts();
   }

   public static Map<SongFieldName,AtomicInteger> getCounts()
   {
       return counts;
   }

    /**
     * Completeness Reset Counts Before Running
     */
   public static void resetCompletenessCounts()
   {
      //Reset counts from user preferences
      counts.clear();
      // LinkedHashMap keeps the preference order, so getCounts iterates in the user's order.
      for(SongFieldName next:SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsCompleteness()))
      {
        counts.put(next,new AtomicInteger());
      }

      pictureTypeCounts.clear();
      // Every type from 0 to LABEL_LOGO's type, inclusive, gets a slot, so the lookups in
      // countSongData never miss for types in that range.
      for(int i=0;i<=PictureTypeLabel.LABEL_LOGO.getType();i++)
      {
         pictureTypeCounts.put(i,new AtomicInteger());
      }

      pictureTypeMinCounts.clear();
      for(int i=0;i<=PictureTypeLabel.LABEL_LOGO.getType();i++)
      {
         pictureTypeMinCounts.put(i,new AtomicInteger());
      }
   }

   /**
    * fieldKey must be a key that was set at the last reset, otherwise get returns null.
    */
   public static void incCount(SongFieldName fieldKey)
   {
      counts.get(fieldKey).incrementAndGet();
   }


    /**
     * Keep Counts of Song Tag Completeness
     *
     * @param song
     */
    public static void countSongData(Song song)
    {
       for(SongFieldName fieldName:SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsCompleteness()))
       {
           // COVER_ART is skipped because artwork is tallied separately, by picture type.
           if(fieldName != SongFieldName.COVER_ART)
           {
               if (song.getFieldValue(fieldName.getSongFieldKey()) != null)
               {
                   Completeness.incCount(fieldName);
               }
           }
       }

        //Store counts of Artwork
       if (song.getCoverArts().size() > 0)
       {
           for (CoverArt ca : song.getCoverArts())
           {
               // Image types above LABEL_LOGO's type have no slot and are ignored. Counting is per
               // image, so a song with two front covers adds two.
               if (ca.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
               {
                   Completeness.pictureTypeCounts.get(ca.getImageType()).incrementAndGet();
                   // With a minimum of 500, an image exactly 500 wide is not counted, but one 501
                   // wide is.
                   if (ca.getWidth() > UserPreferences.getInstance().getArtworkCompletenessMinWidth())
                   {
                       Completeness.pictureTypeMinCounts.get(ca.getImageType()).incrementAndGet();
                   }
               }
           }
       }
    }

    /**
     * Keep Counts of Song Tag Completeness
     *
     * @param song
     */
    public static void countSongData(SongFile song)
    {
       // Same tally as the Song overload, but for the file-level SongFile and CoverArtFile types.
       for(SongFieldName fieldName:SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsCompleteness()))
       {
           if(fieldName != SongFieldName.COVER_ART)
           {
               if (song.getFieldValue(fieldName.getSongFieldKey()) != null)
               {
                   Completeness.incCount(fieldName);
               }
           }
        }

       //Store counts of Artwork
       if (song.getCoverArts().size() > 0)
       {
           for (CoverArtFile ca : song.getCoverArts())
           {
               if (ca.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
               {
                   Completeness.pictureTypeCounts.get(ca.getImageType()).incrementAndGet();
                   if (ca.getWidth() > UserPreferences.getInstance().getArtworkCompletenessMinWidth())
                   {
                       Completeness.pictureTypeMinCounts.get(ca.getImageType()).incrementAndGet();
                   }
               }
           }
       }
    }

    /**
     * Completeness Display counts for debugging purposes only
     *
     */
   public static void logCounts()
   {
       // Logs at severe level for each field in the current preference, so it needs the counts map
       // to match that preference.
       for(SongFieldName next:SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsCompleteness()))
       {
           MainWindow.logger.severe(next.name()+":"+ counts.get(next).get());
       }

       for(Map.Entry<Integer,AtomicInteger> entry:pictureTypeCounts.entrySet())
       {
           MainWindow.logger.severe("Artwork:"+entry.getKey()+":"+ getArtworkCount(entry.getKey()));
       }

       for(Map.Entry<Integer,AtomicInteger> entry:pictureTypeMinCounts.entrySet())
       {
           MainWindow.logger.severe("Artwork:"+entry.getKey()+":"+ getArtworkMinCount(entry.getKey()));
       }
   }

   /**
    * Returns the live counter rather than a snapshot, or null for a type outside 0 to LABEL_LOGO's
    * type.
    */
   public static AtomicInteger getArtworkCount(int pictureType)
   {
       return pictureTypeCounts.get(pictureType);
   }

   public static AtomicInteger getArtworkMinCount(int pictureType)
   {
       return pictureTypeMinCounts.get(pictureType);
   }
}
