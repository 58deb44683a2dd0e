/*
 * One attachment panel of a form: its control key and its name in the asked language.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * 附件面板控件
 */
public class CtAttachmentPanelApDto {

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
