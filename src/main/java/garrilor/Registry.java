package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class finds the MQ installation: its install and data paths and its
 *   queue managers. On Windows they are read from an export of the MQ
 *   registry key (see WinRegistry), elsewhere from the mqs.ini file in the
 *   data path.
 */
public class Registry
{
    /** What a platform attribute in the XML is matched against. */
    public static final String OS_NAME =
        System.getProperty("os.name").startsWith("Windows") ? "Windows" : System.getProperty("os.name");

    /** The name of the error directory under a data path. */
    public static final String ERROR_DIR = "errors";

    private boolean demoMode;
    private String installPath;
    private String dataPath;
    /**
     * Holds only the queue managers selected by qmList, in the order they were read.
     */
    private ArrayList<QM> qm_list = new ArrayList<QM>();
    private Logger logger;

    /** Find the installation and its queue managers.
     *
     *  @param zf the work directory (Windows exports the registry into it)
     *  @param demoMode true = commands are listed, not run
     *  @param qmList comma separated queue managers to keep ("" keeps all)
     *  @param timeout seconds the registry export may take (0 = no limit)
     */
    public Registry(ZipFolder zf, boolean demoMode, String qmList, int timeout)
        throws Exception
    {
        this.demoMode = demoMode;
        // Uses the shared logger, so the run's Logger must exist before a Registry is built.
        logger = Logger.getInstanceOf();

        ArrayList<QM> all;
        if(isWindows()){
            // the export is needed to plan the run, so it is made even in demo mode
            String file = zf.toString() + File.separator + "registry.reg";
            CommandProcessor cp = new CommandProcessor(zf, false, OS_NAME, logger);
            // substring(1) drops the first character of key0, which in an export opens the section
            // header.
            cp.run("regedit /e \"" + file + "\" \"" + WinRegistry.key0.substring(1) + "\"", timeout);
            WinRegistry wr = new WinRegistry(file, logger);
            installPath = wr.getFile_path();
            dataPath = wr.getWork_path();
            all = wr.getQueueManagers();
        }else{
            // An unset or empty variable falls back to the default path.
            installPath = getEnv("MQ_INSTALLATION_PATH", "/opt/mqm");
            dataPath = getEnv("MQ_DATA_PATH", "/var/mqm");
            all = readQueueManagers();
        }
        // Both paths end in a separator so callers can append file names directly. Example:
        // /var/mqm becomes /var/mqm/.
        installPath = withSeparator(installPath);
        dataPath = withSeparator(dataPath);
        logger.log("Registry", "MQ install path " + installPath + ", data path " + dataPath);

        CommaSeparatedList wanted = new CommaSeparatedList(qmList);
        for(int i = 0; i < all.size(); i++){
            QM qm = all.get(i);
            // An empty qmList keeps all. Otherwise the name must match one entry exactly, so
            // -qmlist QM1 drops QM.2. A list of only commas keeps none.
            if(qmList.length() == 0 || wanted.listContains(qm.getName())){
                logger.log("Registry", "queue manager " + qm.getName() + " in " + qm.getDataPath());
                qm_list.add(qm);
            }
        }
    }

    public boolean isDemoMode()
    {
        return demoMode;
    }

    public boolean isWindows()
    {
        return "Windows".equals(OS_NAME);
    }

    public ArrayList<QM> getQM_list()
    {
        return qm_list;
    }

    // the MQ install path, ending with a separator
    public String getInstallPath()
    {
        return installPath;
    }

    // the MQ data path, ending with a separator
    public String getDataPath()
    {
        return dataPath;
    }

    public String getErrorDirectory()
    {
        // Example: data path /var/mqm/ gives /var/mqm/errors/.
        return dataPath + ERROR_DIR + File.separator;
    }

    private static String getEnv(String name, String otherwise)
    {
        String value = System.getenv(name);
        if(value == null || value.length() == 0)
            value = otherwise;
        return value;
    }

    // the path with a separator at its end
    static String withSeparator(String path)
    {
        if(!path.endsWith(File.separator))
            path = path + File.separator;
        return path;
    }

    //-------------------------------------------------------
    // Read the QueueManager stanzas of mqs.ini, and the LogPath
    // of each queue manager's qm.ini.
    //-------------------------------------------------------
    private ArrayList<QM> readQueueManagers()
        throws IOException
    {
        ArrayList<QM> list = new ArrayList<QM>();
        File mqsIni = new File(dataPath, "mqs.ini");
        // A missing mqs.ini is not an error. It just means no queue managers.
        if(!mqsIni.isFile()){
            logger.log("Registry", "no queue managers: " + mqsIni + " not found");
            return list;
        }
        ArrayList<HashMap<String, String>> stanzas = readStanzas(mqsIni, "QueueManager");
        for(int i = 0; i < stanzas.size(); i++){
            HashMap<String, String> stanza = stanzas.get(i);
            String prefix = stanza.get("Prefix");
            // Without a Prefix, the queue manager lives under the data path.
            if(prefix == null)
                prefix = dataPath;
            String directory = stanza.get("Directory");
            // Example: prefix /var/mqm and Directory QM!2 give /var/mqm/qmgrs/QM!2. QM appends the
            // final separator.
            String path = withSeparator(prefix) + "qmgrs" + File.separator + directory;

            // Stays "" when qm.ini is missing or its first Log stanza has no LogPath. Only the
            // first Log stanza is read.
            String logPath = "";
            File qmIni = new File(path, "qm.ini");
            if(qmIni.isFile()){
                ArrayList<HashMap<String, String>> log = readStanzas(qmIni, "Log");
                if(log.size() > 0 && log.get(0).get("LogPath") != null)
                    logPath = log.get(0).get("LogPath");
            }
            list.add(new QM(stanza.get("Name"), path, directory, logPath));
        }
        return list;
    }

    //-------------------------------------------------------
    // Return the key=value pairs of each stanza of an ini file
    // with the given name ("Name:" on a line of its own).
    //-------------------------------------------------------
    private static ArrayList<HashMap<String, String>> readStanzas(File ini, String name)
        throws IOException
    {
        ArrayList<HashMap<String, String>> stanzas = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> stanza = null;
        BufferedReader in = new BufferedReader(new FileReader(ini));
        String line;
        while((line = in.readLine()) != null){
            // Lines are trimmed first, so indented keys and stanza names still match.
            line = line.trim();
            int pos = line.indexOf('=');
            if(line.startsWith("#") || line.startsWith(";")){
                // comment
            }else if(pos < 0 && line.endsWith(":")){
                // A stanza of another name clears stanza, so its keys are dropped.
                stanza = null;
                if(line.equals(name + ":")){
                    stanza = new HashMap<String, String>();
                    stanzas.add(stanza);
                }
            }else if(pos > 0 && stanza != null){
                stanza.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
            }
        }
        in.close();
        return stanzas;
    }
} // end of class
