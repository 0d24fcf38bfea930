package garrilor;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This holds the main method for garrilor. It gathers in the arguments,
 * ensures their validity and then passes the XML file details to myHandler.
 * 
 * @see myHandler
 */
public class Zipper {

  public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright Acme Software Ltd 2005, 2008";

  public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/Zipper.java, clienttools, k701, k701-104-110104  1.15.1.12 10/08/09 13:47:39";

  public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of Acme Software " //
      + "63H9336 (c) Copyright Acme Software Ltd. 2005, 2008. All Rights Reserved. US Government Users "
      + "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
      + "Contract with Acme Software Ltd.";

  public static String XML_FILE_NAME; // the XML file holding the
                                      // MQCMDs to run

  public static String SECONDARY_XML_FILE_NAME;

  public static String ZIP_FILE_NAME; // the name of the zip file

  public static String WORK_DIRECTORY_NAME; // where all the work will be done

  // Holds the version
  public static String ZIPPER_VERSION = "v1.15.1.12";

  // flag to indicate that multiple input xmls provided
  public static boolean MULTIPLE_INPUTS;

  private static void showHelp() {
    System.out.println("garrilor usage:");
    System.out.println("-inputfile file    : fully qualified name of the XML input file");
    System.out.println("-custominput file  : fully qualified name of an additonal XML input file");
    System.out.println("-zipfile file      : name of the zip output file");
    System.out.println("-outputdir dir     : provide the destination path of the zip file");
    System.out.println("-workdirectory dir : fully qualified name of an empty work directory");
    System.out.println("-section name,name : execute named sections from comma separated list in XML");
    System.out.println("-qmlist qm,qm      : run commands only for those QMs supplied");
    System.out.println("-pmrno pmrNumber   : provide a pmr number for the file name");
    System.out.println("-timeout secs      : timeout period for commands in seconds (0 indefinite)");
    System.out.println("-help              : provide simple help");
    System.out.println("-demo              : list work that would be executed");
    System.out.println("-sub               : Shows what keywords will be substitued in the xml");
    System.out.println("-v                 : verbose output into console log");
  }
  
  private static void showSubstitution() {
    System.out.println("The following values will be substituted in the XML file(s):");
    System.out.println("ZIP::     - Location of Zip File");
    System.out.println("WorkDir:: - Temp Dir where all files are zipped from");
    System.out.println("MQ::      - MQ install path");
    System.out.println("MQD::     - MQ Data install path");
    System.out.println("QM::      - Queue Manager name");
    System.out.println("SQM::     - Safe Queue Manager name for files");
    System.out.println("QML::     - Queue Manager logs location");
    System.out.println("QMD::     - Queue Manager data location");
  }

