/*
 * Builds a two-level tree of business clouds and their apps from bos_devportal_bizcloud and
 * bos_devportal_bizapp, both loaded in order of number. Cloud nodes hang under a root with id
 * rootNode and are indexed by primary key, and each app is attached to the cloud its bizcloud_id
 * names. buildTree returns a new root; it neither stores that root in rootNode nor reads runtime.
 */
package kd.bos.entity.ctbotp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 业务云、应用树：根节点下为各业务云，云下为其应用
 */
public class CtBizAppTreeBuilder {

    private static final String ROOT_ID = "rootNode";

    private boolean runtime;
    private TreeNode rootNode;

    /**
     * 构建云、应用树，返回根节点
     */
    public TreeNode buildTree() {
        TreeNode root = new TreeNode("", ROOT_ID, "");
        Map<Object, TreeNode> cloudNodes = new HashMap<>(16);
        for (DynamicObject cloud : BusinessDataServiceHelper.load("bos_devportal_bizcloud", "id,number,name", null, "number")) {
            // Node ids are primary keys turned into strings; the parent id of every cloud node is
            // the root id.
            TreeNode node = new TreeNode(ROOT_ID, String.valueOf(cloud.getPkValue()), cloud.getString("name"));
            cloudNodes.put(cloud.getPkValue(), node);
            root.addChild(node);
        }
        for (DynamicObject app : BusinessDataServiceHelper.load("bos_devportal_bizapp", "id,number,name,bizcloud", null, "number")) {
            // An app whose cloud was not loaded gets no node and is left out of the tree.
            TreeNode cloudNode = cloudNodes.get(app.get("bizcloud_id"));
            if (cloudNode != null) {
                cloudNode.addChild(new TreeNode(cloudNode.getId(), String.valueOf(app.getPkValue()), app.getString("name")));
            }
        }
        return root;
    }

    public boolean isRuntime() {
        return runtime;
    }

    public void setRuntime(boolean runtime) {
        this.runtime = runtime;
    }

    public TreeNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(TreeNode rootNode) {
        this.rootNode = rootNode;
    }
}
