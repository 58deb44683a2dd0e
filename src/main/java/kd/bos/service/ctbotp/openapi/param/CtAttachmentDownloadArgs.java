/*
 * Serializable holder for the two values an attachment download takes: the name given to the saved
 * file and the upload path, set and read through plain accessors.
 */
package kd.bos.service.ctbotp.openapi.param;

import java.io.Serializable;

/**
 * 附件下载参数：下载后保存的文件名和上传路径
 */
public class CtAttachmentDownloadArgs implements Serializable {

    private static final long serialVersionUID = 1L;
    private String fileName;
    private String uploadPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }
}