  /**
   * This is the main function that is called when java is given garrilor as the
   * main to run. <br>
   * The flow is as follows: 1. Gather commandline arguments.<br>
   * 2. Check validity of these parameters.<br>
   * 3. Create a zip folder to put the zipfiles.<br>
   * 4. Pass control over to the XML parser.<br>
   * 5. Hand control back to myHandler as the Parser works through the XML<br>
   * 6. handle the end of run from the handler.
   */
  public static void main(final String[] args) throws Exception {
    Runtime rt = Runtime.getRuntime();
    
    Logger logger = new Logger();
    
    System.out.println("garrilor " + ZIPPER_VERSION + " starts...");
    logger.log("garrilor", "garrilor " + ZIPPER_VERSION + " starts...");

    /* 
     * Gather the arguments, check for completeness
     */
    CommandLineArguments commandLineArguments = new CommandLineArguments(logger);
    try {
      String value = "";
      for (int i = 0; i < args.length; i++) {
        String key = args[i];
        // The key is consumed here, so i now points at its candidate value; every key therefore
        // takes either zero or one following argument.
        i++;

        if (i < args.length) {
          // the argument after a key is taken as its value
          value = args[i];

          // A value beginning with '-' is treated as the next key, so a flag with no value (such
          // as -demo) can sit between other keys. A value that itself starts with '-' can never be
          // passed this way.
          if ('-' == value.charAt(0)) {
            // The next argument is itself a key.
            // We therefore set the argument value to blank and move our loop
            // counter back one string
            i--;
            // Resetting to empty stops a flag from inheriting the value of the previous key.
            value = "";
          }
        } else {
          value = ""; // value is optional
        }

        // Check that the key looks OK
        if ('-' != key.charAt(0)) {
          // An argument that is not a key, such as a second value after a key, stops parsing here.
          throw new Exception("key does not start with a '-': " + key);
        }

        key = key.substring(1);

        /*
         * If the caller asked for help, give it to them immediately and ignore
         * all the other command line parameters.
         */
        if (("help".equals(key)) || ("?".equals(key))) {
          showHelp();
          return;
        }
        
        if ("sub".equals(key)) {
          showSubstitution();
          return;
        }

        commandLineArguments.add(key, value);
      }

      // Check the arguments here and throw exception if something is wrong.
      commandLineArguments.check();
    } catch (Throwable e) {
      System.out.println("Error: " + e.getMessage());
      showHelp();

      // Exit code 21 covers both bad arguments and failure to create the zip file.
      rt.exit(21);
    }
   
    
    /**
     * Set the filenames from arguments
     */
    MULTIPLE_INPUTS = commandLineArguments.getCustomInputSupplied();
    XML_FILE_NAME = commandLineArguments.getInputFile();
    if (MULTIPLE_INPUTS) {
      SECONDARY_XML_FILE_NAME = commandLineArguments.getCustomInputFile();
    }
    ZIP_FILE_NAME = commandLineArguments.getZipFile();
    WORK_DIRECTORY_NAME = commandLineArguments.getWorkDirectory();

    /*
     * Initialize the root folder where we store stuff locally.
     */
    ZipFile zfile = null;
    // The work directory must exist before setFile, because the console log is written inside it
    // and later added to the zip.
    ZipFolder zf = ZipFolder.createInstanceOf(WORK_DIRECTORY_NAME);
    if (zf == null) {
      System.out.println("Error: creating work directory (" + WORK_DIRECTORY_NAME + ") failed!");
      // Exit code 22 means the work directory could not be created.
      rt.exit(22);
    }
    
    /* 
     * Write the console log into the work directory
     * */
    logger.setFile(WORK_DIRECTORY_NAME);

    // open up the zip file to be written to
    try {
      zfile = new ZipFile(new File(ZIP_FILE_NAME));
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Error: creating zip file (" + ZIP_FILE_NAME + ") " + e.getMessage());
      rt.exit(21);
    }

    /*
     * Set up the registry that is shared with the XML handler.
     */
    Registry registry = null;
    try {
      // A failure here is only printed and processing continues, so the handler may receive a null
      // registry.
      registry = new Registry( //
          zf, //
          commandLineArguments.getDemoMode(), //
          commandLineArguments.getSuppliedQMList(),
          commandLineArguments.getTimeout());
    } catch (Throwable e) {
      System.out.println("garrilor: common services error " + e.getMessage());
      e.printStackTrace();
    }

    /*
     * Ask Java to find a SAX compatible parser to process this
     * XML file.
     */
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      // do not resolve external entities from the XML input
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      /*
       * Setting the DefaultHandler to process the XML, but allowing it access
       * to our registry for substitutions.
       */
      logger.log("using xml_file = " + XML_FILE_NAME);
      
      // One handler is shared by both parses, so state collected from the primary file carries
      // into the secondary file.
      myHandler handler = new myHandler(zf, registry, zfile, commandLineArguments, logger);
      saxParser.parse(new File(XML_FILE_NAME), handler);
      
      if(MULTIPLE_INPUTS){
        logger.log("using secondary_xml_file = " + SECONDARY_XML_FILE_NAME);
        // The secondary file is parsed after the primary, so its sections run second.
        saxParser.parse(new File(SECONDARY_XML_FILE_NAME), handler);
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("garrilor: error: XML parser has failed: " + e.getMessage());
      // Exit code 24 means the parser or handler failed; the work directory and a partly written
      // zip are left behind.
      rt.exit(24);
    }

    /*
     * Now that we have a collection of files to attach to the zip file we go
     * around all the directories and files and put them in the zip file.
     */
    boolean ok = zfile.addFiles(zf.getHandle(), true, false, false);

    /*
     * Also insert the XML file that we used && main console.log
     */
    try {
      // A failure adding either XML file is logged but does not fail the run; if the primary add
      // throws, the secondary is not added.
      zfile.addFile(XML_FILE_NAME, true, false);
      if (MULTIPLE_INPUTS) zfile.addFile(SECONDARY_XML_FILE_NAME, true, false);
    } catch (Exception err) {
      logger.log("Failed to add xml file(s) to zip file due to: " + err.toString());
    }

    // The console log is added before logger.close(), so anything logged after this point is not
    // in the zip.
    zfile.addFile(WORK_DIRECTORY_NAME + File.separator + "console.log", true, false);

    /*close down the log*/ 
    logger.close();
    
    /*
     * Check the wrap up and determine if we are happy.
     */
    if (ok) {
      System.out.println("garrilor has successfully finished");
      System.out.println("The zip file can be found at " + ZIP_FILE_NAME);
      zfile.close();
      // The work directory is removed only on success; on failure it is kept for inspection and
      // the process exits with code 25.
      ZipFolder.destroy(zfile.getFilename());
    } else {
      System.out.println("garrilor has finished but failed to write compressed file");
      System.out.println("These files will be left in " + WORK_DIRECTORY_NAME);
      rt.exit(25);
    }
  }
}
