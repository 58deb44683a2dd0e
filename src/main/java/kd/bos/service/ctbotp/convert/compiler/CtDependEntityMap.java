/*
 * Describes how one target entity (bill head, entry or subentry, given as a pipe-separated path)
 * gets its values through an anchor entity whose rows an earlier mapping has already produced.
 * compileSourceEntity must run first: it works out from the collected source fields which source
 * entry and subentry feed this map. compileAnchorEntity then picks the target anchor map and the
 * source entity that links to it, and registers a grouping key. compileQFilter or
 * compileBatchQFilter then limit the source query to rows that belong to the anchor map's source
 * rows. Most keys and collections are inherited fields shared with AbstractCtEntityMap.
 */
package kd.bos.service.ctbotp.convert.compiler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtSingleBatchContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetSourceFieldValue;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKeyBuilder;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

public class CtDependEntityMap extends AbstractCtEntityMap {
	private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
	private String targetEntity;
	// 依赖单据携带数据时，需要先由单据转换建立的携带数据的存根单据实体关键字
	private String targetAnchorEntityKey;
	/**
	 * Holds either the link map itself or another dependent map keyed by its parent entry;
	 * compileSourceAnchorEntity and the filter builders read it, so it must be set before they
	 * run.
	 */
	private AbstractCtEntityMap targetAnchorEntityMap;
	// 依赖单据携带数据时，源单上连接存根关系的实体关键字key，存根实体是目标单的父
	private String sourceAnchorEntityKey;
	// 依赖单据携带数据时，源单上连接存根关系的实体的分录ID的取数方式
	private CtGetSourceFieldValue srcAnchorRowIdGetter;
	/**
	 * Set only by compileSourceEntity; compileFailMessage is filled only when this ends false.
	 */
	protected boolean compileSuccess = false;
	protected String compileFailMessage;

	/**
	 * Splits the path on the pipe character, so "billhead|entry|sub" sets entry "entry" and
	 * subentry "sub", while a single segment leaves both unset for the bill head. Zero segments
	 * (for example "|") or more than three throw.
	 */
	public CtDependEntityMap(String targetEntity) {
		this.targetEntity = targetEntity;
		String[] targetEntityArr = targetEntity.split("\\|");
		if (targetEntityArr.length == 3) {// 3，子单据体
			this.targetEntryKey = targetEntityArr[1];
			this.targetSubEntryKey = targetEntityArr[2];
		} else if (targetEntityArr.length == 2) {// 2，单据体
			this.targetEntryKey = targetEntityArr[1];
		} else {// 1，单据头
			if (targetEntityArr.length != 1) {
				throw new KDBizException(ResManager.loadKDString("字段所属的实体类型，不能通过单据转换携带数据下来",
						"CtDependEntityMap_0", BOS_MSERVICE_CTBOTP, new Object[0]));
			}
		}
	}

	public String getTargetEntity() {
		return this.targetEntity;
	}

	/**
	 * Needs at least two segments; for "billhead|entry|sub" it returns "billhead|entry".
	 */
	public String getParentEntity() {
		String[] targetEntityArr = this.targetEntity.split("\\|");
		return targetEntityArr[0] + "|" + targetEntityArr[1];
	}

	public String getTargetAnchorEntityKey() {
		return this.targetAnchorEntityKey;
	}

	public AbstractCtEntityMap getTargetAnchorEntityMap() {
		return this.targetAnchorEntityMap;
	}

	public String getSourceAnchorEntityKey() {
		return this.sourceAnchorEntityKey;
	}

	public CtGetSourceFieldValue getSrcAnchorRowIdGetter() {
		return this.srcAnchorRowIdGetter;
	}

	public boolean isCompileSuccess() {
		return this.compileSuccess;
	}

	public String getCompileFailMessage() {
		return this.compileFailMessage;
	}

