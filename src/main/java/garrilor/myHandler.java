package garrilor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class myHandler extends DefaultHandler
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright Northwind Systems 2005, 2008" ; 
    public static final String SCCSID = "@(#) com.northwind.mq.tools.ras/src/garrilor/myHandler.java, clienttools, k701, k701-104-110104  1.10.1.10 10/07/28 15:53:43" ;
	public static final String LONG_COPYRIGHT_STRING =
		"Licensed Materials - Property of Northwind Systems " +
		"63H9336 " +
		"(c) Copyright Northwind Systems 2005, 2008. " +
		"All Rights Reserved." +
		" US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Northwind Systems." ;


    private static final String PLATFORM = "platform";
    private static final String SECTION = "section";
    private static final String FILES = "files";
    private static final String FILE = "file";
    private static final String COMMANDS = "commands";
    private static final String COMMAND = "command";
    private static final String BODY = "body";
    /**
     * Non-negative states are positions inside a well-formed document, and negative ones mark
     * ending, ended and error.
     */
    private static final int S_START = 0;
    private static final int S_READY = 1;
    private static final int S_COMMAND = 2;
    private static final int S_FILE = 3;
    private static final int S_ENDING = -3;
    private static final int S_ENDED = -2;
    private static final int S_ERROR = -1;
    private static final String ERROR_DIR = "errors";

    private boolean platformOk = false;
    /**
     * Overwritten at the start of each group with the command-line default, then narrowed by that
     * group's section attribute.
     */
    private boolean sectionOk = true;
    /**
     * Passed inverted as the first flag to every ZipFile addFile and addFiles call.
     */
    private boolean demoMode = false;
    private ZipFolder zip_folder;
    private ZipFile zip_file;
    private Registry reg;
    private CommandProcessor cp;
    private MQStringSubstitution mqSub;
    CommandLineArguments clp;
    private int State;
    private Logger logger;
    /**
     * Text of the most recent start tag rebuilt from its attributes, logged at verbose level by
     * startFile and startCommand.
     */
    private String tag;

/**
 * Demo mode for file copying comes from the command line, while the CommandProcessor receives the
 * registry's own demo flag.
 */
