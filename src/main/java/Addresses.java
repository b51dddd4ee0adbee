/*
 * Prints how a Guava list multimap reports keys that hold no values, both a key never set and a
 * key given an empty collection.
 */
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.bravaza.musicschema.Artist;

import java.util.ArrayList;
import java.util.List;

public class Addresses
{
    public static void main(String[] args)
    {
        ListMultimap<String,Artist> lookedupArtists = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        // get on a missing key returns an empty list, so size prints 0 and containsKey stays
        // false.
        List<Artist> test1 = lookedupArtists.get("test1");
        System.out.println(test1.size());
        System.out.println(lookedupArtists.containsKey("test1"));
        // putAll with an empty collection stores nothing, so this key also reports size 0 and is
        // not present.
        lookedupArtists.putAll("test2",new ArrayList<>());
        List<Artist> test2 = lookedupArtists.get("test2");
        System.out.println(test2.size());
        System.out.println(lookedupArtists.containsKey("test2"));
    }
}
