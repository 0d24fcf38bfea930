package garrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  This class encapsulates all the logic required to build a zip file
 *
 *
 */
public class ZipFile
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
      "@(#) com.ibm.mq.tools.ras/src/garrilor/ZipFile.java, " +
      "clienttools, k701, k701-104-110104  1.8.1.4 10/07/28 15:53:44";

    public static final String LONG_COPYRIGHT_STRING =
      "Licensed Materials - Property of IBM " +
      "63H9336 (c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Both the read buffer and the BufferedInputStream use this size, 8192 bytes.
     */
    private static final int buffer_size = 8192;

    //----------------------------------------------------------
    //              End of Constant Definitions
    //----------------------------------------------------------

    //----------------------------------------------------------
    // Start of Variable Definitions
    //----------------------------------------------------------
    private FileOutputStream outf;
    private ZipOutputStream out;

    private File outFile;

    private Logger logger;

    //----------------------------------------------------------
    // End of Variable Definitions
    //----------------------------------------------------------

    // this variable is set in the constructor
    private String Filename;
    //------------------------------------------------------------------------------
    public String getFilename()
    {
        return Filename;
    }
    /** Creates a zip file with the specified File object
     *
     *  @param outFile A File object to use in the creation of the zipped file.
     *  @exception  Exception  Thrown when a serious error occurs.
     */
    public ZipFile(File outFile)
        throws Exception
    {
        this.outFile = outFile;
        logger = Logger.getInstanceOf();

        // If the output file cannot be opened, the constructor throws and no ZipFile is created.
        outf = new FileOutputStream(outFile);

        out = new ZipOutputStream(new BufferedOutputStream(outf));

        // store the name of the resultant file
        Filename = this.outFile.getPath();
        logger.log("", "created new zipfile called "+Filename, 'V');
    } // end of constructor
    //------------------------------------------------------------------------------
    /** Add the specified filename which is the full path to the input file
     *
     * <strong><em>N.B. Directories are not added to the archive </em></strong>
     *
     *
     *  @param fullname full path of the file to add.
     *  @param action true = write the file into the archive,
     *         false = only log it.
     *  @param keepStructure true = when adding files use the
     *         full path name (but with no leading / or :\\).
     *
     *  @exception  Exception Thrown when an error occurs.
     *
     */
    public boolean addFile(String fullname,
                           boolean action, boolean keepStructure)
        throws Exception
    {
        FileInputStream inf;
        BufferedInputStream in = null;

        boolean ok = true;

        byte[] buffer = new byte[buffer_size];

        try
            {
                // Only existing regular files are written. A missing path or a directory returns
                // false.
                File test = new File(fullname);
                String filename = test.getName();
                logger.log("addFile"," file: "+filename+" fullname: "+fullname);

                if((test.exists()) && (test.isFile()) ) {

                    // check not adding the zip file to itself
                    if(!fullname.equals(Filename)){

                        // only perform the fol. IO if the action
                        // parameter is true.
                        if(action){
                            inf = new FileInputStream(fullname);
                            in = new BufferedInputStream(inf, buffer_size);

                            // create a new zip entry
                            ZipEntry ze = null;
                            if(keepStructure){

                                // handle *nix and window paths
                                if(fullname.indexOf(File.separator) == 0)
                                    ze = new ZipEntry(fullname.substring(1));
                                else if(fullname.indexOf(':') == 1)
                                    ze = new ZipEntry(fullname.substring(3));
                                else
                                    ze = new ZipEntry(fullname);
                            }else{
                                logger.log("Adding '"+filename+"' without directory structure.");
                                // Without the directory structure, two files with the same name
                                // give duplicate entry names. ZipOutputStream rejects the second
                                // one, and that shows up here as a false return.
                                ze = new ZipEntry(filename);
                            }

                            // set the last modified date for the zip file
                            ze.setTime(test.lastModified());

                            // insert a new bucket into the zip file
                            out.putNextEntry(ze);

                            // write length bytes of buffer starting from offset 0
                            int rc = 0;
                            while ((rc = in.read(buffer, 0 , buffer_size)) != -1)
                                out.write(buffer, 0 , rc);

                            // close the current bucket
                            out.closeEntry();

                            // An exception before these lines closes the input streams in the catch.
                            in.close();
                            inf.close();
                        }// end of if(action)
                        logger.log("", "added file " + fullname);

                    } // end of if(!fullname.equals(Filename))
                } else{

                    // the file is missing or is not a regular file
                    ok = false;
                    logger.log("", "failed to find file " + fullname);
                }
            } // end of try
        catch (Exception e) {

            ok = false;
            // Failures are printed and reported as false instead of being rethrown, even though
            // the method declares Exception.
            System.out.println("Error: writing file (" + outFile.getName() +") "+
                               e.getMessage());
            if(in != null) in.close();
        } // end of catch
        return ok;
    } // end of method
