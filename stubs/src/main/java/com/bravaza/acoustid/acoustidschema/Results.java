package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's results of one looked up fingerprint.
 */
public class Results implements Serializable
{
    private final List<Result> result = new ArrayList<>();

    /**
     * @return the results (live list)
     */
    public List<Result> getResult()
    {
        return result;
    }
}