	/**
	 * Scans the keys of sourceFields, testing SubEntryType before EntryType so a key matching both
	 * counts only as a subentry, and keeps the last type of each kind that it sees.
	 */
	public boolean compileSourceEntity() {
		this.compileSuccess = true;
		int entryCount = 0;
		int subEntryCount = 0;
		EntryType entryType = null;
		SubEntryType subEntryType = null;
		for (Object t : this.sourceFields.keySet()) {
			if (t instanceof SubEntryType) {
				subEntryCount++;
				subEntryType = (SubEntryType) t;
			} else if (t instanceof EntryType) {
				entryCount++;
				entryType = (EntryType) t;
			}
		}
		// More than one distinct entry or subentry marks failure, but the key assignment below
		// still runs with the last types seen.
		if (entryCount > 1 || subEntryCount > 1) {
			this.compileFailMessage = String.format(
					ResManager.loadKDString(
							"目标单“%1$s(%2$s)”的字段，来源于多个不同的单据体，映射关系过于复杂，系统无法正确携带数据。", "CtDependEntityMap_1",
							BOS_MSERVICE_CTBOTP, new Object[0]),
					this.targetEntity, this.targetEntity);
			this.compileSuccess = false;
		}
		// With only an entry, only the entry key is set. With only a subentry, its parent becomes
		// the entry. With both, the subentry's parent must be that entry. With neither, both keys
		// stay unset, meaning bill-head fields.
		if ((subEntryType == null) && (entryType != null)) {
			this.sourceEntryKey = entryType.getName();
		} else if (subEntryType != null) {
			if (entryType == null) {
				this.sourceEntryKey = subEntryType.getParent().getName();
				this.sourceSubEntryKey = subEntryType.getName();
			} else if (subEntryType.getParent().getName().equals(entryType.getName())) {
				this.sourceEntryKey = entryType.getName();
				this.sourceSubEntryKey = subEntryType.getName();
			} else {
				this.compileSuccess = false;
				this.compileFailMessage = String.format(
						ResManager.loadKDString("目标单“%1$s(%2$s)”的数据来源实体%3$s、%4$s没有父子关系，无法同时携带数据下来。",
								"CtDependEntityMap_2", BOS_MSERVICE_CTBOTP, new Object[0]),
						this.targetEntity, this.targetEntity, entryType.getDisplayName(), subEntryType.getDisplayName());
			}
		}
		return this.compileSuccess;
	}

	/**
	 * The target anchor must be resolved first, because compileSourceAnchorEntity reads
	 * targetAnchorEntityMap.
	 */
	public void compileAnchorEntity(CtSingleRuleContext ruleContext, CtLinkEntityMap linkEntityMap,
			Map<String, CtDependEntityMap> otherEntityMap) {
		compileTargetAnchorEntity(ruleContext, linkEntityMap, otherEntityMap);
		compileSourceAnchorEntity(ruleContext);
	}

