/*
 * Collects the command line one key at a time through add, which logs each pair and stores it in a
 * field, and then check rejects an incomplete or invalid set. Call check after the last add: it is
 * the only place the timeout text is parsed, so getTimeout returns 0 until check has run. The
 * getters then hand the stored values on, and the zip file name and section choices are derived
 * when they are asked for. A -section value is matched as comma separated names, each trimmed and
 * compared case by case.
 */
package garrilor;

import java.io.File;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class holds the command line arguments that Zipper gathers, checks
 *   them and hands them on to Zipper and myHandler.
 */
public class CommandLineArguments
{
    private Logger logger;

    private String inputFile = "";
    /**
     * Null rather than empty, so getCustomInputSupplied can tell an absent -custominput from one
     * given with an empty value, which still counts as supplied.
     */
    private String customInputFile = null;
    private String zipFile = "";
    private String outputDir = "";
    private String workDirectory = "";
    private String section = "";
    private String qmList = "";
    private String pmrNo = "";
    /**
     * Kept as text until check parses it into timeout.
     */
    private String timeoutText = "0";
    private int timeout = 0;
    private boolean demoMode = false;

    public CommandLineArguments(Logger logger)
    {
        this.logger = logger;
    }

    //----------------------------------------------------------
    // Store one argument; the key comes without its '-'.
    //----------------------------------------------------------
    public void add(String key, String value)
        throws Exception
    {
        // Logged before the key is matched, so an unknown argument still reaches the log before
        // the exception is thrown.
        logger.log("CommandLineArguments", "-" + key + " " + value);
        // A repeated key keeps its last value, and -demo and -v ignore their value.
        if("inputfile".equals(key))
            inputFile = value;
        else if("custominput".equals(key))
            customInputFile = value;
        else if("zipfile".equals(key))
            zipFile = value;
        else if("outputdir".equals(key))
            outputDir = value;
        else if("workdirectory".equals(key))
            workDirectory = value;
        else if("section".equals(key))
            section = value;
        else if("qmlist".equals(key))
            qmList = value;
        else if("pmrno".equals(key))
            pmrNo = value;
        else if("timeout".equals(key))
            timeoutText = value;
        else if("demo".equals(key))
            demoMode = true;
        else if("v".equals(key))
            logger.setVerbose(true);
        else
            throw new Exception("unknown argument: -" + key);
    }

    //----------------------------------------------------------
    // Check that the arguments are complete and valid.
    //----------------------------------------------------------
    public void check()
        throws Exception
    {
        if(inputFile.length() == 0)
            throw new Exception("-inputfile is required");
        if(zipFile.length() == 0)
            throw new Exception("-zipfile is required");
        if(workDirectory.length() == 0)
            throw new Exception("-workdirectory is required");
        // Text such as "1.5", "abc" or a number beyond int range fails to parse and is set to -1,
        // so it gets the same error as "-3".
        try {
            timeout = Integer.parseInt(timeoutText);
        } catch (NumberFormatException e) {
            timeout = -1;
        }
        if(timeout < 0)
            throw new Exception("-timeout must be a whole number of seconds: " + timeoutText);

        // must run before ZipFolder.createInstanceOf
        ZipFolder.validateTempDir(workDirectory);
    }

    public String getInputFile()
    {
        return inputFile;
    }

    public String getCustomInputFile()
    {
        return customInputFile;
    }

    public boolean getCustomInputSupplied()
    {
        return customInputFile != null;
    }

    //----------------------------------------------------------
    // The zip file name, as P.NAME with -pmrno P, in D with
    // -outputdir D.
    //----------------------------------------------------------
    public String getZipFile()
    {
        // For example -zipfile z.zip -pmrno 12345 -outputdir out gives "12345.z.zip", then
        // "out/12345.z.zip" with the platform's separator.
        String name = zipFile;
        if(pmrNo.length() > 0)
            name = pmrNo + "." + name;
        if(outputDir.length() > 0)
            name = new File(outputDir, name).getPath();
        return name;
    }

    public String getWorkDirectory()
    {
        return workDirectory;
    }

    public boolean getDemoMode()
    {
        return demoMode;
    }

    public String getSuppliedQMList()
    {
        return qmList;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public String getSection()
    {
        return section;
    }

    // true when -section names "all"
    public boolean processAllSections()
    {
        // Only an exact "all" counts, so "ALL" does not select every section.
        return new CommaSeparatedList(section).listContains("all");
    }

    // true when blocks without a section attribute are to run
    public boolean processDefaultSections()
    {
        // With no -section only the default blocks run, and "all" selects them as well as every
        // named section.
        return section.length() == 0 || new CommaSeparatedList(section).listContains("default,all");
    }
} // end of class