public myHandler(ZipFolder zf, Registry r, ZipFile zipf,
				 CommandLineArguments commandLineArguments, Logger p_logger)
{
	super();
	
	logger = p_logger;
	zip_folder = zf;
	zip_file = zipf;
	reg = r;
	clp = commandLineArguments;
	demoMode = clp.getDemoMode();
	mqSub = new MQStringSubstitution(reg);
	cp = new CommandProcessor(zf, r.isDemoMode(), Registry.OS_NAME,
	 						  logger);
	// Stays in the error state until startDocument, so endDocument can only succeed after a full
	// parse has reached the ending state.
	State = S_ERROR;
}

    public void processingInstruction(String target, String data) throws SAXException
    {
        // Processing instructions are only echoed to standard output and otherwise ignored.
        System.out.println("processingInstruction("+target+","+data+")");
    }

    public void startDocument() throws SAXException
    {
        State = S_START;
    }

    public void endDocument() throws SAXException
    {
        // Reaching the end without a closing </body> in the ready state aborts the parse.
        if (S_ENDING != State) throw new SAXException("ERROR: unexpected end of document tag");
        State = S_ENDED;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName,
                             Attributes atts)
                             throws SAXException
    {
        tag = "<"+qName+" ";
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			tag = tag + name + "=\"" + value + "\" ";
		}
		tag = tag + "/>";

        // Element names are matched case-insensitively, so <BODY> and <body> are treated alike.
        if (0 == qName.compareToIgnoreCase(BODY)) {
            if (S_START != State) throw new SAXException("ERROR: unexpected <BODY> tag");
            State = S_READY;
        } else if (0 == qName.compareToIgnoreCase(COMMANDS)) {
            if (S_READY != State) throw new SAXException("ERROR: unexpected <COMMANDS> tag state = "+State);
            State = S_COMMAND;
            startCommands(atts);
        } else if (0 == qName.compareToIgnoreCase(COMMAND)) {
            startCommand(atts);
        } else if (0 == qName.compareToIgnoreCase(FILES)) {
            if (S_READY != State) throw new SAXException("ERROR: unexpected <FILES> tag state = "+State);
            State = S_FILE;
            startFiles(atts);
        } else if (0 == qName.compareToIgnoreCase(FILE)) {
            startFile(atts);
		} else {
			// Unknown start tags are only logged, but endElement throws for the matching end tag,
			// so the parse still fails on them.
			logger.log("Error unknown XML tag: <" + qName + ">");
        }
    }

    /**
     * Sets the group flags for a <files> element. Example: section="a,b" with requested section
     * "b" gives sectionOk true. An empty requested section gives false unless all sections are
     * being processed.
     */
    private void startFiles(Attributes atts)
    {
        String attrs = " - ";

        sectionOk = clp.processDefaultSections();
        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i);
            String value = atts.getValue(i);
            String attribute = name+"("+value+"); ";
            attrs = attrs + attribute;
            if (0 == name.compareToIgnoreCase(PLATFORM)) {
                platformOk = 0 == value.compareToIgnoreCase(Registry.OS_NAME);
            } else if (0 == name.compareToIgnoreCase(SECTION)) {
            	if (!clp.processAllSections()) {
        	    	String section = clp.getSection();
            		CommaSeparatedList sectionName = new CommaSeparatedList(value);
            		if (section.length()>0) {
	            		sectionOk = sectionName.listContains(section);
	            	} else {
	            		sectionOk = false;
	            	}
        		} else {
        			sectionOk = true;
        		}
            } else {
                // Unlike <commands>, an unrecognised attribute here is printed and parsing
                // continues.
                System.out.println("Error: unrecognised attribute on <files> tag "+attrs);

            }
        }
        
    }
        
    /**
     * Runs over every QM in the registry. With "*" the whole data directory is added recursively,
     * otherwise the single file data path plus separator plus the given name is added.
     */
    private void copyQmFiles(String files)
    {
		Iterator it = reg.getQM_list().iterator();
		while (it.hasNext()) {
			QM qm = (QM)it.next();
			
			logger.log("qm = "+qm.getName()+" <"+qm.getMangledName()+"> "+"\""+qm.getDataPath()+"\"");
			if (0 == files.compareTo("*")) {
				File inFolder = new File(qm.getDataPath());
				logger.log("copyQmFiles: Using directory: " +
							inFolder);
				zip_file.addFiles(inFolder,
								  !demoMode, true, true);
			} else {
				File inFolder = new File(qm.getDataPath());
				String from = inFolder.getPath()+File.separator+files;

				try {
					zip_file.addFile(from, !demoMode, true);
				} catch (Exception e) {
					e.printStackTrace();
					logger.log("Error: file copying has failed: " + e.getMessage());
				}
			}
		}
    }

    /**
     * Same as copyQmFiles, but the directory is the QM data path with Registry.ERROR_DIR appended
     * directly, with no separator inserted.
     */
    private void copyQmErrorFiles(String files)
    {
		Iterator it = reg.getQM_list().iterator();
		while (it.hasNext()) {
			QM qm = (QM)it.next();
			
			if (0 == files.compareTo("*")) {
				File inFolder = new File(qm.getDataPath() +
										 Registry.ERROR_DIR);
				logger.log("CopyQmErrorFiles: Using directory: " +
							inFolder);
				zip_file.addFiles(inFolder,
								  !demoMode, true, true);
			} else {
				File inFolder = new File(qm.getDataPath() +
										 Registry.ERROR_DIR);
				String from = inFolder.getPath()+File.separator+files;
				try {
					zip_file.addFile(from, !demoMode, true);
				} catch (Exception e) {
					e.printStackTrace();
					logger.log("Error: file copying has failed: " + e.getMessage());
				}
			}
		}
    }

    private void copyErrorFiles(String files)
    {
		// make a "unique" name for the error directory...
		boolean found = true;
		String error_dir = ERROR_DIR;
		// Each pass rescans the whole QM list after a clash, so QMs named errors and errors.x give
		// errors.x.x. The loop ends because the candidate grows on every clash.
		while (found) {
			Iterator it = reg.getQM_list().iterator();
			found = false;
			while (it.hasNext() && !found) {
				QM q = (QM)it.next();
				if (0 == (q.getName()).compareTo(error_dir)) {
					found = true;
					error_dir = error_dir + ".x";
				}
			}
		}
		error_dir = error_dir + ".";

		// Files are taken from the registry's error directory, independent of error_dir.
		if (0 == files.compareTo("*")) {
			File inFolder = new File(reg.getErrorDirectory());
       		logger.log("adding error directory files: "+
					   reg.getErrorDirectory());
			zip_file.addFiles(inFolder,
							  !demoMode, true, true);
		} else {
			File inFolder = new File(reg.getErrorDirectory());
			String from = inFolder.getPath()+File.separator+files;

			try {
				zip_file.addFile(from, !demoMode, true);
			} catch (Exception e) {
				e.printStackTrace();
				logger.log("Error: file copying has failed: " + e.getMessage());
			}
		}
    }

    
	
    /**
     * Process a <file> tag.
     * <br>Attributes
     * <br>path the path from which to retrieve files
     * <br>detail the details of the files to retrieve
     * (* - all of them)
     * <br>qm (optional) comma separated list of qms, or * for all qms
     * <br>recursive (optional) "yes" to descend into sub-directories
     * @param atts the list of attributes for the tag
     * @throws SAXException
     *
     */
    private void startFile(Attributes atts) throws SAXException
    {
        // Both group flags must hold, otherwise the element is skipped silently.
        if (platformOk && sectionOk) {
			
            String attrs = " - ";
			String c_path = "";
			String c_detail = "";
			String c_qm = "";
			boolean c_rec = false;

			for (int i = 0; i < atts.getLength(); i++) {
				String name = atts.getQName(i);
				String value = atts.getValue(i);
				String attribute = name + "(" + value + "); ";
				attrs = attrs + attribute;

				if (0 == name.compareToIgnoreCase("path")) {
					c_path = value;
				} else if (0 == name.compareToIgnoreCase("detail")) {
					c_detail = value;
				} else if (0 == name.compareToIgnoreCase("qm")) {
					c_qm = value;
				} else if (name.equalsIgnoreCase("recursive")) {
					if (value.equalsIgnoreCase("yes")) {
						c_rec = true;
					}
				} else {
					// Unknown attributes are logged and the remaining attributes are still read.
					logger.log("myHandler","ERROR: in startFile: "+attrs);
				}
			}
            logger.log("","tag = "+tag, 'V');

			if (c_qm.length()  > 0) {
				// demand to process for a particular QMs
				// Start by building a list of QM objects
				java.util.ArrayList qms = new java.util.ArrayList();
				// are we simple matching or not...
				if (0 == c_qm.compareToIgnoreCase("*")) {
					// returns whole list
					qms = reg.getQM_list();

				} else {
            		logger.log("myHandler","startFile for qm(s): "+c_qm);
					CommaSeparatedList qm_list = new CommaSeparatedList(c_qm);
					ArrayList qm_reg_list = reg.getQM_list();
					for (int i = 0; i < qm_reg_list.size(); i++ ) {
						String qm_name = ((QM)(qm_reg_list.get(i))).getName();
						if (qm_list.listContains(qm_name)) {
							logger.log("myHandler","Match found for: "+qm_name);
							qms.add(qm_reg_list.get(i));
						}
					}
				}
				// now we have a (hopefully!) drawn up list
				if (qms.size()>0) {

                    Iterator it = qms.iterator();
                    while(it.hasNext()) {
                        QM qm = (QM)it.next();

			            String path = mqSub.processLine(c_path, qm);
			            String detail = mqSub.processLine(c_detail, qm);

                        processFile(path, detail, c_rec);
                    }
				}
				else {
					// A qm attribute that names no registered QM copies nothing.
					logger.log("StartFile","No QMs found that match "+c_qm);
				}
			} else {
				// Not qm specific
				String path = mqSub.processLine(c_path, null);
				String detail = mqSub.processLine(c_detail, null);

                processFile(path, detail, c_rec);
			}
		}
	}
	
	
	 /**
	  * A detail of "*" adds the whole directory, honouring the recursive flag. Otherwise one file
	  * is added from path, separator and detail, so an empty detail yields a path ending in the
	  * separator.
	  */
	 private void processFile(String path, String detail, boolean recursive)
     {
         if (0 == detail.compareTo("*")) {
             File inFolder = new File(path);
             zip_file.addFiles(inFolder,
                               !demoMode, true, recursive);
         } else {
             File inFolder = new File(path);
             String from = inFolder.
                 getPath()+
                 File.separator+
                 detail;

             try {
				 zip_file.addFile(from, !demoMode, true);
             } catch (Exception e) {
                 e.printStackTrace();
                 logger.log("myHandler","Error: file copying has failed: " + e.getMessage());
             }
         }
     }







		
    /**
     * Same flag handling as startFiles, except that an unrecognised attribute throws and aborts
     * the whole parse.
     */
    private void startCommands(Attributes atts) throws SAXException
    {
        String attrs = " - ";
        sectionOk = clp.processDefaultSections();

        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i);
            String value = atts.getValue(i);
            String attribute = name+"("+value+"); ";
            attrs = attrs + attribute;
            if (0 == name.compareToIgnoreCase(PLATFORM)) {
                platformOk = 0 == value.compareToIgnoreCase(Registry.OS_NAME);
            } else if (0 == name.compareToIgnoreCase(SECTION)) {
            	if (!clp.processAllSections()) {
        	    	String section = clp.getSection();
            		CommaSeparatedList sectionName = new CommaSeparatedList(value);
            		if (section.length()>0) {
	            		sectionOk = sectionName.listContains(section);
	            	} else {
	            		sectionOk = false;
	            	}
        		} else {
        			sectionOk = true;
        		}
            } else {
                // Any attributes that came before the bad one have already changed platformOk and
                // sectionOk.
                throw new SAXException("Error: unrecognised attribute on <commands> tag "+attrs);
            }
        }
    }
    
    private void startCommand(Attributes atts) throws SAXException
    {
       
        // Skipped entirely when the enclosing group's platform or section does not apply.
        if (platformOk && sectionOk) {
            String attrs = " - ";
		       String c_name = "";
			String c_args = "";
			String c_output = "";
 			String c_qm = "";
			String cmd = "";

			for (int i = 0; i < atts.getLength(); i++) {
				String name = atts.getQName(i);
				String value = atts.getValue(i);
				String attribute = name+"("+value+"); ";
				attrs = attrs + attribute;
				if (0 == name.compareToIgnoreCase("name")) {
					c_name = value;
				} else if (0 == name.compareToIgnoreCase("args")) {
					// The zip folder path plus separator is passed as both replacement values, and
					// a leading space is added so the args can be appended straight to the command
					// name. The args later get a second substitution with processLine.
					String repl = zip_folder.toString() + File.separator;
					c_args = mqSub.processArgLine(value, repl, repl);
					c_args = (" " + c_args);
				} else if (0 == name.compareToIgnoreCase("output")) {
					c_output = value;
				} else if (0 == name.compareToIgnoreCase("qm")) {
					c_qm = value;
				} else {
                    throw new SAXException("ERROR: in startCommand: "+attrs);
				}
			}
			c_name = mqSub.processLine(c_name, null);
			// Example: output="dspmq" with zip folder /tmp/z gives " >/tmp/z/dspmq.stdout
			// 2>/tmp/z/dspmq.stderr". On Windows each target is wrapped in double quotes.
			if (0 != c_output.length()) {
				// redirect stdout and stderr into the zip folder
				String c_stdout = "";
				String c_stderr = "";
                 if (reg.isWindows()) {
					c_stdout = " >\""+zip_folder.
                            toString()+
                            File.separator+c_output+".stdout\"";
					c_stderr = " 2>\""+zip_folder.
                            toString()+
                            File.separator+c_output+".stderr\"";
				} else {
					c_stdout = " >"+zip_folder.
                            toString()+
                            File.separator+c_output+".stdout";
					c_stderr = " 2>"+zip_folder.
                            toString()+
                            File.separator+c_output+".stderr";
				}
				c_output = (c_stdout+c_stderr);
			}
			logger.log("","tag = "+tag, 'V');

			// As in startFile, "*" takes every registered QM, and other values filter the registry
			// by name. Each match runs as its own command with its own substituted args and output
			// paths.
			if (c_qm.length() > 0) {
				// demand to process for a particular QMs
				// Start by building a list of QM objects
				java.util.ArrayList qms = new java.util.ArrayList();
				// are we simple matching or not...
				if (0 == c_qm.compareToIgnoreCase("*")) {
					// returns whole list
					qms = reg.getQM_list();
					}
				else {
		            logger.log("myHandler","startCommand for qm(s): "+c_qm);
					CommaSeparatedList qm_list = new CommaSeparatedList(c_qm);
					Iterator it = reg.getQM_list().iterator();

					while (it.hasNext()) {
						QM q = (QM)it.next();
						String q_name = q.getName();
						if (qm_list.listContains(q_name)) {
							qms.add(q);
						}
					}
				}
				// now we have a (hopefully!) drawn up list
				if (qms.size() > 0) {
					Iterator it = qms.iterator();
								
					while(it.hasNext()) {
						QM qm = (QM)it.next();

						String args = mqSub.processLine(c_args, qm);
						String output = mqSub.processLine(c_output, qm);
						// On Windows the name and args are wrapped together in quotes, with the
						// redirections left outside them.
						if (reg.isWindows()) {
                            cmd = ("\"" + c_name + args + "\"" +
									   output);
						} else {
							cmd = (c_name + args + output);
						}
						// The timeout comes from the command line and applies to each run
						// separately.
						cp.run(cmd, clp.getTimeout());
					}
               	}
			} else {
				c_args = mqSub.processLine(c_args, null);
				c_output = mqSub.processLine(c_output, null);
				if (reg.isWindows()) {
                    cmd = ("\"" + c_name + c_args + "\"" +
								   c_output);
				} else {
					cmd = (c_name + c_args + c_output);
				}
				cp.run(cmd, clp.getTimeout());
			}
		}
	}

    /**
     * End tags are strict. A group can only close in its own state, </body> only from ready, and
     * an unknown end tag throws.
     */
    public void endElement(String uri, String localName, String qName)
			throws SAXException
    {
        if (0 == qName.compareToIgnoreCase(BODY)) {
            if (S_READY != State) throw new SAXException("ERROR: unexpected </BODY> tag");
            State = S_ENDING;
        } else if (0 == qName.compareToIgnoreCase(COMMANDS)) {
            if (S_COMMAND != State) throw new SAXException("ERROR: unexpected <"+qName+"> tag");
            State = S_READY;
        } else if (0 == qName.compareToIgnoreCase(COMMAND)) {
            // nothing to do at the end of a <command>
        } else if (0 == qName.compareToIgnoreCase(FILES)) {
            if (S_FILE != State) throw new SAXException("ERROR: unexpected <"+qName+"> tag");
            State = S_READY;
        } else if (0 == qName.compareToIgnoreCase(FILE)) {
            // nothing to do at the end of a <file>
        } else {
            throw new SAXException("ERROR: unknown </"+qName+"> tag");
        }
    }

    /**
     * Character data between tags is ignored, so only attributes carry instructions.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    }

}
