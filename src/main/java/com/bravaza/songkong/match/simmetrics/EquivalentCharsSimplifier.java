/*
 * Folds look-alike characters onto one plain form, so two strings that differ only in typographic
 * quotes, dash variants, underscores, small-capital or superscript and subscript letter forms,
 * dotless i or a dollar sign compare as equal under the simmetrics similarity measures. The
 * simplify method applies a fixed chain of literal String.replace calls, each working on the
 * output of the one before. toString gives a fixed name for when the simplifier is printed.
 */
package com.bravaza.songkong.match.simmetrics;

import org.simmetrics.simplifiers.Simplifier;

/**
 * Specific chars that although are fairly similar we want to be the same
 */
public class EquivalentCharsSimplifier implements Simplifier
{
    /**
     * Each replace swaps every occurrence of one literal character. Order could only matter where
     * an output feeds a later input, and none of the outputs here appear again as inputs. str must
     * be non-null, since replace is called on it directly. Example: “Rock–Roll” becomes
     * "Rock-Roll", with straight quotes and a plain hyphen.
     */
    public String simplify(String str)
    {
        String input = str;

        //These all look similar to a standard double or single quote
        input = input.replace("“", "\"");  //U+201C ; LEFT DOUBLE QUOTATION MARK
        input = input.replace("”", "\"");  //U+201D ; RIGHT DOUBLE QUOTATION MARK
        input = input.replace("″", "\"");  //U+2033 ; DOUBLE PRIME
        input = input.replace("‶", "\"");  //U+2036 ; REVERSED DOUBLE PRIME
        input = input.replace("〝", "\"");  //U+301D ; REVERSED DOUBLE PRIME QUOTATION MARK
        input = input.replace("‟", "\"");  //U+201F ; DOUBLE HIGH-REVERSED-9 QUOTATION MARK
        input = input.replace("〞", "\"");  //U+301E ; DOUBLE PRIME QUOTATION MARK
        input = input.replace("’", "'"); //RIGHT SINGLE QUOTATION MARK
        input = input.replace("ʻ", "'"); //MODIFIER LETTER TURNED COMMA

        //Various forms of Hyphen
        input = input.replace("‐", "-");
        input = input.replace("–", "-");
        input = input.replace("‒", "-");
        input = input.replace("—", "-");
        input = input.replace("−", "-"); // Minus
        // Underscores count as hyphens here, so Rock_Roll and Rock-Roll fold to the same text.
        input = input.replace("_", "-");


        //Small capitals
        input = input.replace("ᴀ", "A");
        input = input.replace("ᴁ", "ae");
        input = input.replace("ᴂ", "ae");
        input = input.replace("ᴃ", "B");
        input = input.replace("ᴄ", "C");
        input = input.replace("ᴅ", "D");
        input = input.replace("ᴆ", "E");
        input = input.replace("ᴇ", "E");
        input = input.replace("ᴌ", "L");
        input = input.replace("ᴍ", "M");
        input = input.replace("ᴏ", "O");
        input = input.replace("ᴒ", "O");
        input = input.replace("ᴓ", "o");
        input = input.replace("ᴛ", "T");
        input = input.replace("ᴜ", "U");
        input = input.replace("ᴠ", "V");
        input = input.replace("ᴡ", "W");
        input = input.replace("ᴢ", "Z");
        input = input.replace("ᴬ", "A");
        input = input.replace("ᴭ", "AE");
        input = input.replace("ᴮ", "B");
        input = input.replace("ᴰ", "D");
        input = input.replace("ᴱ", "E");
        input = input.replace("ᴳ", "G");
        input = input.replace("ᴴ", "H");
        input = input.replace("ᴵ", "I");
        input = input.replace("ᴶ", "J");
        input = input.replace("ᴷ", "K");
        input = input.replace("ᴸ", "L");
        input = input.replace("ᴹ", "M");
        input = input.replace("ᴺ", "N");
        input = input.replace("ᴼ", "O");
        input = input.replace("ᴾ", "P");
        input = input.replace("ᴿ", "R");
        input = input.replace("ᵀ", "T");
        input = input.replace("ᵁ", "U");
        input = input.replace("ᵂ", "W");
        input = input.replace("ᵃ", "a");
        input = input.replace("ᵇ", "b");
        input = input.replace("ᵈ", "d");
        input = input.replace("ᵉ", "e");
        input = input.replace("ᵍ", "g");
        input = input.replace("ᵏ", "k");
        input = input.replace("ᵐ", "m");
        input = input.replace("ᵒ", "o");
        input = input.replace("ᵖ", "p");
        input = input.replace("ᵗ", "t");
        input = input.replace("ᵘ", "u");
        input = input.replace("ᵛ", "v");
        input = input.replace("ᵢ", "i");
        input = input.replace("ᵣ", "r");
        input = input.replace("ᵤ", "u");
        input = input.replace("ᵥ", "v");
        input = input.replace("ᵬ", "b");
        input = input.replace("ᵭ", "d");
        input = input.replace("ᵮ", "f");
        input = input.replace("ᵯ", "m");
        input = input.replace("ᵰ", "n");
        input = input.replace("ᵱ", "p");
        input = input.replace("ᵲ", "r");
        input = input.replace("ᵳ", "r");
        input = input.replace("ᵴ", "s");
        input = input.replace("ᵵ", "t");
        input = input.replace("ᵶ", "z");
        input = input.replace("ᵻ", "I");
        input = input.replace("ᵽ", "p");
        input = input.replace("ᵾ", "u");
        // These modifier and subscript Greek forms map to plain Greek letters, not Latin ones, so
        // only the form is folded and the letter stays Greek.
        input = input.replace("ᵧ", "γ");
        input = input.replace("ᵨ", "ϱ");
        input = input.replace("ᵦ", "β");
        input = input.replace("ᵩ", "ϕ");
        input = input.replace("ᵪ", "χ");
        input = input.replace("ᵟ", "δ");
        input = input.replace("ᵡ", "χ");
        input = input.replace("ᴊ", "j");
        // Dotless i and the dollar sign fold to i and s, so a stylised Ca$h compares equal to
        // Cash.
        input = input.replace("ı", "i");
        input = input.replace("$", "s");
        return input;
    }

    @Override
    public String toString()
    {
        return "EquivalentCharsSimplifier";
    }
}