	private void compileTargetAnchorEntity(CtSingleRuleContext ruleContext, CtLinkEntityMap linkEntityMap,
			Map<String, CtDependEntityMap> otherEntityMap) {
		String[] targetEntityArr = this.targetEntity.split("\\|");
		String parentType = "";
		// 确定存根实体
		// 1、确定存根实体关键字
		if (targetEntityArr.length == 3) {// 3，子单据体
			this.targetEntryKey = targetEntityArr[1];
			this.targetSubEntryKey = targetEntityArr[2];
			parentType = targetEntityArr[1];
		} else if (targetEntityArr.length == 2) {// 2，单据体
			this.targetEntryKey = targetEntityArr[1];
			parentType = targetEntityArr[0];
		} else {// 1，单据头
			if (targetEntityArr.length != 1) {
				throw new KDBizException(ResManager.loadKDString("字段所属的实体类型，不能通过单据转换携带数据下来",
						"CtDependEntityMap_0", BOS_MSERVICE_CTBOTP, new Object[0]));
			}
			this.targetAnchorEntityMap = linkEntityMap;
			this.targetAnchorEntityKey = ruleContext.getContext().getTargetEntityNumber();
			return;
		}
		// 2、确定存根实体映射
		if (targetEntityArr.length == 2) {// 2，单据体
			this.targetAnchorEntityMap = linkEntityMap;
			this.targetAnchorEntityKey = parentType;
		} else {// 3，子单据体
			// For a subentry under "entry1" the lookup key is "billhead|entry1|". Without such a
			// map, it falls back to the link map and anchors on the entry only when the link map
			// targets that same entry, compared ignoring case; otherwise it anchors on billhead.
			String mapKey = String.format("billhead|%s|", new Object[] { parentType });
			this.targetAnchorEntityMap = otherEntityMap.get(mapKey);
			if (this.targetAnchorEntityMap != null) {
				this.targetAnchorEntityKey = parentType;
			} else {
				this.targetAnchorEntityMap = linkEntityMap;
				if (StringUtils.equalsIgnoreCase(linkEntityMap.getTargetEntryKey(), parentType)) {
					this.targetAnchorEntityKey = parentType;
				} else {
					this.targetAnchorEntityKey = "billhead";
				}
			}
		}
		// 当前依赖映射链接的实体数据，需要附加存根实体的链接时
		if (this.targetAnchorEntityMap.getJoinSourceEntityKeys()
				.indexOf(getJoinSourceEntityKeys()) >= 0) {
			// Copies this map's source fields into the link map, so that its source query also
			// loads them. This happens when this map's join keys occur within the anchor map's
			// join keys.
			for (Map.Entry<String, CtSourceFieldVariable> entry : getAllSourceFields().entrySet()) {
				linkEntityMap.addSourceField(entry.getValue());
			}
		}
	}

	/**
	 * Picks the source entity whose row id ties this map's rows to the anchor rows. The candidates
	 * are the source bill and whatever entry or subentry the anchor map reads from.
	 */
	private void compileSourceAnchorEntity(CtSingleRuleContext ruleContext) {
		BillEntityType sourceMainType = ruleContext.getContext().getSourceMainType();

		String groupKey = "id";

		// 依赖单据携带数据时，源单上连接存根关系的实体关键字
		Set<String> srcAnchorEntityKeys = new HashSet<>();
		srcAnchorEntityKeys.add(sourceMainType.getName());
		if (StringUtils.isNotBlank(this.targetAnchorEntityMap.getSourceEntryKey())) {
			srcAnchorEntityKeys.add(this.targetAnchorEntityMap.getSourceEntryKey());
		}
		if (StringUtils.isNotBlank(this.targetAnchorEntityMap.getSourceSubEntryKey())) {
			srcAnchorEntityKeys.add(this.targetAnchorEntityMap.getSourceSubEntryKey());
		}

		EntityType sourceEntity = sourceMainType;
		if (StringUtils.isNotBlank(this.sourceSubEntryKey)) {
			sourceEntity = sourceMainType.getAllEntities().get(this.sourceSubEntryKey);
			// The group key follows this map's own deepest source entity, for example
			// "entry.sub.id", even when the anchor found below sits higher.
			groupKey = this.sourceEntryKey + "." + this.sourceSubEntryKey + ".id";
		} else if (StringUtils.isNotBlank(this.sourceEntryKey)) {
			sourceEntity = sourceMainType.getAllEntities().get(this.sourceEntryKey);
			groupKey = this.sourceEntryKey + ".id";
		}

		// Walks up from this map's deepest source entity. For example, a source of subentry "sub"
		// under "entry" with an anchor map reading "entry" yields anchor key "entry" and getter
		// "entry.id".
		while ((sourceEntity != null) && (!srcAnchorEntityKeys.contains(sourceEntity.getName()))) {
			sourceEntity = (EntityType) sourceEntity.getParent();
		}
		// Reaching past the top without a match falls back to the bill head, whose row id is plain
		// "id".
		if (sourceEntity == null) {
			sourceEntity = sourceMainType;
		}
		this.sourceAnchorEntityKey = sourceEntity.getName();
		if (sourceEntity instanceof BillEntityType) {
			this.srcAnchorRowIdGetter = new CtGetSourceFieldValue(ruleContext, "id");
		} else {
			this.srcAnchorRowIdGetter = new CtGetSourceFieldValue(ruleContext,
					sourceEntity.getName() + ".id");
		}
		CtSourceRowsGroupKeyBuilder groupKeyBuilder = new CtSourceRowsGroupKeyBuilder(ruleContext, groupKey);
		addSourceRowsGroupKeyBuilders(groupKeyBuilder);
	}

