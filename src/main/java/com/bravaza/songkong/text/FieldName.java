/*
 * Contract for field enums that expose a display name beside the constant name, with a comparator
 * ordering fields by display name through case-sensitive String.compareTo.
 */
package com.bravaza.songkong.text;

import java.util.Comparator;

public interface FieldName
{
    String getName();

    String name();

    public static class FieldNameComparator implements Comparator<FieldName>
    {
        public FieldNameComparator()
        {
        }

        public int compare(FieldName s1, FieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            return (this == sfnc);
        }

    }
}
