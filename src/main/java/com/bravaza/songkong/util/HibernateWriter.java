package com.bravaza.songkong.util;

import org.hibernate.Session;
import org.hibernate.SharedSessionContract;
import org.hibernate.StatelessSession;

/**
 * Wraps session to allow stateful or stateless writing to database
 */
public final class HibernateWriter
{
    /**
     * Inserts the entity to the database using stateful or stateless session
     *
     * @param session
     * @param entity
     */
    public static void insert(SharedSessionContract session, Object entity)
    {
        // A stateful Session uses save and a StatelessSession uses insert. A null session matches
        // neither type and ends in the exception below.
        if (session instanceof Session)
        {
            ((Session) session).save(entity);
        }
        else if (session instanceof StatelessSession)
        {
            ((StatelessSession) session).insert(entity);
        }
        else
        {
            // The message includes the session's toString, or "null".
            throw new IllegalArgumentException("Unknown session type: " + session);
        }
    }
}