	/**
	 * Uses the rows the anchor map already holds. With none, no filter is added.
	 */
	public void compileQFilter() {
		QFilter qFilter = buildSrcIdFilter(this.targetAnchorEntityMap.getSourceRows());
		if (qFilter != null) {
			this.qFilters.add(qFilter);
		}
	}

	/**
	 * Rows of a link-map anchor come from the batch's group root; other anchors use the rows the
	 * batch recorded for that dependent map. With no rows, the result is an empty array rather
	 * than null.
	 */
	public QFilter[] compileBatchQFilter(CtSingleBatchContext batchContext) {
		List<DynamicObject> sourceRows = null;
		if ((this.targetAnchorEntityMap instanceof CtLinkEntityMap)) {
			sourceRows = batchContext.getSourceRowsGroupRoot().getSourceRows();
		} else {
			sourceRows = batchContext.getDependEntitySourceRows(this.targetAnchorEntityMap);
		}
		QFilter qFilter = buildSrcIdFilter(sourceRows);
		if (qFilter == null) {
			return new QFilter[0];
		}
		return new QFilter[] { qFilter };
	}

	/**
	 * Collects the anchor row id of every anchor source row, reading it through the anchor map's
	 * property metadata, together with its bill id. It then restricts this map's source query to
	 * those rows.
	 */
	private QFilter buildSrcIdFilter(List<DynamicObject> sourceRows) {
		if ((sourceRows == null) || (sourceRows.isEmpty())) {
			return null;
		}
		Set<Object> srcBillIds = new HashSet<>(sourceRows.size());
		Set<Object> srcAnchorEntryIds = new HashSet<>(sourceRows.size());

		String srcAnchorEntityPKPropName = this.srcAnchorRowIdGetter.getFullPropName();
		Map<String, DynamicProperty> srcFldPropertys = this.targetAnchorEntityMap.getSrcFldPropertys();
		for (DynamicObject sourceRow : sourceRows) {
			Long entryId = (Long) this.srcAnchorRowIdGetter.getValue(this.targetAnchorEntityMap.baseDataPropInfoMap, srcFldPropertys, sourceRow);
			srcAnchorEntryIds.add(entryId);

			Object billId = sourceRow.get("id");
			srcBillIds.add(billId);
		}
		QFilter qFilter = new QFilter(srcAnchorEntityPKPropName, "in", srcAnchorEntryIds);
		// When the anchor is the bill head, the row id already is the bill id, so a second id
		// condition would add nothing.
		if (!"id".equals(srcAnchorEntityPKPropName)) {
			qFilter.and(new QFilter("id", "in", srcBillIds));
		}
		// Excludes rows whose own entry or subentry primary key is 0, using the deepest level this
		// map reads.
		if (StringUtils.isNotBlank(getSourceSubEntryKey())) {
			qFilter.and(new QFilter(getSourceSubEntryPKFullName(), "!=", 0L));
		} else if (StringUtils.isNotBlank(getSourceEntryKey())) {
			qFilter.and(new QFilter(getSourceEntryPKFullName(), "!=", 0L));
		}
		return qFilter;
	}
}
