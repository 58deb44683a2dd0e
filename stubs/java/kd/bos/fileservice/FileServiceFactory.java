/*
 * Stand-in for the host platform's file service factory: the attachment store is the directory
 * target/fileservice/attachment.
 */
package kd.bos.fileservice;

import java.nio.file.Paths;

public class FileServiceFactory {

    private static final FileService ATTACHMENT = new FileService(Paths.get("target", "fileservice", "attachment"));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
