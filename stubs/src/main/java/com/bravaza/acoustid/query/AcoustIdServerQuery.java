package com.bravaza.acoustid.query;

import com.bravaza.acoustid.acoustidschema.Response;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.acoustidschema.Submission;
import com.bravaza.acoustid.acoustidschema.SubmissionStatus;
import com.bravaza.acoustid.exception.AcoustidException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AcoustID client's submission query. It contacts nothing: the user key must be one the catalogue
 * lists; a submitted fingerprint like one of the catalogue's is answered as imported, with that AcoustID, any other
 * as pending (see {@link AcoustIdCatalogue}).
 */
public class AcoustIdServerQuery extends AbstractAcoustidQuery
{
    private final Map<AcoustIdSubmitParams, String> params = new EnumMap<>(AcoustIdSubmitParams.class);

    private final Map<Integer, Map<AcoustIdSubmitParams, String>> fingerprintParams = new TreeMap<>();

    /**
     * Start a new submission, dropping any parameters set before.
     */
    public void prepareForSubmission()
    {
        params.clear();
        fingerprintParams.clear();
    }

    /**
     * @param param a parameter of the whole submission
     * @param value its value
     */
    public void setParam(AcoustIdSubmitParams param, String value)
    {
        params.put(param, value);
    }

    /**
     * @param index position of the fingerprint in the submission
     * @param param a parameter of that fingerprint
     * @param value its value
     */
    public void setParamCount(int index, AcoustIdSubmitParams param, String value)
    {
        fingerprintParams.computeIfAbsent(index, i -> new EnumMap<>(AcoustIdSubmitParams.class)).put(param, value);
    }

    /**
     * Submit the fingerprints.
     *
     * @return one submission answer per fingerprint, or an error if the user key is unknown or a fingerprint lacks
     * its duration
     */
    public Response performQuery() throws AcoustidException
    {
        countQuery("submit:" + fingerprintParams.size());
        AcoustIdCatalogue catalogue = AcoustIdCatalogue.get();
        if (!catalogue.isUser(params.get(AcoustIdSubmitParams.USER)))
        {
            return Response.error("invalid user API key");
        }
        Response response = new Response("ok");
        response.setSubmissions(new Response.Submissions());
        for (Map.Entry<Integer, Map<AcoustIdSubmitParams, String>> next : fingerprintParams.entrySet())
        {
            String fingerprint = next.getValue().get(AcoustIdSubmitParams.FINGERPRINT);
            String duration = next.getValue().get(AcoustIdSubmitParams.DURATION);
            if (fingerprint == null || duration == null)
            {
                return Response.error("missing required parameter \"fingerprint." + next.getKey() + "\" or \"duration."
                        + next.getKey() + "\"");
            }
            List<Result> results = catalogue.lookup(fingerprint, Integer.valueOf(duration));
            if (results.isEmpty())
            {
                response.getSubmissions().getSubmission().add(
                        new Submission(next.getKey(), SubmissionStatus.PENDING.getValue(), null));
            }
            else
            {
                response.getSubmissions().getSubmission().add(new Submission(next.getKey(),
                        SubmissionStatus.IMPORTED.getValue(), new Result(results.get(0).getId(), null)));
            }
        }
        return response;
    }
}
