package com.bravaza.songkong.analyse.scripter;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songlayer.Song;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.collections4.map.LinkedMap;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class ScriptProcessor
{
    public static Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.scripter.ScriptProcessor");

    private static ScriptEngineManager manager;  //Manager for all script engines

    /**
     * Runs once when the class loads. The exception is logged and rethrown, so a failure here
     * stops the class from initialising at all.
     */
    static
    {
        try
        {
            MainWindow.logger.severe("InstantantingScriptManager");
            manager = new ScriptEngineManager();
            MainWindow.logger.severe("InstantiatedScriptManager");
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Evaluate the mask returning the results
     *
     * @return a map of song field and old,new values
     * @throws javax.script.ScriptException
     */
    public Map<String, OldNewValue> evaluateScript(String script, Song song) throws ScriptException
    {
        // Insertion order is kept, so results come back in the order the fields were added.
        Map<String, OldNewValue> map = new LinkedHashMap<String, OldNewValue>();

        try
        {
            //Add Functions to script
            script = includeUserDefinedFunctions(script);

            // Each call gets a new engine with its engine-scope bindings cleared, so variables
            // from an earlier song or script are not visible.
            ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
            engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

            //Identify which fields we have used within the script before the script is evaluated
            UsedScriptFields usf = new ScriptProcessor().identifyFieldsWeUseInScript(script);

            // Only the metadata fields are given the result map. The MusicBrainz and Discogs
            // fields are bound for reading, but their values are never written back here.
            new MetadataScriptFields().addFields(usf, engine, song, map, false);
            new MusicBrainzScriptFields(usf).addFields(engine, song);
            new DiscogsScriptFields(usf).addFields(engine, song);

            engine.eval(script);
            //Now get result for any values that were String
            for(Iterator<Map.Entry<String, OldNewValue>> it = map.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, OldNewValue> mapEntry = it.next();

                // A String result is taken as the new value. A String[] means the variable was
                // never reassigned, so the old value is kept. Any other result, such as a number
                // or undefined, leaves the entry untouched.
                Object newValueAsObject = engine.get(mapEntry.getKey());
                if(newValueAsObject instanceof String)
                {
                    String newValue = String.valueOf(newValueAsObject);
                    mapEntry.getValue().setNewValue(newValue);
                }
                else if(newValueAsObject instanceof String[])
                {
                    //New value is still a string array so engine did not update it, keep the old value
                    MainWindow.logger.severe(String.format("BindingLimit:%d, OldValue:%s,ArraySize:%d", engine.getBindings(ScriptContext.ENGINE_SCOPE).size(), mapEntry.getValue().getOldValue(), ((String[]) newValueAsObject).length));
                    mapEntry.getValue().setNewValue(mapEntry.getValue().getOldValue());
                }
            }
            return map;
        }
        catch(ScriptException se)
        {
            // The record number, filename and full script are logged before the exception is
            // passed on to the caller.
            MainWindow.logger.log(Level.SEVERE, String.format("Invalid Javascript Mask Eval %d, %s, %s", song.getRecNo(), song.getFilename(), script), se);
            throw se;
        }

    }

    /**
     * Does the same work as evaluateScript, but for example data, and runs on a worker thread. All
     * three field sources get the result map, so MusicBrainz and Discogs values can also appear in
     * the output.
     */
    class ScriptProcess implements Callable<Map<String, OldNewValue>>
    {
        String script;
        ScripterExampleContainer exampleFields;

        public ScriptProcess(String script, ScripterExampleContainer exampleFields)
        {
            this.script = script;
            this.exampleFields = exampleFields;

        }

        @Override
        public Map<String, OldNewValue> call() throws ScriptException
        {
            Map<String, OldNewValue> map = new LinkedHashMap<String, OldNewValue>();

            //Add Functions to script
            script = includeUserDefinedFunctions(script);

            ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
            engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

            //Always use a new set of bindings
            Bindings bindings = engine.createBindings();
            engine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

            //Identify which fields we have used within the script before the script is evaluated
            UsedScriptFields usf = new ScriptProcessor().identifyFieldsWeUseInScript(script);

            new MetadataScriptFields().addFields(usf, engine, exampleFields.getSong(), map, true);
            new MusicBrainzScriptFields(usf).addFieldsForExample(engine, exampleFields.getMbMap(), map);
            new DiscogsScriptFields(usf).addFieldsForExample(engine, exampleFields.getDiscogsMap(), map);

            engine.eval(script);

            //Now get result for any values that were String
            for(Iterator<Map.Entry<String, OldNewValue>> it = map.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, OldNewValue> mapEntry = it.next();

                Object newValueAsObject = engine.get(mapEntry.getKey());
                if(newValueAsObject instanceof String)
                {
                    String newValue = String.valueOf(newValueAsObject);
                    mapEntry.getValue().setNewValue(newValue);
                }
                else if(newValueAsObject instanceof String[])
                {
                    //New value is still a string array so engine did not update it, keep the old value
                    MainWindow.logger.severe(String.format("BindingLimit:%d, OldValue:%s,ArraySize:%d", engine.getBindings(ScriptContext.ENGINE_SCOPE).size(), mapEntry.getValue().getOldValue(), ((String[]) newValueAsObject).length));
                    mapEntry.getValue().setNewValue(mapEntry.getValue().getOldValue());
                }
            }
            return map;
        }
    }

    /**
     * Evaluate the example script on a separate thread
     *
     * @param script
     * @param exampleFields
     * @return a map of song field and old,new values
     * @throws ScriptException
     */
    public synchronized Map<String, OldNewValue> evaluateScriptExample(String script, ScripterExampleContainer exampleFields) throws ScriptException
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try
        {
            ScriptProcess sp = new ScriptProcess(script, exampleFields);
            Future<Map<String, OldNewValue>> result = executor.submit(sp);
            Map<String, OldNewValue> results = result.get();
            return results;
        }
        catch(InterruptedException ex)
        {
            //Rather than abruptly terminate just return a blank map
            return new LinkedMap();
        }
        catch (ExecutionException ex)
        {
            ex.printStackTrace();
            // call() declares only ScriptException, so any other cause is unchecked and is
            // rethrown as it is.
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
                throw (Error) cause;
            }
            throw (ScriptException) cause;
        }
        finally
        {
            executor.shutdown();
        }
    }

    /**
     * Add user defined functions to the script
     *
     * @param mask
     * @return script prefixed with the user defined functions
     */
    private static String includeUserDefinedFunctions(String mask)
    {
        // Each function is followed by a newline and placed before the mask, so it is defined
        // before the mask runs. For example, functions f1 and f2 with mask m give "f1\nf2\nm".
        StringBuilder fns = new StringBuilder();
        List<JavascriptFunction> functions = RenameMaskPreferences.getInstance().getJavascriptFunctions();
        for(JavascriptFunction function : functions)
        {
            fns.append(function.getFunction()).append("\n");
        }
        mask = fns + mask;
        return mask;
    }

    /**
     * Identifies which fields are used within the script
     *
     * @param script
     * @return the fields used
     */
    public UsedScriptFields identifyFieldsWeUseInScript(String script)
    {
        // Matching is a plain substring test on the script text. A name found in a comment, in a
        // string, or inside a longer variable name also counts as used.
        UsedScriptFields usf = new UsedScriptFields();

        Set<SongFieldName> scriptFields = new HashSet<SongFieldName>();
        for(SongFieldName next : SongFieldName.values())
        {
            // Fields without a script variable are skipped, because contains(null) would throw a
            // NullPointerException.
            if (next.getScriptVar() == null)
            {
                continue;
            }
            if(script.contains(next.getScriptVar()))
            {
                scriptFields.add(next);
            }
        }
        usf.setScriptFields(scriptFields);

        Set<MusicBrainzFieldName> mbScriptFields = new HashSet<MusicBrainzFieldName>();
        for(MusicBrainzFieldName next : MusicBrainzFieldName.values())
        {
            if (next.getScriptVar() == null)
            {
                continue;
            }
            if(script.contains(next.getScriptVar()))
            {
                mbScriptFields.add(next);
            }
        }
        usf.setMbScriptFields(mbScriptFields);

        Set<DiscogsFieldName> discogsScriptFields = new HashSet<DiscogsFieldName>();
        for(DiscogsFieldName next : DiscogsFieldName.values())
        {
            if (next.getScriptVar() == null)
            {
                continue;
            }
            if(script.contains(next.getScriptVar()))
            {
                discogsScriptFields.add(next);
            }
        }
        usf.setDiscogsScriptFields(discogsScriptFields);

        return usf;
    }


}
