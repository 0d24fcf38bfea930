/*
 * Builds a Registry from the data path the build puts in MQ_DATA_PATH, and checks how mqs.ini and
 * qm.ini are read and how keywords are substituted. WinRegistry is tested separately on an export
 * written here in UTF-16. The null ZipFolder is only used on the Windows branch, so the first two
 * tests expect a host that is not Windows.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reads the MQ stand-in in stubs/mqm, which the build names in MQ_DATA_PATH. */
public class RegistryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queueManagersAreReadFromMqsIniAndQmIni()
        throws Exception
    {
        // An empty list keeps every queue manager, in the order their stanzas appear in mqs.ini.
        Registry reg = new Registry(null, false, "", 0);
        ArrayList<QM> qms = reg.getQM_list();
        assertEquals(2, qms.size());
        QM qm = qms.get(1);
        assertEquals("QM.2", qm.getName());
        assertEquals("QM!2", qm.getMangledName());
        // The path is the data path, then qmgrs, then the Directory value, with a separator added
        // by QM. The literal '/' means these asserts assume Unix separators.
        assertEquals(reg.getDataPath() + "qmgrs/QM!2/", qm.getDataPath());
        // LogPath is taken as written from the Log stanza of that queue manager's qm.ini.
        assertEquals("/var/mqm/log/QM!2/", qm.getLogPath());
        assertTrue(reg.getDataPath().endsWith("stubs/mqm/"));
        assertEquals(reg.getDataPath() + "errors/", reg.getErrorDirectory());
    }

    @Test
    public void substitutionKeepsUnknownQueueManagerKeywords()
        throws Exception
    {
        // Keeping only QM.2 puts it at index 0.
        Registry reg = new Registry(null, false, "QM.2", 0);
        QM qm = reg.getQM_list().get(0);
        MQStringSubstitution sub = new MQStringSubstitution(reg);
        String line = "SQM::|QM::|QMD::|QML::|MQ::|MQD::";
        String paths = reg.getInstallPath() + "|" + reg.getDataPath();
        // SQM:: is replaced before QM::, so it becomes the mangled name rather than "S" followed
        // by the queue manager name.
        assertEquals("QM!2|QM.2|" + qm.getDataPath() + "|/var/mqm/log/QM!2/|" + paths, sub.processLine(line, qm));
        // Without a queue manager, its four keywords are left in place.
        assertEquals("SQM::|QM::|QMD::|QML::|" + paths, sub.processLine(line, null));
        // Only ZIP:: and WorkDir:: are replaced here.
        assertEquals("z w QM::", sub.processArgLine("ZIP:: WorkDir:: QM::", "z", "w"));
    }

    @Test
    public void winRegistryReadsPathsOfAnExport()
        throws Exception
    {
        File export = tmp.newFile("mq.reg");
        // Java's doubled escapes put two backslashes into the file, and the asserts below expect
        // them to be returned exactly as written.
        String text = "Windows Registry Editor Version 5.00\r\n\r\n" + WinRegistry.key0 + "]\r\n"
            + "\"FilePath\"=\"C:\\\\MQ\"\r\n\"WorkPath\"=\"C:\\\\MQ\\\\data\"\r\n\r\n"
            + WinRegistry.key0 + "\\Configuration\\QueueManager]\r\n\r\n";
        // QM1's Log is its last subkey; QM!2's Log ends the file
        for (String qm : new String[] { "QM1", "QM!2" })
        {
            // Replacing '!' gives the name QM.2 for the directory QM!2, so name and mangled name
            // differ.
            String key = WinRegistry.key0 + "\\Configuration\\QueueManager\\" + qm;
            text += key + "]\r\n\"Name\"=\"" + qm.replace('!', '.') + "\"\r\n\"Directory\"=\"" + qm + "\"\r\n\r\n"
                + (qm.equals("QM1") ? "" : key + "\\Channels]\r\n\r\n")
                + key + "\\Log]\r\n\"LogPath\"=\"C:\\\\log\\\\" + qm + "\"\r\n\r\n";
        }
        // Java's UTF_16 charset writes a byte order mark and big-endian text.
        Files.write(export.toPath(), text.getBytes(StandardCharsets.UTF_16));
        WinRegistry reg = new WinRegistry(export.getPath(), new Logger());
        assertEquals("C:\\\\MQ", reg.getFile_path());
        assertEquals("C:\\\\MQ\\\\data", reg.getWork_path());
        ArrayList<QM> qms = reg.getQueueManagers();
        assertEquals(2, qms.size());
        assertEquals("QM1", qms.get(0).getName());
        assertEquals("QM.2", qms.get(1).getName());
        assertEquals("QM!2", qms.get(1).getMangledName());
        assertEquals("C:\\\\log\\\\QM!2", qms.get(1).getLogPath());
    }
}
