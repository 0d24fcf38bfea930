package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class reads an exported Windows Registry file and extracts information
 *    based on the registry keys.
 *
 */
public class WinRegistry
{
    //----------------------------------------------------------
    //              Start of Constant Definitions
    //----------------------------------------------------------
    public static final String SHORT_COPYRIGHT_STRING =
      "(c) Copyright IBM Corporation 2005, 2008";

    /** This is the SCCS ID for the class;
     *  it is used by the get version command.
     */
    public static final String SCCSID =
      "@(#) com.ibm.mq.tools.ras/src/garrilor/WinRegistry.java, " +
      "clienttools, k701, k701-104-110104  1.3.1.4 10/08/11 11:54:21";

    public static final String LONG_COPYRIGHT_STRING =
      "Licensed Materials - Property of IBM " +
      "63H9336 (c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

    //----------------------------------------------------------
    //              End of Constant Definitions
    //----------------------------------------------------------

    //----------------------------------------------------------
    // Start of Variable Definitions
    //----------------------------------------------------------

    //----------------------------------------------------------
    // Store the registry key prefixes as strings so that they
    // can be easily compared with the actual input line.
    // Note the ] is required to distinguish between
    // the OPEN and CLOSE registry branches.
    //----------------------------------------------------------
    static String key0 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\MQSeries\\CurrentVersion";
    /**
     * The closing bracket makes this match only the CurrentVersion header itself, not any of its
     * subkeys, so the compareTo in state 0 finds exactly one line.
     */
    private static String key1 = key0+"]";
    private static String key2 = key0+"\\Configuration\\QueueManager";
    /**
     * With the bracket this matches only the QueueManager branch header; key2 without it also
     * matches every queue manager subkey under it.
     */
    private static String key3 = key2+"]";
    /**
     * The trailing backslash limits a match to lines that name a child of the QueueManager branch.
     */
    private static String key4 = key2+"\\";

    /**
     * These hold the header of the current queue manager key without its bracket, and that key
     * plus a Log child. Both stay empty until the first queue manager header is seen, which makes
     * validLine accept any line.
     */
    private String key5 = "";
    private String key6 = "";

    private ArrayList<QM> qm_list;

    private String work_path = "";
    private String file_path = "";

    private Logger logger;

    //----------------------------------------------------------
    // Accessors for global paths:
    //----------------------------------------------------------
    public String getWork_path()
    {
        return work_path;
    }
    private void setWork_path(String work_path)
    {
        this.work_path = work_path;
        logger.log("WinRegistry", "found work path" + work_path , 'V');
    }
    //----------------------------------------------------------
    // Accessors for global paths:
    //----------------------------------------------------------
    public String getFile_path()
    {
        return file_path;
    }

    private void setFile_path(String file_path)
    {
        this.file_path = file_path;
        logger.log("WinRegistry", "found file path" + file_path , 'V');
    }
    //----------------------------------------------------------
    // End of Variable Definitions
    //----------------------------------------------------------

