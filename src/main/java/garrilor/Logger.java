package garrilor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class writes the console log of a run. The last Logger created
 *   is the one that getInstanceOf returns to the other classes.
 */
public class Logger
{
    // the logger shared by all classes
    static private Logger instance = null;

    // lines logged before setFile, written out when the file opens
    private ArrayList<String> pending = new ArrayList<String>();

    /**
     * Null before setFile and after close(). Lines logged then go to pending.
     */
    private PrintWriter out = null;

    // lines of level 'V' are only written when this is true
    private boolean verbose = false;

    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the synchronized log().
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public Logger()
    {
        // Every new Logger replaces the shared one, and the tests rely on this to start fresh.
        instance = this;
    }

    //----------------------------------------------------------
    // Return the current logger, creating one if there is none.
    //----------------------------------------------------------
    public static Logger getInstanceOf()
    {
        if(instance == null)
            new Logger();
        return instance;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public void log(String msg)
    {
        log("", msg, ' ');
    }

    public void log(String source, String msg)
    {
        log(source, msg, ' ');
    }

    //----------------------------------------------------------
    // Write one line with the time and source; 'V' lines only
    // when verbose output was asked for.
    //----------------------------------------------------------
    public synchronized void log(String source, String msg, char level)
    {
        if(level == 'V' && !verbose)
            return;
        // Format is "time source: msg". An empty source leaves out "source: ".
        String line = format.format(new Date()) + " " + (source.length() > 0 ? source + ": " : "") + msg;
        if(out == null)
            pending.add(line);
        else
            out.println(line);
    }

    //----------------------------------------------------------
    // Open console.log in the given directory, starting with the
    // lines logged so far. Every line is flushed as it is written.
    //----------------------------------------------------------
    public synchronized void setFile(String dir)
        throws IOException
    {
        // FileWriter replaces any existing console.log. The true flag flushes on each println.
        out = new PrintWriter(new FileWriter(new File(dir, "console.log")), true);
        for(String line : pending)
            out.println(line);
        // Cleared so a later setFile does not write these lines twice.
        pending.clear();
    }

    public synchronized void close()
    {
        if(out != null)
            out.close();
        out = null;
    }
} // end of class
