/*
 * Prints, for four sample strings, whether each contains an ideographic or Katakana code point;
 * main only feeds containsSouthEastAsian, which does the test.
 */
package com.bravaza.songkong;

public class Charsets
{
    public static void main(String args[]) throws Exception
    {
        String s = "ヴァイオリンとヴィオラのための協奏交響曲変ホ長調 K.364 - I. Allegro maestoso";
        String s1 = "ヴァイオリンとヴィ";
        String s2 = "奏交響曲変ホ長調";
        String s3 = "K.364 - I. Allegro maestoso";

        System.out.println(containsSouthEastAsian(s));
        System.out.println(containsSouthEastAsian(s1));
        System.out.println(containsSouthEastAsian(s2));
        System.out.println(containsSouthEastAsian(s3));
    }

    public static boolean containsSouthEastAsian(String s) {
        // Works on code points rather than chars, so characters outside the basic plane are tested
        // whole; kana are not ideographic, so Katakana needs its own script check.
        return (s.codePoints().anyMatch(codepoint -> Character.isIdeographic(codepoint)) || s.codePoints().anyMatch(codepoint -> Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.KATAKANA));
    }
}
