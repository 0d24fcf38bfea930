package garrilor;

import java.util.concurrent.TimeUnit;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class runs the command lines built from the XML through the
 *   platform's shell in the work directory, or only lists them in demo mode.
 */
public class CommandProcessor
{
    private ZipFolder zf;
    private boolean demoMode;
    private String osName;
    private Logger logger;

    public CommandProcessor(ZipFolder zf, boolean demoMode, String osName, Logger logger)
    {
        this.zf = zf;
        this.demoMode = demoMode;
        this.osName = osName;
        this.logger = logger;
    }

    //----------------------------------------------------------
    // Run one command line and wait for it, at most timeout
    // seconds (0 = no limit). Failures are logged and the run
    // goes on.
    //----------------------------------------------------------
    public void run(String cmd, int timeout)
    {
        if(demoMode){
            System.out.println("demo: " + cmd);
            logger.log("CommandProcessor", "demo: " + cmd);
            return;
        }
        logger.log("CommandProcessor", "running: " + cmd);

        ProcessBuilder pb;
        // Running through a shell lets cmd hold redirections and quoting. Registry.OS_NAME passes
        // "Windows" for every Windows version.
        if(osName.startsWith("Windows"))
            pb = new ProcessBuilder("cmd", "/c", cmd);
        else
            pb = new ProcessBuilder("sh", "-c", cmd);
        // Relative output names in cmd land in the work directory.
        pb.directory(zf.getHandle());
        // Output goes straight to this process's console and is not kept here.
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);

        try{
            Process p = pb.start();
            // the command gets no input
            p.getOutputStream().close();
            // A timeout of 0 skips the limit, and the waitFor below may then wait forever.
            if(timeout > 0 && !p.waitFor(timeout, TimeUnit.SECONDS)){
                // stop what the shell started, then the shell
                p.descendants().forEach(ProcessHandle::destroyForcibly);
                p.destroyForcibly();
                String msg = "command stopped after " + timeout + " seconds: " + cmd;
                System.out.println(msg);
                logger.log("CommandProcessor", msg);
                return;
            }
            // The exit code is only logged. A non-zero code does not stop the run.
            logger.log("CommandProcessor", "exit code " + p.waitFor() + ": " + cmd);
        }catch(Exception e){
            // Start failures also end up here. run() always returns normally.
            logger.log("CommandProcessor", "Error: command failed (" + cmd + ") " + e.getMessage());
        }
    }
} // end of class
