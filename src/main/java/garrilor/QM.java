package garrilor;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class holds what is known of one queue manager.
 */
public class QM
{
    private String name;
    private String dataPath;
    private String mangledName;
    private String logPath;

    /**
     * Only dataPath gets a separator appended. logPath is kept as given and is "" when qm.ini
     * gives none.
     */
    public QM(String name, String dataPath, String mangledName, String logPath)
    {
        this.name = name;
        // callers append file names to the data path without a separator
        this.dataPath = Registry.withSeparator(dataPath);
        // This is the directory name under qmgrs, such as QM!2 for queue manager QM.2 in the
        // tests.
        this.mangledName = mangledName;
        this.logPath = logPath;
    }

    public String getName()
    {
        return name;
    }

    public String getDataPath()
    {
        return dataPath;
    }

    public String getMangledName()
    {
        return mangledName;
    }

    public String getLogPath()
    {
        return logPath;
    }
} // end of class
