/*
 * Stand-in for the host platform's product settings: the fields a product hides on a form are
 * read from the form's metadata ("disVisitFields") instead of the product configuration.
 */
package kd.bos.product;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;

public class ProductSettingService {

    /** The keys of the fields hidden on the form, or null when none are. */
    public List<String> getFormDisVisitField(String formNumber) {
        JSONObject json = EntityMetadataCache.readMetadata(formNumber);
        return json == null || !json.containsKey("disVisitFields") ? null
            : json.getJSONArray("disVisitFields").toJavaList(String.class);
    }
}
