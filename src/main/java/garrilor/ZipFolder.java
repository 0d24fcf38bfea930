package garrilor;

import java.io.File;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class builds and maintains the temporary directory which
 *   is used to store all zipped files. This has been created as
 *   a singleton class to force program reuse.
 */

public class ZipFolder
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
      "@(#) com.ibm.mq.tools.ras/src/garrilor/ZipFolder.java, " +
      "clienttools, k701, k701-104-110104  1.6.1.2 10/06/29 16:47:41";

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

    // this is the path to the temporary working directory
    static private String temp_dir;
    /**
     * The state is static, so every instance shares the last directory created.
     */
    static private boolean created = false;

    // handle on the temporary working directory
    static private File f_td;
    static private Logger logger = null;

    //----------------------------------------------------------
    // Singleton pattern - setup the default constructor so that
    // it is private.
    //----------------------------------------------------------
    private ZipFolder(String dir_name)
    {
        // create the directory - return true if everything went
        // to plan.
        created = createTempDir(dir_name);
        // temp_dir is set only on success. A failed call leaves the earlier value in place.
        if(created)
            temp_dir=dir_name;
    }

    //----------------------------------------------------------
    // if the directory was created return true
    //----------------------------------------------------------
    private static boolean isOk()
    {
        return created;
    }

    //----------------------------------------------------------
    // static method to create the singleton object.
    // Returns null if the it couldn't be created or the object
    // if it was created successfully.
    //----------------------------------------------------------
    public static ZipFolder createInstanceOf(String dir_name)
    {
        // make sure the logger is available to the static methods
        if(logger == null)
            logger = Logger.getInstanceOf();

        // createTempDir reads f_td, so validateTempDir must run first, or this throws a
        // NullPointerException. dir_name is used only for temp_dir and for logging.
        ZipFolder zf = new ZipFolder(dir_name);
        if(isOk())
            return zf;
        else
            return null;
    }

    //----------------------------------------------------------
    // Return the working directory path, or an empty string
    // if it was not created.
    //----------------------------------------------------------
    public String toString(){
        String str = "";
        if(isOk())
            str = temp_dir;
        return str;
    }

    //----------------------------------------------------------
    // Return a handle to the folder that this class is working with
    // Note: be careful how you use this method, as it releases the
    // handle to the directory, NOT necesessarily the directory itself!
    //----------------------------------------------------------
    public File getHandle(){
        File fh = null;
        if(isOk())
            fh = f_td;
        return fh;
    }

    //----------------------------------------------------------
    // Empty the current directory
    //----------------------------------------------------------
    public static void destroy(String zip_file){

        // now erase the contents of the working directory
        File [] filelist = f_td.listFiles();

        // return value
        boolean ok;

        // nothing to do if the directory could not be listed
        if(null == filelist)
            return;
        for (int i = 0;i <filelist.length; i++)
        {
            String fn = f_td.getPath() +File.separator +filelist[i].getName();

            // don't delete the zipped file!
            if(fn.equals(zip_file))
                continue;

            // create a file handle and delete the file.
            File fd = new File(fn);
            if(fd.exists()){
                ok = fd.delete();
                if(!ok){
                    System.out.println("failed to delete "+fn);
                    // A file that cannot be deleted now is retried when the JVM exits.
                    fd.deleteOnExit();
                }
            }
        }
    }
    //----------------------------------------------------------
    // Check that this is/create a valid working directory
    //----------------------------------------------------------
    public static void validateTempDir(String dir)
        throws Exception
    {
        // create a logger object
        logger = Logger.getInstanceOf();

        // create a handle for the directory
        f_td = new File(dir);

        // does the directory exist?
        if(f_td.exists())
        {
            // is the temp_dir a directory
            if(!f_td.isDirectory())
                throw new Exception(
                                    "Work Directory (" + dir +") is not a valid directory!");

            // now check that the directory is empty
            File [] fl = f_td.listFiles();
            // Only an empty existing directory is accepted, because destroy later deletes
            // everything in it. If the listing returns null, this check throws a
            // NullPointerException.
            if(fl.length>0)
                throw new Exception(
                                    "Work Directory (" + dir +
                                    ") must be empty to prevent\naccidental file deletion!");
            logger.log("ZipFolder","work directory ("+dir+") exists but is empty. Dir is valid.");
        }else{
            logger.log("ZipFolder","work directory ("+dir+") is valid...");
        }
    }

    //-------------------------------------------------------
    // Create the temporary working directory
    //
    // An already existing directory counts as created.
    //-------------------------------------------------------
    private static boolean createTempDir(String dir)
    {
        if(!f_td.exists()){
            logger.log("ZipFolder","creating work directory ("+dir+")");
            // mkdirs also creates missing parent directories. It returns false on failure, which
            // makes createInstanceOf return null.
            created = f_td.mkdirs();
        }else
            created = true;
        return created;
    } // end of method
} // end of class
