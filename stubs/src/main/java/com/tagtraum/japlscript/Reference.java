package com.tagtraum.japlscript;

import com.tagtraum.japlscript.execution.JaplScriptException;

/**
 * Stand-in for the macOS scripting bridge: it replaces the AppleScript object reference of the
 * japlscript library, on a machine without the Music app or iTunes. Objects are held in memory,
 * and a reference can be cast only to a type its object has.
 */
public abstract class Reference
{
    private final String applicationReference;

    /**
     * @param applicationReference the application the object belongs to
     */
    protected Reference(String applicationReference)
    {
        this.applicationReference = applicationReference;
    }

    /**
     * @return this object seen as the given type
     * @throws JaplScriptException if the object is not of that type
     */
    public <T> T cast(Class<T> type)
    {
        if (!type.isInstance(this))
        {
            throw new JaplScriptException("Can't make " + getClass().getSimpleName() + " into type " + type.getSimpleName());
        }
        return type.cast(this);
    }

    /**
     * @return true if the object is of the given type
     */
    public boolean isInstanceOf(Class<?> type)
    {
        return type.isInstance(this);
    }

    public String getApplicationReference()
    {
        return applicationReference;
    }
}