    //------------------------------------------------------------------------------
    //                              Constructor
    //------------------------------------------------------------------------------
    /** Constructor - initialise all variables and classes used by the program
     *
     *  @param filename The name of the exported Windows Registry file
     *  @param logger The Logger object to use.
     *  @exception  Exception  Thrown when a serious error occurs.
     */
    public WinRegistry(String filename, Logger logger)
        throws Exception
    {
        // current parser state (0 to 6)
        int state = 0;

        String str;
        boolean ok = true,found_qm = false, logFound = false;

        // temp variables
        String qm_name = "", qm_prefix = "", qm_directory = "", qm_log = "";


        this.logger = logger;

        // create an ArrayList to hold the QM's
        qm_list = new ArrayList<QM>();

        //--------------------------------------------------------
        // Create a BufferedReader which can read in a unicode
        // (UTF-16) file.
        // Windows system files are stored in unicode format, which
        // means that each character typically requires 2 bytes of
        // storage - this does not present a problem when the readLine
        // method is called, as it still parses the input file to
        // find the eol or eof character and then allocates the correct
        // amount of memory to hold each of the lines.
        //--------------------------------------------------------
        BufferedReader in = new BufferedReader(
            new InputStreamReader(new FileInputStream(filename),"UTF-16"));
        logger.log("WinRegistry","opened file "+filename);

        // parse the file looking for matching lines
        while(ok){

            // check for eof; the mark lets state 3 read a header line again
            in.mark(8192);
            str = in.readLine();
            // At end of file the state is forced to 6, and str stays null. This is safe only
            // because case 6 never reads str.
            if(null == str)
            {
                state = 6;
            } else
            {
                // get rid of extraneous whitespace
                str = str.trim();
            } // end of else

            // action based on state
            switch(state){
            // State 0 compares the whole trimmed line, so trailing text on the header line stops
            // the match.
            case 0:

                // wait for the key1 line - the WorkPath and
                // FilePath values follow it
                if(0 == str.compareTo(key1))
                {
                    logger.log("WinRegistry","found ..\\Configuration]", 'V');
                    state++;
                }

                break;
            // In state 1 any quoted name=value line counts, but only WorkPath and FilePath are
            // stored. Matching ignores case, and a later duplicate overwrites an earlier one.
            case 1:

                // if the value entry matches a regular expression then extract the
                // pathname values from the input line
                //  regexp:             \s*"(.+)"="(.+)"\s*
                //  group 1 is the value name, group 2 is the value data

                Pattern p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                Matcher m = p.matcher(str);
                if (m.matches())
                {
                    logger.log("WinRegistry","found "+str);

                    // now check the type of path
                    if(0 == m.group(1).compareToIgnoreCase("WorkPath"))
                    {
                        setWork_path(m.group(2));
                    } else if(0 == m.group(1).compareToIgnoreCase("FilePath"))
                    {
                        setFile_path(m.group(2));
                    }
                } else
                {
                    // Leaving state 1 uses startsWith on key3, so any text after the closing
                    // bracket still moves the parser on.
                    if(str.startsWith(key3)){
                        state++;
                        logger.log("WinRegistry:"," moving to state "+state+" input="+str);
                    } // end of if
                } // end of else
                break;
            case 2:

                // A header under QueueManager starts a new queue manager. validLine skips subkeys
                // of the previous one other than its Log key.
                if(str.startsWith(key4) && validLine(str)){

                    // locate the last \ character
                    int pos = str.lastIndexOf('\\');
                    // The result of this substring is discarded, so the line is left as it is.
                    str.substring(pos+1);
                    found_qm = true;
                    pos = str.lastIndexOf(']');
                    // The bracket is cut off so that key5 can serve as a prefix for the Log subkey
                    // header. For example "[...\QueueManager\QM1]" gives "[...\QueueManager\QM1".
                    key5 = str.substring(0, pos);
                    // Registry keys are separated by a backslash on every platform.
                    key6 = key5 + "\\Log";
                    state++;
                    logger.log("WinRegistry:"," moving to state "+state+" input="+str);
                    logger.log("WinRegistry","key5 = "+key5);
                    logger.log("WinRegistry","key6 = "+key6);

                }
                break;
            // Name, Prefix and Directory are collected from the queue manager key. Later
            // duplicates overwrite earlier ones, and names are compared ignoring case.
            case 3:

                p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                m = p.matcher(str);
                if (m.matches())
                {
                    logger.log("WinRegistry","found "+str);

                    // now check the type of path
                    if(0 == m.group(1).compareToIgnoreCase("Name"))
                    {
                        qm_name = m.group(2);
                        logger.log("WinRegistry","found qm="+qm_name);
                    } else if(0 == m.group(1).compareToIgnoreCase("Prefix"))
                    {
                        qm_prefix = m.group(2);
                    } else if(0 == m.group(1).compareToIgnoreCase("Directory"))
                    {
                        qm_directory = m.group(2);
                    }
                } else
                {
                    // The Log subkey header moves the parser to state 4 so that LogPath can be
                    // read.
                    if(str.startsWith(key6)){
                        state++;
                    }else if(str.startsWith(key2) && logFound){
                        if(found_qm){
                            addQm(qm_name, qm_prefix, qm_directory, qm_log);
                            found_qm = false;
                            logFound = false;
                        }

                        // reset the values
                        qm_name = "";
                        qm_prefix = "";
                        qm_directory = "";
                        qm_log = "";

                        // The header line that caused it may be the next queue manager, so it is
                        // read again in state 2, where validLine skips the subkeys of this one.
                        in.reset();
                        state = 2;
                        logger.log("WinRegistry:"," moving to state "+state+" input="+str);
                    } // end of if
                } // end of else
                break;
            // Once LogPath has been found, the next line steps back to state 3, where the line
            // that follows is checked for the next queue manager header. The line that caused the
            // step back is not examined again.
            case 4:

                // extract the LogPath value entry
                if(!logFound){

                    p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                    m = p.matcher(str);
                    if (m.matches())
                    {
                        logger.log("WinRegistry","found "+str);

                        // now check the type of path
                        if(0 == m.group(1).compareToIgnoreCase("LogPath"))
                        {
                            qm_log = m.group(2);
                            logFound = true;
                        } // end of if
                    } // end of if
                    break;
                } // end of if

                state--;
                break;
            case 5:

                // wait for next QM - state transitions to state 2
                if(str.startsWith(key2) && !str.startsWith(key3)){
                    state = 2;
                    logger.log("WinRegistry:"," moving to state "+state+" input="+str);
                }

                break;
            case 6:

                //end of file - add the last queue manager and set ok = false
                if(found_qm && logFound){
                    addQm(qm_name, qm_prefix, qm_directory, qm_log);
                }
                ok = false;
                break;
            } // end of switch

        } // end of while

        // The reader is closed only on a normal exit. An exception thrown while parsing leaves the
        // file open.
        in.close();
    } // end of constructor

    //-------------------------------------------------------
    // append a new queue manager to the list of queue managers
    //-------------------------------------------------------
    private void addQm(String qm_name, String qm_prefix,
                       String qm_directory, String qm_log){
        // full path name of qm
        String path = qm_prefix + File.separator+"qmgrs"+File.separator+qm_directory;
        logger.log("WinRegistry","adding qm: "+qm_name+", "+path);

        // create a new QM element
        QM qm = new QM(qm_name,path, qm_directory, qm_log);
        qm_list.add(qm);
    }

    //-------------------------------------------------------
    // return set of queue manager information objects
    //-------------------------------------------------------
    public ArrayList<QM> getQueueManagers(){
        return qm_list;
    }

    /**Check if line is line that is valid for this path */
    private boolean validLine(String line) {
        // Until the first queue manager has been seen, every line is accepted. After that, a line
        // that extends key5 plus a backslash is rejected, unless it is exactly the Log header.
        if (key5.equalsIgnoreCase("") || key6.equalsIgnoreCase(""))
        { return true; }
        else if ((line.startsWith(key5 + "\\")) && (!line.equalsIgnoreCase(key6 + "]")))
        { return false; }
        else { return true; }
    }
} // end of class
