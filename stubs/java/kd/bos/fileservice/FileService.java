/*
 * Stand-in for the host platform's file service: stores files on the local disk under a root
 * directory instead of the file server.
 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    /** Stores the file's content at its path and answers that path. */
    public String upload(FileItem item) {
        Path target = root.resolve(item.getPath().replaceFirst("^/+", ""));
        try {
            Files.createDirectories(target.getParent());
            Files.copy(item.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }
}
