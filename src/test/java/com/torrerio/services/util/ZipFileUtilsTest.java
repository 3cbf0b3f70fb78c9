/*
 * Tests ZipFileUtils on folders in a JUnit temporary folder. It covers where the zip lands by
 * default and when given a target, which files a filter lets in, reading one entry back, and a
 * failing output stream.
 */
package com.torrerio.services.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String s) throws Exception {
        // Creates any missing parent folders so nested paths such as sub/deep can be written.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), s);
    }

    @Test
    public void zipsFolderAndReadsEntry() throws Exception {
        File dir = tmp.newFolder("data");
        write(new File(dir, "a.txt"), "A");
        write(new File(dir, "sub/deep/b.txt"), "BB");
        write(new File(dir, "skip.log"), "x");
        // The filter must also accept folders, or sub/deep would never be entered; skip.log is
        // left out.
        File zip = new ZipFileUtils().compressFile(dir, f -> f.isDirectory() || f.getName().endsWith(".txt"));
        // By default the zip sits beside the folder as data.zip, returned as an absolute path.
        assertEquals(new File(tmp.getRoot(), "data.zip").getAbsoluteFile(), zip);
        try (ZipFile z = new ZipFile(zip)) {
            // Entry names are relative to the folder and use forward slashes, and no entries are
            // made for folders.
            assertEquals(List.of("a.txt", "sub/deep/b.txt"), z.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()));
        }
        assertArrayEquals("BB".getBytes(), ZipFileUtils.getEntryBytesFromZIPFile(zip.getPath(), "sub/deep/b.txt"));
        // A missing entry or a missing zip file gives an empty array, not null.
        assertEquals(0, ZipFileUtils.getEntryBytesFromZIPFile(zip.getPath(), "skip.log").length);
        assertEquals(0, ZipFileUtils.getEntryBytesFromZIPFile(new File(tmp.getRoot(), "none.zip").getPath(), "a.txt").length);
        write(new File(dir, "c.txt"), "C");
        // Zipping again overwrites the same file, and a null filter takes every file, so the new
        // c.txt is included.
        assertEquals(zip, new ZipFileUtils().compressFile(dir, null));
        assertArrayEquals("C".getBytes(), ZipFileUtils.getEntryBytesFromZIPFile(zip.getPath(), "c.txt"));
        File self = new ZipFileUtils().compressFile(dir, null, new File(dir, "self.zip").getPath());
        try (ZipFile z = new ZipFile(self)) {
            // A zip written inside the folder being zipped is not added to itself.
            assertNull(z.getEntry("self.zip"));
            assertNotNull(z.getEntry("c.txt"));
        }
        // A folder given by a relative path checks that the returned file is made absolute, both
        // for the default target and for an explicit relative one.
        File relativeDir = Files.createTempDirectory(Path.of(""), "zip").toFile();
        File relativeZip = new File(relativeDir.getPath() + ".zip");
        try {
            assertEquals(relativeZip.getAbsoluteFile(), new ZipFileUtils().compressFile(relativeDir, null));
            assertEquals(relativeZip.getAbsoluteFile(), new ZipFileUtils().compressFile(dir, null, relativeZip.getPath()));
        } finally {
            relativeZip.delete();
            relativeDir.delete();
        }
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        // Even an empty folder writes to the stream, so the IOException from the failing stream
        // comes out of the static overload.
        assertThrows(IOException.class, () -> ZipFileUtils.compressFile(tmp.newFolder("empty"), null, full));
    }
}
