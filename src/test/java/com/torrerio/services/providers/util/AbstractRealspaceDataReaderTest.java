/*
 * Tests how AbstractRealspaceDataReader finds data: by a path relative to a config file, or by
 * index through the subclass. A temporary folder holds an empty config file, a four-byte tile and
 * a one-byte file. The Reader subclass resolves config-relative paths next to the config file and
 * returns a fixed result for index lookups. The tests cover file content and URL, the key that
 * changes leading bytes, and the inputs that are refused.
 */
package com.torrerio.services.providers.util;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractRealspaceDataReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Reader extends AbstractRealspaceDataReader {
        /**
         * A fixed instance, so the index lookup can be checked by identity.
         */
        final RealspaceDataResult byIndex = new RealspaceDataResult();

        Reader(String configPath) {
            super("layer", configPath);
        }

        @Override
        protected RealspaceDataResult getDataByIndex(RealspaceDataParam regionParam) {
            return byIndex;
        }

        @Override
        protected File getRelativeDataByConfig(String workspacePath, String dataSourcePath) {
            // Resolves against the parent directory of the path passed in, so files beside cfg.scp
            // in the temporary root are found.
            return new File(new File(workspacePath).getParentFile(), dataSourcePath);
        }
    }

    private Reader reader() throws Exception {
        File tile = new File(tmp.getRoot(), "tiles/t.bin");
        tile.getParentFile().mkdirs();
        Files.write(tile.toPath(), new byte[] {1, 2, 3, 4});
        Files.write(new File(tmp.getRoot(), "one.bin").toPath(), new byte[] {5});
        return new Reader(tmp.newFile("cfg.scp").getPath());
    }

    private static RealspaceDataParam param(DataFindType type, String relativePath) {
        RealspaceDataParam p = new RealspaceDataParam();
        p.dataFindType = type;
        p.dataName = "d";
        p.relativePath = relativePath;
        // The Config type sends lookups through getRelativeDataByConfig.
        p.relativePathType = RelativePathType.Config;
        return p;
    }

    @Test
    public void readsDataFileByPath() throws Exception {
        Reader r = reader();
        RealspaceDataResult res = r.getDataUtil(param(DataFindType.FINDBYPATH, "tiles/t.bin"));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, res.dataContent);
        assertEquals(new File(tmp.getRoot(), "tiles/t.bin").toURI().toURL().toString(), res.dataUrl);
        assertEquals(DataFindType.FINDBYPATH, res.dataParam.dataFindType);
        assertEquals("d", res.dataParam.dataName);
        assertEquals("tiles/t.bin", res.dataParam.relativePath);
        // A missing file gives null, not an exception.
        assertNull(r.getDataUtil(param(DataFindType.FINDBYPATH, "tiles/none.bin")));
        assertSame(r.byIndex, r.getDataUtil(param(DataFindType.FINDBYINDEX, null)));
        RealspaceDataParam workspace = param(DataFindType.FINDBYPATH, "tiles/t.bin");
        workspace.relativePathType = RelativePathType.Workspace;
        // The same path with the Workspace type finds nothing and gives null.
        assertNull(r.getDataUtil(workspace));
    }

    @Test
    public void cacheKeyXorsLeadingBytesAndHidesUrl() throws Exception {
        Reader r = reader();
        r.setCacheKey("é");
        RealspaceDataResult res = r.getDataUtil(param(DataFindType.FINDBYPATH, "tiles/t.bin"));
        // Each key byte is XORed onto the matching leading data byte, and bytes past the key's
        // length stay unchanged.
        assertArrayEquals(new byte[] {(byte) (1 ^ 0xC3), (byte) (2 ^ 0xA9), 3, 4}, res.dataContent);
        // A set key also removes the URL from the result.
        assertNull(res.dataUrl);
        r.setCacheKey("ab");
        // When the key is longer than the data, only the bytes that exist are changed.
        assertArrayEquals(new byte[] {5 ^ 'a'}, r.getDataUtil(param(DataFindType.FINDBYPATH, "one.bin")).dataContent);
        r.setCacheKey("");
        assertNotNull(r.getDataUtil(param(DataFindType.FINDBYPATH, "one.bin")).dataUrl);
    }

    @Test
    public void rejectsDotDotNullPathAndNullFindType() throws Exception {
        Reader r = reader();
        String key = "com.torrerio.services.disableRelativePathContainDotDot";
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> r.getDataFileByPath(param(DataFindType.FINDBYPATH, "tiles/../one.bin")));
        assertEquals("Only support tiles in the same dir!", e.getMessage());
        e = assertThrows(IllegalArgumentException.class, () -> r.getDataUtil(param(DataFindType.FINDBYPATH, null)));
        assertEquals("The relativePath argument cannot be null", e.getMessage());
        // A null find type raises RealspaceException, not IllegalArgumentException.
        assertThrows(RealspaceException.class, () -> r.getDataUtil(param(null, "tiles/t.bin")));
        try {
            // This is the same property Tool reads; false lets .. through, so tiles/../one.bin
            // reaches the one-byte file.
            System.setProperty(key, "false");
            assertArrayEquals(new byte[] {5}, r.getDataUtil(param(DataFindType.FINDBYPATH, "tiles/../one.bin")).dataContent);
        } finally {
            // Cleared afterwards so the default refusal holds for other tests in the same JVM.
            System.clearProperty(key);
        }
    }
}
