/*
 * Evaluates a script in Nashorn with artist and album bound from Java, then prints the result and
 * both bindings.
 */
import javax.script.ScriptContext;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class Javascript
{
    public static void main(String[] args) throws Exception
    {
        String mask = "var artist='Rolling Stones'; artist + ' ' + album";

        ScriptEngine engine = (new NashornScriptEngineFactory()).getScriptEngine();
        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();

        engine.put("artist", "beatles");
        engine.put("album", "revolver");
        // The script's top-level var replaces the engine-scope artist, so the result pairs the
        // script's artist with the bound album, and get then shows the replaced value.
        String result = (String) engine.eval(mask);

        System.out.println(result);
        System.out.println(engine.get("artist"));
        System.out.println(engine.get("album"));
    }
}
