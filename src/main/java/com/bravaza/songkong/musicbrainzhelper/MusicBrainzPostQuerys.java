/*
 * Submits metadata to MusicBrainz: prepareForSubmission marshals the inherited metadata object to
 * XML and sets it as the UTF-8 body of an HTTP POST to the base query URL. The request is stored
 * in the inherited httpMethod field, ready to be sent.
 */
package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.mb.lookup.MBWSParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.EnumSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Used to submit metadata to Musicbrainz i.e update Musicbrainz
 *
 *
 */
public class MusicBrainzPostQuerys extends MusicBrainzServerSubmitQuery
{
    /**
     * Create Query to submit Metadata to Musicbrainz for the given valid parameters
     *
     * @param validParams list of valid parameters
     */
    public MusicBrainzPostQuerys(EnumSet<MBWSParams> validParams)
    {
        super(validParams);
    }

    @Override
    public void prepareForSubmission()
    {
        try
        {
            url = new URL(getBaseQueryUrl());

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The JAXB context is built from the package name, so any generated mmd2 class can be
            // marshalled.
            JAXBContext jc = JAXBContext.newInstance("org.musicbrainz.mmd2");
            Marshaller m = jc.createMarshaller();
            // The XML is buffered in memory, and its text becomes the request body below.
            m.marshal(metadata, pw);

            String externalUrl = url.toExternalForm();
            httpMethod = new HttpPost(externalUrl);
            ((HttpPost) httpMethod).setEntity(new StringEntity(sw.toString(), "UTF-8"));
        }
        catch (Exception e)
        {
            // Any failure here, including a marshalling error, is rethrown as an unchecked
            // exception.
            throw new RuntimeException("Malformed URL when trying to submit puid/client from " +  url.toString(), e);
        }
    }
}
