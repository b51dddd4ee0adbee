/*
 * Pairs a message with a list of error strings, ordered by the message alone.
 */
package com.bravaza.songkong.analyse.general;

import java.util.ArrayList;
import java.util.List;

public class StringPair implements Comparable<StringPair>
{
    private String msg;
    private List<String> errors;

    public StringPair(String msg, List<String> errors)
    {
        this.msg = msg;
        this.errors = errors;
    }

    public StringPair(String msg, String errorMsg)
    {
        this.msg = msg;
        errors = new ArrayList<>();
        errors.add(errorMsg);
    }

    public String getMsg()
    {
        return msg;
    }

    public List<String> getErrors()
    {
        return errors;
    }

    @Override
    public int compareTo(StringPair sp)
    {
        // Uses String.compareTo, so ordering is case-sensitive and ignores the errors; neither
        // message may be null.
        return getMsg().compareTo(sp.getMsg());
    }
}
