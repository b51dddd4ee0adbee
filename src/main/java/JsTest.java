/*
 * Tests Nashorn engine bindings over 100 rounds. Each round creates a fresh engine, puts as many
 * variables as the first argument gives, prints the binding count, and reports any variable not
 * read back.
 */
import javax.script.ScriptContext;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class JsTest
{
    public static void main(String[] args) throws Exception
    {
        // A missing argument throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
        // NumberFormatException.
        int numberOfBindingVars = Integer.parseInt(args[0]);
        for(int i=0;i<100;i++)
        {

            ScriptEngine engine = (new NashornScriptEngineFactory()).getScriptEngine();
            for (int k = 0; k < numberOfBindingVars; k++) {
                engine.put("var" + k, "1963196319631963");
            }

            System.out.println(String.format("Bindings %d", engine.getBindings(ScriptContext.ENGINE_SCOPE).size()));

            for (int k = 0; k < numberOfBindingVars; k++) {
                if(engine.get("var" + k) != "1963196319631963")
                {
                    System.out.println("Missing var" + k);
                }
            }
        }
    }
}
