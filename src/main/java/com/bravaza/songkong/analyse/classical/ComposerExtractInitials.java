/*
 * Builds a composer fragment ending in "; " from the artist's sort name. When
 * AlbumComposersUseInitials.isMatch accepts the artist id, initials of the first names are added
 * after the last name.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.musicschema.Artist;

public class ComposerExtractInitials
{
    /**
     * Add initials to composers names details, used by releases in AlbumComposersUseInitials
     * to distinguish the difference between composers with same lastname
     *
     * @param artist
     * @return
     */
    public static StringBuilder getLastnameWithInitials(Artist artist)
    {
        StringBuilder sb = new StringBuilder();

        String composerSort = artist.getSortName();
        if (composerSort != null)
        {
            //Is lastname,firstname format
            if(composerSort.contains(","))
            {
                //Extract lastname plus initials
                if(AlbumComposersUseInitials.isMatch(artist.getId()))
                {
                    // This takes the text after the first comma, for example " John Paul" from
                    // "Smith, John Paul". Splitting it on single spaces yields an empty first
                    // element, which the length check skips.
                    String firstNames = composerSort.substring(composerSort.indexOf(",")+1);
                    String[] firstNamesList = firstNames.split(" ");
                    StringBuilder firstNamesInitials = new StringBuilder(" ");
                    for(int count = 0;count<firstNamesList.length;count++)
                    {
                        if(firstNamesList[count].length()>0)
                        {
                            firstNamesInitials.append(firstNamesList[count].substring(0, 1) + ".");
                        }
                    }
                    // This drops the final character: " J.P." becomes " J.P", giving "Smith J.P;
                    // ". With no first names, as in "Smith,", the lone space is dropped instead
                    // and the result is "Smith; ".
                    firstNamesInitials.setLength(firstNamesInitials.length() -1);
                    sb.append(composerSort.substring(0, composerSort.indexOf(",")) + firstNamesInitials + "; ");
                }
                //Just extract lastname
                else
                {
                    sb.append(composerSort.substring(0, composerSort.indexOf(",")) + "; ");
                }
            }
            else
            {
                // A sort name without a comma is used whole; a null sort name falls back to the
                // display name.
                sb.append(composerSort + "; ");
            }
        }
        else
        {
            sb.append(artist.getName() + "; ");
        }
        return sb;
    }

}
