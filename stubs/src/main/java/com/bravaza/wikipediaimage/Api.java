package com.bravaza.wikipediaimage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the Wikimedia Commons image API schema: the XML answer ({@code <api>}) of
 * {@code action=query&prop=imageinfo&iiprop=url} for one file page, giving where the image file is. Only the parts
 * that are read are bound; the rest of an answer is ignored.
 */
@XmlRootElement(name = "api")
@XmlAccessorType(XmlAccessType.FIELD)
public class Api
{
    private Query query;

    /**
     * @return the query answer, or null
     */
    public Query getQuery()
    {
        return query;
    }

    /**
     * The answer of the query.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Query
    {
        private Pages pages;

        /**
         * @return the pages, or null
         */
        public Pages getPages()
        {
            return pages;
        }
    }

    /**
     * The pages asked for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Pages
    {
        private Page page;

        /**
         * @return the page, or null
         */
        public Page getPage()
        {
            return page;
        }
    }

    /**
     * A file page.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Page
    {
        private Imageinfo imageinfo;

        /**
         * @return its image information, or null
         */
        public Imageinfo getImageinfo()
        {
            return imageinfo;
        }
    }

    /**
     * Image information of a file page.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Imageinfo
    {
        private Ii ii;

        /**
         * @return the current version of the image, or null
         */
        public Ii getIi()
        {
            return ii;
        }
    }

    /**
     * A version of an image.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Ii
    {
        @XmlAttribute
        private String url;

        /**
         * @return where the image file is
         */
        public String getUrl()
        {
            return url;
        }
    }
}
