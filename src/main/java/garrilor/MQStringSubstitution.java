package garrilor;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class substitutes the keywords of the XML (see Zipper -sub) with
 *   the values of this installation and queue manager.
 */
public class MQStringSubstitution
{
    private Registry reg;

    public MQStringSubstitution(Registry reg)
    {
        this.reg = reg;
    }

    //----------------------------------------------------------
    // Substitute MQ:: and MQD::, and with a queue manager also
    // SQM:: QM:: QML:: QMD::; other keywords are left as they are.
    //----------------------------------------------------------
    public String processLine(String line, QM qm)
    {
        // Without a queue manager, SQM:: QM:: QMD:: QML:: stay as written.
        if(qm != null){
            // SQM:: first, since it holds QM::
            line = line.replace("SQM::", qm.getMangledName());
            line = line.replace("QMD::", qm.getDataPath());
            line = line.replace("QML::", qm.getLogPath());
            line = line.replace("QM::", qm.getName());
        }
        // Values substituted above are scanned again by these replaces. Paths end in a separator,
        // so "MQD::mqs.ini" gives a full file name.
        line = line.replace("MQD::", reg.getDataPath());
        line = line.replace("MQ::", reg.getInstallPath());
        return line;
    }

    //----------------------------------------------------------
    // Substitute ZIP:: and WorkDir:: in a command's args.
    //----------------------------------------------------------
    public String processArgLine(String line, String zip, String workDir)
    {
        // Only these two keywords are replaced here. QM:: and the others are left as they are.
        line = line.replace("ZIP::", zip);
        line = line.replace("WorkDir::", workDir);
        return line;
    }
} // end of class
