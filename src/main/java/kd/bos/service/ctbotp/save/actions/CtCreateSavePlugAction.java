/*
 * Creates the plug-ins of a save request and puts their proxy into the context.
 */
package kd.bos.service.ctbotp.save.actions;

import java.util.Collections;

import kd.bos.entity.ctbotp.plugin.save.CtSavePlugInProxy;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveLinkPlugIn;
import kd.bos.service.ctbotp.save.CtSaveResultManager;

/**
 * 创建保存插件
 */
public class CtCreateSavePlugAction extends AbstractCtSaveAction {

    public CtCreateSavePlugAction(CtSaveContext context, CtSaveResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        context.setPlugInProxy(new CtSavePlugInProxy(Collections.singletonList(new CtSaveLinkPlugIn())));
    }
}
