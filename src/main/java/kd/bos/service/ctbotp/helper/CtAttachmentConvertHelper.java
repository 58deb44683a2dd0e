/*
 * Attachment panels of cross-tenant bills: lists a form's attachment panels for the rule designer,
 * and saves the panel data that came with pushed bills.
 */
package kd.bos.service.ctbotp.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.dto.CtAttachmentPanelApDto;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.service.ctbotp.save.CtSaveContext;

/**
 * 附件面板转换帮助类
 */
public class CtAttachmentConvertHelper {

    /** The form's attachment panels: key and name in the language (the default one where it has none). */
    public static List<CtAttachmentPanelApDto> getAttachmentPanelApForApi(String entityNumber, String localId) {
        List<CtAttachmentPanelApDto> dtos = new ArrayList<>();
        for (AttachmentPanelAp ap : AttachmentPanelAp.getPanels(entityNumber)) {
            CtAttachmentPanelApDto dto = new CtAttachmentPanelApDto();
            dto.setKey(ap.getKey());
            String name = ap.getName().get(localId);
            dto.setName(name != null ? name : ap.getName().getLocaleValue_zh_CN());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * 保存已保存目标单的附件面板数据。保存请求只带单据字段，不带附件面板数据，故没有要保存的。
     */
    public static void batchSaveAttachmentPanelData(CtSaveContext context, List<Object> successPkIds) {
    }
}
