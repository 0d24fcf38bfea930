/*
 * Runs garrilor.Zipper in a child JVM, because Zipper exits. Its stderr is merged into output, and
 * the exit code, console text and zip contents are checked. runOn sets both MQ path variables, and
 * collect adds the three required arguments and asserts a successful run before reading the zip.
 * The asserts expect Linux: uname output starting with Linux, platform='Linux' blocks and '/'
 * separators.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs garrilor as a user does, in a child JVM (Zipper exits), on the MQ stand-in in stubs/mqm. */
public class ZipperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Resolved against the working directory, like target/classes and garrilor.xml below, so the
   * tests must run from the project root.
   */
  private static final String STUBS = new File("stubs/mqm").getAbsolutePath();

  private String output;

  private int runOn(String dataPath, String... args) throws Exception {
    // Four fixed slots hold the java binary, -cp, the class path and the main class, and the
    // caller's arguments are copied in from index 4.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = "target/classes";
    cmd[3] = "garrilor.Zipper";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Merging stderr and reading all output before waitFor keeps the child from blocking on a full
    // pipe.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    // Only the data path varies between tests, and the install path is always STUBS.
    pb.environment().put("MQ_DATA_PATH", dataPath);
    pb.environment().put("MQ_INSTALLATION_PATH", STUBS);
    Process p = pb.start();
    output = new String(p.getInputStream().readAllBytes());
    return p.waitFor();
  }

  private int run(String... args) throws Exception {
    return runOn(STUBS, args);
  }

  private File xml(String body) throws Exception {
    File f = tmp.newFile();
    // The body is wrapped in a <body> root, so a body that is itself <body></body> ends up nested.
    Files.writeString(f.toPath(), "<body>" + body + "</body>");
    return f;
  }

  /** zip entry name (stand-in files by their path under stubs/mqm/) to content */
  private static Map<String, String> entries(File zip) throws Exception {
    Map<String, String> entries = new TreeMap<String, String>();
    try (InputStream in = new FileInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null;) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        z.transferTo(b);
        // The greedy pattern strips everything up to stubs/mqm/, so "/x/stubs/mqm/mqs.ini" becomes
        // "MQD/mqs.ini" and names that don't match are kept. TreeMap sorts the names, so keySet
        // strings compare in a stable order.
        entries.put(e.getName().replaceFirst("^.*stubs/mqm/", "MQD/"), b.toString());
      }
    }
    return entries;
  }

  private Map<String, String> collect(String... more) throws Exception {
    File zip = new File(tmp.getRoot(), "out.zip");
    String[] args = { "-inputfile", "garrilor.xml", "-zipfile", zip.getPath(), "-workdirectory",
        new File(tmp.getRoot(), "work").getPath() };
    String[] all = new String[args.length + more.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(more, 0, all, args.length, more.length);
    // The captured console is the failure message, so a failed run shows what Zipper printed.
    assertEquals(output, 0, run(all));
    assertTrue(output.contains("garrilor has successfully finished"));
    return entries(zip);
  }

  @Test
  public void helpAndSubstitutionListWriteNothing() throws Exception {
    assertEquals(0, run("-help", "-workdirectory", tmp.getRoot() + "/work"));
    assertTrue(output.contains("-workdirectory dir"));
    assertEquals(0, run("-sub"));
    assertTrue(output.contains("SQM::"));
    // Neither -help nor -sub may create the work directory.
    assertFalse(new File(tmp.getRoot(), "work").exists());
  }

  @Test
  public void collectRunsCommandsAndZipsFilesOfEveryQueueManager() throws Exception {
    Map<String, String> zip = collect();
    // Each of the two queue managers gets its own ls output and its copied files, alongside the
    // files of the data path.
    assertEquals("[MQD/errors/AMQERR01.LOG, MQD/mqs.ini, MQD/qmgrs/QM!2/errors/AMQERR01.LOG, "
        + "MQD/qmgrs/QM!2/qm.ini, MQD/qmgrs/QM1/errors/AMQERR01.LOG, MQD/qmgrs/QM1/qm.ini, "
        + "QM!2.ls.stderr, QM!2.ls.stdout, QM1.ls.stderr, QM1.ls.stdout, console.log, garrilor.xml, "
        + "uname.stderr, uname.stdout]", zip.keySet().toString());
    assertTrue(zip.get("uname.stdout").startsWith("Linux"));
    assertTrue(zip.get("QM!2.ls.stdout").contains("QM!2/errors:"));
    assertTrue(zip.get("console.log").contains("starts..."));
    // After zipping, the work directory is left empty.
    assertEquals(0, new File(tmp.getRoot(), "work").list().length);
  }

  @Test
  public void sectionRunsOnlyItsBlocks() throws Exception {
    // A named section drops the default blocks, and console.log and the input XML are zipped in
    // every case.
    assertEquals("[MQD/trace/AMQ1234.TRC, console.log, garrilor.xml]",
        collect("-section", "trace").keySet().toString());
    assertTrue(collect("-section", "default").keySet().toString().contains("MQD/mqs.ini"));
  }

  @Test
  public void qmListVisitsOnlyThoseQueueManagers() throws Exception {
    String names = collect("-qmlist", "QM1").keySet().toString();
    assertTrue(names.contains("QM1.ls.stdout") && names.contains("MQD/qmgrs/QM1/qm.ini"));
    assertFalse(names.contains("QM!2"));
  }

  @Test
  public void customInputRunsAfterTheInputWithArgsSubstituted() throws Exception {
    File custom = xml("<commands platform='Linux'>"
        + "<command name='echo' args='WorkDir:: MQD:: QM::' output='SQM::.echo' qm='QM.2'/></commands>");
    Map<String, String> zip = collect("-custominput", custom.getPath());
    File work = new File(tmp.getRoot(), "work");
    // WorkDir:: and MQD:: both expand to paths ending in a separator, and the output name comes
    // from SQM::, so the file is QM!2.echo.
    assertEquals(work + "/ " + STUBS + "/ QM.2\n", zip.get("QM!2.echo.stdout"));
    assertTrue(zip.containsKey(custom.getName()) && zip.containsKey("uname.stdout"));
  }

  @Test
  public void demoListsCommandsAndCopiesNothing() throws Exception {
    // In demo mode commands are only printed and no files are copied.
    assertEquals("[console.log, garrilor.xml]", collect("-demo").keySet().toString());
    assertTrue(output.contains("demo: uname -a >"));
  }

  @Test
  public void timeoutStopsALongCommand() throws Exception {
    // sleep 30 with -timeout 1 is stopped, and the next command in the file still runs.
    File in = xml("<commands platform='Linux'><command name='sleep' args='30'/>"
        + "<command name='echo' args='after' output='after'/></commands>");
    long start = System.currentTimeMillis();
    assertEquals(output, 0, run("-inputfile", in.getPath(), "-zipfile", tmp.getRoot() + "/t.zip",
        "-workdirectory", tmp.getRoot() + "/work", "-timeout", "1"));
    // A run under 20 seconds shows the 30 second sleep was cut short.
    assertTrue(System.currentTimeMillis() - start < 20000);
    assertTrue(output.contains("command stopped after 1 seconds: sleep 30"));
    assertEquals("after\n", entries(new File(tmp.getRoot(), "t.zip")).get("after.stdout"));
  }

  @Test
  public void zipIsNamedFromOutputDirAndPmrNumber() throws Exception {
    File dir = tmp.newFolder("out");
    assertEquals(0, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip", "-outputdir", dir.getPath(),
        "-pmrno", "12345", "-workdirectory", tmp.getRoot() + "/work"));
    assertTrue(new File(dir, "12345.z.zip").isFile());
  }

  @Test
  public void verboseLinesOnlyWithV() throws Exception {
    assertFalse(collect().get("console.log").contains("tag = <command name=\"uname\""));
    assertTrue(collect("-v").get("console.log").contains("tag = <command name=\"uname\""));
  }

  @Test
  public void argumentErrorsExit21() throws Exception {
    String work = tmp.getRoot() + "/work";
    // Each of these argument errors ends with exit code 21: an unknown key, a missing
    // -workdirectory, a non-integer timeout, unusable work directories and a zip in a directory
    // that does not exist.
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip", "-workdirectory", work, "-bogus"));
    assertTrue(output.contains("Error: unknown argument: -bogus") && output.contains("garrilor usage:"));
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip"));
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip", "-workdirectory", work,
        "-timeout", "1.5"));
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip", "-workdirectory", "pom.xml"));
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", "z.zip", "-workdirectory", "stubs"));
    assertEquals(21, run("-inputfile", "garrilor.xml", "-zipfile", work + "/no/z.zip", "-workdirectory", work));
    assertTrue(output.contains("Error: creating zip file"));
  }

  @Test
  public void badXmlExits24() throws Exception {
    String[] bad = { "<files platform='Linux'>", "<body></body>", "<files><commands></commands></files>" };
    for (String body : bad) {
      // The three bodies have lengths 24, 13 and 36, so each run gets a fresh work directory.
      File work = new File(tmp.getRoot(), "work" + body.length());
      assertEquals(body, 24, run("-inputfile", xml(body).getPath(), "-zipfile", tmp.getRoot() + "/x.zip",
          "-workdirectory", work.getPath()));
      assertTrue(output.contains("XML parser has failed"));
    }
  }

  @Test
  public void noMqsIniMeansNoQueueManagers() throws Exception {
    // An empty data path has no mqs.ini, so the run finds no queue managers and still succeeds.
    assertEquals(0, runOn(tmp.newFolder("empty").getPath(), "-inputfile", "garrilor.xml", "-zipfile",
        tmp.getRoot() + "/e.zip", "-workdirectory", tmp.getRoot() + "/work"));
    assertFalse(entries(new File(tmp.getRoot(), "e.zip")).keySet().toString().contains("QM"));
  }
}
