package com.bravaza.songkong.analyse.classical;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum WorkType
{
    /**
     * The display names are the lookup keys used by the static methods, so the strings must match
     * exactly, including case, the accent in "Étude" and the hyphen in "Song-cycle".
     */
    ARIA("Aria")
    ,AUDIO_DRAMA   ("Audio Drama")
    ,BALLET   ("Ballet")
    ,BEIJING_OPERA("Beijing opera")
    ,CANTATA       ("Cantata")
    ,CONCERTO       ("Concerto")
    ,ETUDE         ("Étude")
    ,INCIDENTAL_MUSIC  ("Incidental music")
    ,MADRIGAL          ("Madrigal")
    ,MASS             ("Mass")
    ,MOTET            ("Motet")
    ,MUSICAL          ("Musical")
    ,OPERA            ("Opera")
    ,OPERETTA         ("Operetta")
    ,ORATORIO         ("Oratorio")
    ,OVERTURE         ("Overture")
    ,PARTITA          ("Partita")
    ,PLAY             ("Play")
    ,POEM             ("Poem")
    ,PROSE            ("Prose")
    ,QUARTET          ("Quartet")
    ,SONATA            ("Sonata")
    ,SONG               ("Song")
    ,SONG_CYCLE         ("Song-cycle")
    ,SOUNDTRACK         ("Soundtrack")
    ,SUITE              ("Suite")
    ,SYMPHONIC_POEM     ("Symphonic poem")
    ,SYMPHONY            ("Symphony")
    ,ZARZUELA            ("Zarzuela")
    ;

    //List of worktypes that normally use the <Composer>:<Work>:<Part>/<Movement> format
    private static final EnumSet<WorkType> classicalSet=EnumSet.of(WorkType.ARIA
        , WorkType.CONCERTO
        , WorkType.MADRIGAL
        , WorkType.MASS
        , WorkType.OPERA
        , WorkType.OPERETTA
        , WorkType.QUARTET
        , WorkType.SONATA
        , WorkType.SYMPHONY
        , WorkType.SYMPHONIC_POEM
    );


    //List of worktypes don't follow the <Composer>:<Work>:<Aria>/<Movement> format because they are more like songs
    private static final EnumSet<WorkType> notClassicalSet=EnumSet.of(WorkType.SONG
        , WorkType.SONG_CYCLE
        , WorkType.INCIDENTAL_MUSIC
    );


    //List of worktypes that use the opera work format
    private static final EnumSet<WorkType> operaWorkSet=EnumSet.of(
        WorkType.BALLET
        , WorkType.BEIJING_OPERA
        , WorkType.CANTATA
        , WorkType.CONCERTO
        , WorkType.MASS
        , WorkType.OPERA
        , WorkType.OPERETTA
        , WorkType.ORATORIO
        , WorkType.SONG_CYCLE
        , WorkType.SYMPHONY
        , WorkType.ZARZUELA
    );

    public String getName()
    {
        return name;
    }

    private String name;


    /**
     * Keyed by display name, not constant name, so "Symphony" is found and "SYMPHONY" is not.
     * Display names must stay unique, or a later entry replaces an earlier one.
     */
    private static final Map<String,WorkType> lookup = new HashMap<String,WorkType>();
    static {
        for (WorkType s : EnumSet.allOf(WorkType.class)) {
            lookup.put(s.getName(),s);
        }
    }

    WorkType(String name)
    {
        this.name = name;
    }

    /**
     * Is the workType the type that normally uses the <Composer>:<WorkType>:<Part>/<Movement> format.
     *
     * @param workType
     * @return
     */
    public static boolean isClassical(String workType)
    {
        // An unknown string gives false, and so does null, since HashMap.get(null) returns null
        // here.
        WorkType wt = lookup.get(workType);
        if(wt!=null)
        {
            return classicalSet.contains(wt);
        }
        return false;
    }

    /**
     * Is the workType the type that normally doesn't use <composer>:<WorkType>:<Part>/<Movement> format
     * @param workType
     * @return
     */
    public static boolean isNotClassical(String workType)
    {
        // This is not the negation of isClassical. "Ballet" is in neither set, so both methods
        // return false for it.
        WorkType wt = lookup.get(workType);
        if(wt!=null)
        {
            return notClassicalSet.contains(wt);
        }
        return false;
    }

    /**
     * Is the workType one that should use the same rules as Opera works
     *
     * @param workType
     * @return
     */
    public static boolean isOperaWorkFormat(String workType)
    {
        // The sets overlap. "Symphony" is true here and in isClassical, and "Song-cycle" is true
        // here and in isNotClassical.
        WorkType wt = lookup.get(workType);
        if(wt!=null)
        {
            return operaWorkSet.contains(wt);
        }
        return false;
    }

    /**
     * Prints each display name, one per line.
     */
    public static void main(String[] args)
    {
        for(WorkType workType:WorkType.values())
        {
            System.out.println(workType.name);
        }
    }
}
