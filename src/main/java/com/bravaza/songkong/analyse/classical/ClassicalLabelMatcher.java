/*
 * Decides whether a record label, or a release through its labels, is classical, using a
 * properties file of known labels keyed by id with the label name as value. The file is read
 * lazily: each lookup calls init while the properties are still null. Besides loading the
 * properties, init fills a set of lowercased names. Id checks query the properties, name checks
 * query the set, and the release check tries both for each label.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.musicschema.Label;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Check a Label or release to see whether it is classical or not.
 */
public class ClassicalLabelMatcher
{
    public static String CLASSICAL_LABEL_FILENAME = "classical_labels.txt";

    public static File file = new File(Platform.getPlatformPreferencesFolder(),CLASSICAL_LABEL_FILENAME);

    private static Properties classicalLabels;

    /**
     * Holds the property values in lowercase so name checks ignore case; only init fills it.
     */
    private static Set<String>   classicalLabelsLowercase = new HashSet<String>();

    private static void init()
    {

        try
        {
            Properties loaded = new Properties();
            try(FileInputStream in = new FileInputStream(file))
            {
                // The stream is decoded as UTF-8 rather than the ISO-8859-1 that Properties.load
                // assumes for a raw stream, so non-Latin label names load intact.
                loaded.load(new InputStreamReader(in, "UTF8"));
            }
            // The field is assigned only after a successful load, so a failed read leaves it null
            // and the next lookup tries init again.
            classicalLabels = loaded;
            for(Iterator it = classicalLabels.entrySet().iterator();it.hasNext();)
            {
                Map.Entry<Object,Object> next= (Map.Entry<Object,Object>)it.next();
                classicalLabelsLowercase.add(((String)(next.getValue())).toLowerCase());
            }
        }
        catch(FileNotFoundException fnfe)
        {
            // Checked I/O failures become RuntimeExceptions, so a missing or unreadable file
            // surfaces at the first lookup call.
            throw new RuntimeException("Missing file:"+file);
        }
        catch(IOException ioe)
        {
            throw new RuntimeException("Error accessing file:"+file);
        }
    }

    /**
     * Is this a classical label
     *
     * @param   label
     * @return  true if is match
     */
    public static boolean isMatch(Label label)
    {
        if(classicalLabels== null)
        {
            init();
        }

        // The label id is looked up exactly as given, without the lowercasing that the String
        // overload applies.
        if(classicalLabels.containsKey(label.getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical label
     *
     * @param   labelName
     * @return
     */
    public static boolean isNameMatch(String labelName)
    {
        if(classicalLabels== null)
        {
            init();
        }

        if(classicalLabelsLowercase.contains(labelName.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical label
     *
     * @param   id
     * @return
     */
    public static boolean isMatch(String id)
    {
        if(classicalLabels== null)
        {
            init();
        }
        // The id is lowercased first, so an id written in capitals still finds a lowercase key.
        if(classicalLabels.containsKey(id.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this release classical
     *
     * @param   release
     * @return
     */
    public static boolean isMatch(Release release)
    {
        // A release with no label info list, or with an empty one, is not classical.
        if(release.getLabelInfoList()!=null && release.getLabelInfoList().getLabelInfo()!=null && release.getLabelInfoList().getLabelInfo().size()>0)
        {
            for(Iterator<LabelInfo> it=release.getLabelInfoList().getLabelInfo().iterator();it.hasNext();)
            {
                LabelInfo label = it.next();
                if(label.getLabel()!=null)
                {
                    // Labels without an id are skipped entirely, including the name check; the
                    // first label that matches by id or by name returns true.
                    if(label.getLabel().getId()!=null && label.getLabel().getId().length()>0)
                    {
                        if(ClassicalLabelMatcher.isMatch(label.getLabel()))
                        {
                            return true;
                        }
                        //Will only take here if label id is not a match
                        else if(ClassicalLabelMatcher.isNameMatch(label.getLabel().getName()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * @param args
     */
    public static void main(String[] args)
    {
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b08"));
        System.out.println(isNameMatch("Alfred Reed"));
        // This line works only because the earlier calls have already loaded the file through
        // init.
        System.out.println(classicalLabels.size());
    }
}
