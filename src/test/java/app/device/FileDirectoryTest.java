package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Provisioning copies zipped databases with FileDirectory and clears whole folders with its
 * delete.
 */
public class FileDirectoryTest {

    @Test
    public void copiesFileAndDeletesFolderWithContent() throws Exception {
        File root = Files.createTempDirectory("filedir").toFile();
        File from = new File(root, "from.zip");
        FileWriter writer = new FileWriter(from);
        writer.write("zip bytes");
        writer.close();
        File folder = new File(root, "Profile/sub");
        assertTrue(folder.mkdirs());

        FileDirectory to = new FileDirectory(new File(folder, "to.zip").getPath());
        to.copyFile(from);
        assertEquals("zip bytes", new String(Files.readAllBytes(to.toPath()), "UTF-8"));

        assertTrue(new FileDirectory(new File(root, "Profile").getPath()).delete());
        assertFalse(new File(root, "Profile").exists());
        assertTrue(from.exists());
    }
}
