package com.bravaza.songkong.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads all the output of an external process stream into a buffer, lines separated by a newline,
 * so the process cannot block on a full pipe
 */
public class StreamGobbler implements Runnable
{
    private static final ExecutorService executorService = Executors.newCachedThreadPool(runnable ->
    {
        Thread thread = new Thread(runnable, "StreamGobbler");
        thread.setDaemon(true);
        return thread;
    });

    private final InputStream inputStream;
    private final StringBuilder output;

    /**
     * @param inputStream stream to read until its end
     * @param output      buffer the text is appended to
     */
    public StreamGobbler(InputStream inputStream, StringBuilder output)
    {
        this.inputStream = inputStream;
        this.output = output;
    }

    /**
     * @return the shared executor to run gobblers on
     */
    public static ExecutorService getExecutorService()
    {
        return executorService;
    }

    @Override
    public void run()
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (output.length() > 0)
                {
                    output.append('\n');
                }
                output.append(line);
            }
        }
        catch (IOException ioe)
        {
            throw new UncheckedIOException(ioe);
        }
    }
}
