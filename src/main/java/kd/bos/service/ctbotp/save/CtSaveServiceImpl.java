/*
 * Serves a cross-system save request given as JSON. It rebuilds the save arguments and unpacks
 * gzip-compressed bill data when the plain data list is empty. It then runs a new CtSaveEngine
 * inside a trace span and returns the operation result serialized back to JSON.
 */
package kd.bos.service.ctbotp.save;

import java.io.IOException;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.entity.ctbotp.runtime.CtSaveOperationResult;
import kd.bos.service.ctbotp.ICtSaveService;
import kd.bos.service.ctbotp.utils.JsonGzipUtil;
import kd.bos.util.CollectionUtils;

public class CtSaveServiceImpl implements ICtSaveService {
    private static final String CONVERT_SERVICE = "ConvertService";

    @Override
    public String ctSave(String args) {

        CtSaveArgs ctSaveArgs = SerializationUtils.fromJsonString(args, CtSaveArgs.class);
        // Compressed data is used only when the data list is empty, so a request carrying both
        // keeps its plain list and ignores the compressed string.
        if (CollectionUtils.isEmpty(ctSaveArgs.getData()) && StringUtils.isNotBlank(ctSaveArgs.getDataCompressStr())) {
            // 数据以压缩形式传入时需要先解压
            try {
                ctSaveArgs.setData(SerializationUtils.fromJsonStringToList(
                        JsonGzipUtil.decompressToString(ctSaveArgs.getDataCompressStr()), CtDataEntity.class));
            } catch (IOException e) {
                // A decompression failure is rethrown unchecked, so the engine never runs and the
                // caller gets the exception instead of a JSON result.
                throw new RuntimeException(e);
            }
        }

        // Try-with-resources closes the span even when the engine throws. Tags are added only to
        // realtime spans.
        try (EntityTraceSpan span = EntityTracer.create(CONVERT_SERVICE, "CtSaveServiceImpl.ctSave",
                new EntityTraceHint(false))) {
            if (span.isRealtime()) {
                span.addTag("SourceEntityNumber", ctSaveArgs.getsEntityKey());
                span.addTag("TargetEntityNumber", ctSaveArgs.gettEntityKey());
            }
            CtSaveEngine engine = new CtSaveEngine();
            CtSaveOperationResult ctSaveOperationResult = engine.ctSave(ctSaveArgs);
            return SerializationUtils.toJsonString(ctSaveOperationResult);
        }
    }
}
