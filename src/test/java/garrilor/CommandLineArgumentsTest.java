/*
 * Unit tests that build CommandLineArguments from key and value pairs without calling check, so no
 * directory is validated and only the derived getters are exercised. CommaSeparatedList is also
 * tested on its own.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CommandLineArgumentsTest
{
    /**
     * Keys and values alternate, so an odd count runs past the end of the array. The new Logger
     * becomes the one getInstanceOf returns.
     */
    private static CommandLineArguments args(String... keysAndValues)
        throws Exception
    {
        CommandLineArguments a = new CommandLineArguments(new Logger());
        for(int i = 0; i < keysAndValues.length; i += 2)
            a.add(keysAndValues[i], keysAndValues[i + 1]);
        return a;
    }

    @Test
    public void zipNameTakesPmrNumberAndOutputDirSeparately()
        throws Exception
    {
        // Each option is applied alone: -pmrno only adds a prefix, and -outputdir is joined
        // through File so the expected separator fits the platform.
        assertEquals("P1.z.zip", args("zipfile", "z.zip", "pmrno", "P1").getZipFile());
        assertEquals(new File("out", "z.zip").getPath(), args("zipfile", "z.zip", "outputdir", "out").getZipFile());
    }

    @Test
    public void sectionsSelectDefaultAndAllBlocks()
        throws Exception
    {
        CommandLineArguments none = args();
        assertTrue(none.processDefaultSections());
        assertFalse(none.processAllSections());
        CommandLineArguments named = args("section", "a,b");
        assertFalse(named.processDefaultSections());
        assertFalse(named.processAllSections());
        // The space after the comma is trimmed, so " default" still matches.
        assertTrue(args("section", "trace, default").processDefaultSections());
        CommandLineArguments all = args("section", "all");
        assertTrue(all.processDefaultSections() && all.processAllSections());
    }

    @Test
    public void listMatchesAnyTrimmedNameExactly()
    {
        CommaSeparatedList list = new CommaSeparatedList(" b , c");
        assertTrue(list.listContains("a,b"));
        assertTrue(list.listContains("c"));
        assertFalse(list.listContains("B"));
        // An empty string gives an empty list, so it never matches.
        assertFalse(list.listContains(""));
    }
}
