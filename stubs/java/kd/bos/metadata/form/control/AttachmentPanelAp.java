/*
 * Stand-in for the host platform's attachment panel control of a form's layout: the panels are
 * read from the form's metadata ("attachmentPanels": [{"key", "name": {language: text}}])
 * instead of the form designer's layout.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;

public class AttachmentPanelAp {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    /** The attachment panels of a form's layout, in layout order; none for an unknown form. */
    @SuppressWarnings("unchecked")
    public static List<AttachmentPanelAp> getPanels(String formNumber) {
        List<AttachmentPanelAp> panels = new ArrayList<>();
        JSONObject json = EntityMetadataCache.readMetadata(formNumber);
        JSONArray list = json == null ? null : json.getJSONArray("attachmentPanels");
        for (int i = 0; list != null && i < list.size(); i++) {
            AttachmentPanelAp ap = new AttachmentPanelAp();
            ap.key = list.getJSONObject(i).getString("key");
            ap.name = LocaleString.fromMap((Map<String, String>) (Map<?, ?>) list.getJSONObject(i).getJSONObject("name"));
            panels.add(ap);
        }
        return panels;
    }
}