//------------------------------------------------------------------------------
    /** Add the files of the specified folder to the zip file, each entry
     *  having the filename which is the full path to the input file
     *
     * <strong><em>N.B. Directories are not added to the archive </em></strong>
     *
     *
     *  @param infolder the folder whose files are added.
     *  @param action true = write the files into the archive,
     *         false = only log them.
     *  @param keepStructure true = when adding files use the
     *         full path name (but with no leading / or :\\).
     *  @param recursive true = also add the files of subdirectories.
     *
     */
    public boolean addFiles(File infolder,
                            boolean action, boolean keepStructure, boolean recursive)
        {

            FileInputStream inf = null;
            BufferedInputStream in = null;
            boolean ok = true;
            byte[] buffer = new byte[buffer_size];
            String fn = "";

            try
            {
                if((infolder.exists()) && (infolder.isDirectory()) )
                    {
                        // list all the files in the inputfolder
                        File[] filelist = infolder.listFiles();

                        // check if any files were found:
                        if(filelist.length < 1)
                            logger.log("no files found in directory "+infolder.getPath());

                        for (int i = 0;i <filelist.length; i++)
                            {
                                // Note that we ignore console.log files here!
                                if (!filelist[i].getName().equalsIgnoreCase("console.log"))
                                    {
                                        fn = infolder.getPath() +File.separator +filelist[i].getName();

                                        // check not adding the zip file to itself
                                        if(!fn.equals(Filename))
                                            {
                                                // create a handle onto the file to add.
                                                File test = new File(fn);

                                                // Check if the file exists and is actually
                                                // a file.
                                                if((test.exists()) && (test.isFile()) ) {

                                                    // only perform the fol. IO if the action
                                                    // parameter is true.
                                                    if(action){


                                                        inf = new FileInputStream(fn);


                                                        in = new BufferedInputStream(inf, buffer_size);

                                                        // create a new zip entry
                                                        ZipEntry ze = null;
                                                        if(keepStructure){
                                                            // handle *nix and window paths
                                                            if(fn.indexOf(File.separator) == 0)
                                                                ze = new ZipEntry(fn.substring(1));
                                                            else if(fn.indexOf(':') == 1)
                                                                ze = new ZipEntry(fn.substring(3));
                                                            else
                                                                ze = new ZipEntry(fn);
                                                        }else{
                                                            String filename = filelist[i].getName();
                                                            logger.log("Adding '"+filename+"' without directory structure.");
                                                            ze = new ZipEntry(filename);
                                                        }

                                                        // set the last modified date for the zip file
                                                        ze.setTime(test.lastModified());

                                                        // insert a new bucket into the zip file
                                                        out.putNextEntry(ze);

                                                        // write length bytes of buffer starting from offset 0
                                                        int rc = 0;
                                                        while ((rc = in.read(buffer, 0 , buffer_size)) != -1)
                                                            out.write(buffer, 0 , rc);

                                                        // close the current bucket
                                                        out.closeEntry();

                                                        in.close();
                                                        inf.close();

                                                    }// end of if(action)
                                                    logger.log("", "added file "+ fn);
                                                } else if(test.isFile()){
                                                    // ok is left as true - don't generate
                                                    // an error message - this needs to be handled by the user
                                                    logger.log("", "failed to find file " + fn);

                                                }
                                                else if(test.isDirectory() && recursive){

                                                    // found a subdirectory - add its files!
                                                    logger.log("ZipFile",fn+" is a directory, attempting to add files from within");
                                                    // The result of the recursive call is ignored, so an
                                                    // error in a subdirectory does not make this call
                                                    // return false.
                                                    addFiles(test, action, keepStructure, recursive);
                                                }
                                            } // end of if(!fn.equals(Filename))
                                    } // end of if console.log check
                            }// end of for
                    } else{
                        logger.log("", "failed to find directory " + infolder.getPath());
                    } // end of else
            } // end of try
            catch (Exception e) {
                ok = false;
                // fn holds the last path that was attempted, so the message names the file that
                // failed.
                String msg = "Error: adding file (" + fn + ") " +e.getMessage();
                logger.log(msg);
                System.out.println(msg);
                // close the input streams of the file that failed
                try { if(in != null) in.close(); } catch (IOException ce) { }
            } // end of catch
            return ok;
        } // end of method
//------------------------------------------------------------------------------
    /** Close the internal streams.
     *
     *  @exception  IOException  Thrown when an I/O error occurs when
     *                           closing the streams.
     */
    public void close()
        throws IOException {

        // finished writing the stream out
        out.flush();
        out.close();
        outf.close();

    } // end of method
} // end of class
