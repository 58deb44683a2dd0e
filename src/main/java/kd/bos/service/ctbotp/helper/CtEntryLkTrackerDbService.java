/*
 * Reads the entry-level cross-tenant link tracking table for target bills. The table alias and the
 * database route come from the entry tracker type of trackerTypes. readEntryLkRows groups tracking
 * rows by target bill and by the table id of each target entry. readTcLkRows returns the rows that
 * link the given target bills to one source tenant, account, entity and set of source bills.
 * getTcLkRows indexes those rows by source bill, source entry key and source entry id, and the
 * static getTcLkRow then finds the single tracking row id for one source entry and one target
 * entry key. Both queries run under a sharding hint built from targetSubMainType whenever tryHint
 * supplies one.
 */
package kd.bos.service.ctbotp.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.link.CtBillEntryLk;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.xdb.hint.ShardingHintContext;

import org.apache.commons.collections.CollectionUtils;

/**
 * Holds two mutable settings, trackerTypes and targetSubMainType. Each query reads them when it
 * runs, so the setters change every later query.
 */
public class CtEntryLkTrackerDbService {

	/**
	 * Name of the single bound parameter, used only when exactly one bill id is queried.
	 */
	private static final String FTBILL_ID = ":FTBillId";
	
	/**
	 * Source of the entry tracker type. Its alias names the queried table and its route key
	 * selects the database.
	 */
	private CtLkTrackerTypes trackerTypes;

	/**
	 * Bill type passed to ShardingHinter.tryHint together with the queried bill ids.
	 */
	private BillEntityType targetSubMainType;

	public CtEntryLkTrackerDbService(CtLkTrackerTypes trackerTypes, BillEntityType targetSubMainType) {
		this.trackerTypes = trackerTypes;
		this.targetSubMainType = targetSubMainType;
	}

	/**
	 * @return the trackerTypes
	 */
	public CtLkTrackerTypes getTrackerTypes() {
		return trackerTypes;
	}

	/**
	 * @param trackerTypes the trackerTypes to set
	 */
	public void setTrackerTypes(CtLkTrackerTypes trackerTypes) {
		this.trackerTypes = trackerTypes;
	}

	/**
	 * @return the targetSubMainType
	 */
	public BillEntityType getTargetSubMainType() {
		return targetSubMainType;
	}

	/**
	 * @param targetSubMainType the targetSubMainType to set
	 */
	public void setTargetSubMainType(BillEntityType targetSubMainType) {
		this.targetSubMainType = targetSubMainType;
	}

	/**
	 * 查询分录链接信息
	 * @param billIds Long[]
	 * @return Map<Long, Map<Long, Map<Long, Long>>>
	 */
	public Map<Long, Map<Long, Map<Long, Long>>> readEntryLkRows(Long[] billIds, final String entityKey) {
		
		// Copied into a list only so the handler can size its result map.
		final List<Long> ids = Arrays.stream(billIds).collect(Collectors.toList());
		
		SqlBuilder sBuilder = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>();
		
		// The handler reads these columns by position: 1 is the tracking key, 2 the target bill
		// id, 3 the target entry key and 4 the target entry id.
		sBuilder.append("SELECT FId, FTBillId, FTENTRYKEY, FTId ", new Object[0]);
		sBuilder.append("FROM  ", new Object[0]).append(this.trackerTypes.getEntryTrackerType().getAlias(), new Object[0]).append(" ", new Object[0]);
		// A single id binds one parameter in an equality test. Several ids go into an IN list
		// built by appendIn, which needs no separate parameter list.
		if (billIds.length == 1) {
			sBuilder.append("WHERE FTBillId = ? ", new Object[0]);
			params.add(new SqlParameter(FTBILL_ID, -5, billIds[0]));
		} else {
			sBuilder.append("WHERE ", new Object[0]);
			sBuilder.appendIn("FTBillId", billIds);
		}
		// Appends a trailing space and passes the collected parameters. The parameter list is
		// empty in the IN case.
		sBuilder.append(" ", params.toArray(new Object[params.size()]));
		
		// Cache from entry key to table id, shared by all rows of this one call. It is local to a
		// call with a fixed entityKey, so entry key alone is enough as the key, and metadata loads
		// once per entry key.
		final Map<String, Long> tableDefineMap = new HashMap<>(16);
		
		ResultSetHandler<Map<Long, Map<Long, Map<Long, Long>>>> action = new ResultSetHandler<Map<Long, Map<Long, Map<Long, Long>>>>() {        
            public Map<Long, Map<Long, Map<Long, Long>>> handle(ResultSet rs) throws Exception {
            	Map<Long, Map<Long, Map<Long, Long>>> map = new HashMap<>(ids.size());
            	// Result shape: target bill id, then table id of the entry, then tracking key,
            	// then target entry id. Example: rows (1,10,e,100) and (2,10,e,101) give
            	// {10:{T:{1:100, 2:101}}}, where T is the table id of e.
            	while (rs.next()) {
            		//跟踪表主键
            		Long id = rs.getLong(1);
            		//目标单ID
            		Long billId = rs.getLong(2);
            		//目标分录类型
            		String entryKey = rs.getString(3);
            		//目标分录ID
            		Long entryId = rs.getLong(4);
            		//以 跟踪表主键为KEY 放入Map
            		Long tableId = getTableId(entityKey, entryKey, tableDefineMap);
            		Map<Long, Map<Long, Long>> billMap = map.get(billId);
            		if (billMap == null) {
            			billMap = new HashMap<>(1);
            			map.put(billId, billMap);
            		}
            		Map<Long, Long> tableMap = billMap.get(tableId);
            		if (tableMap == null) {
            			tableMap = new HashMap<>();
            			billMap.put(tableId, tableMap);
            		}
            		tableMap.put(id, entryId);
            	}
                return map;
            }    
        };
        
        // When tryHint returns null, the query runs without a hint. Otherwise set puts the hint in
        // effect only around the query, and close always runs in finally, even when the query
        // throws.
        ShardingHintContext ctx = ShardingHinter.tryHint(targetSubMainType, billIds);
		
        Map<Long, Map<Long, Map<Long, Long>>> map = new HashMap<>(16);
        if (ctx != null) {
        	try {
				ctx.set();
				map = DB.query(new DBRoute(this.trackerTypes.getEntryTrackerType().getDBRouteKey()), sBuilder, action);
			} finally {
				ctx.close();
			}
        }else{
        	map = DB.query(new DBRoute(this.trackerTypes.getEntryTrackerType().getDBRouteKey()), sBuilder, action);
        }
        
		return map;
	}
	
	/**
	 * 按分录类型取表ID，已取过的从tableDefineMap中直接返回
	 * @param entityKey
	 * @param entryKey
	 * @param tableDefineMap
	 * @return
	 */
	private Long getTableId(String entityKey, final String entryKey, Map<String, Long> tableDefineMap) {
		// Returns the cached id when this entry key was already resolved earlier in the same
		// query.
		if (tableDefineMap.containsKey(entryKey)) {
			return tableDefineMap.get(entryKey);
		}
		// Loads the metadata for the entity and entry once, then remembers the resulting table id
		// in tableDefineMap.
		TableDefine tableDefine = EntityMetadataCache.loadTableDefine(entityKey, entryKey);
		Long tableId = tableDefine.getTableId();
		tableDefineMap.put(entryKey, tableId);
		return tableId;
	}
	
	
	/**
	 * 查询分录链接信息
	 * @param tBillIds Long[]
	 * @return List<CtBillEntryLk>
	 */
	public List<CtBillEntryLk> readTcLkRows(Long[] tBillIds, final List<Long> sBillIds, final String sTenantCode, final String sAccountId, final String sEntityKey) {
		
		// Uses the same target-bill filter as readEntryLkRows. Matching on the source side happens
		// in Java inside the handler, not in SQL.
		SqlBuilder sBuilder = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>();
		
		// The handler below reads these eleven columns by position, in this order.
		sBuilder.append("SELECT FId, FTBillId,FTENTITYKEY, FTENTRYKEY, FTId,FSBillId,FSENTITYKEY, FSENTRYKEY, FSId,FSTENANTID,FSACCOUNTID ", new Object[0]);
		sBuilder.append("FROM  ", new Object[0]).append(this.trackerTypes.getEntryTrackerType().getAlias(), new Object[0]).append(" ", new Object[0]);
		if (tBillIds.length == 1) {
			sBuilder.append("WHERE FTBillId = ? ", new Object[0]);
			params.add(new SqlParameter(FTBILL_ID, -5, tBillIds[0]));
		} else {
			sBuilder.append("WHERE ", new Object[0]);
			sBuilder.appendIn("FTBillId", tBillIds);
		}
		sBuilder.append(" ", params.toArray(new Object[params.size()]));
		
		ResultSetHandler<List<CtBillEntryLk>> action = new ResultSetHandler<List<CtBillEntryLk>>() {        
            public List<CtBillEntryLk> handle(ResultSet rs) throws Exception {
            	List<CtBillEntryLk> ctBillEntryLks = new ArrayList<>(16);
            	while (rs.next()) {
            		
            		//跟踪表主键
            		Long id = rs.getLong(1);
            		//目标单ID
            		Long billId = rs.getLong(2);
            		//目标实体KEY
            		String tEntityKey = rs.getString(3);
            		//目标分录类型
            		String tEntryKey = rs.getString(4);
            		//目标分录ID
            		Long tId = rs.getLong(5);
            		//源单ID
            		Long sBillId = rs.getLong(6);
            		//源单实体KEY
            		String sEntityKeyF = rs.getString(7);
            		//源分录类型Key
            		String sEntryKey = rs.getString(8);
            		//源分录ID
            		Long sId = rs.getLong(9);
            		//源租户ID
            		String sTenantCodeF = rs.getString(10);
            		//源账套ID
            		String sAccountIdF = rs.getString(11);
            		
            		//源单ID，源单实体KEY，源租户ID，源账套ID，都相等时才取
            		if (!sBillIds.contains(sBillId) 
            			|| !sEntityKey.equals(sEntityKeyF) 
            			|| !sAccountId.equals(sAccountIdF)
                        || !sTenantCode.equals(sTenantCodeF)
                    ) {
            			// A row is kept only when its source bill id is in sBillIds and its source
            			// entity, account and tenant all equal the arguments. Example: a row whose
            			// source tenant differs is skipped even when its source bill id matches.
            			// The string arguments must be non-null, since equals is called on them.
            			continue;
            		}
            		
            		CtBillEntryLk ctBillEntryLk = new CtBillEntryLk();
            		// Tenant, account and source entity are taken from the arguments, which equal
            		// the row values once the filter has passed.
            		ctBillEntryLk.setsTenantCode(sTenantCode);
            		ctBillEntryLk.setsAccountId(sAccountId);
            		//跟踪表主键
            		ctBillEntryLk.setId(id);
            		//目标单ID
            		ctBillEntryLk.settBillId(billId);
            		//目标实体KEY
            		ctBillEntryLk.settEntityKey(tEntityKey);
            		//目标关联分录类型Key
            		ctBillEntryLk.settEntryKey(tEntryKey);
            		//目标分录ID
            		ctBillEntryLk.settId(tId);
            		//源单ID
            		ctBillEntryLk.setsBillId(sBillId);
            		//源单实体KEY
            		ctBillEntryLk.setsEntityKey(sEntityKey);
            		//源分录类型Key
            		ctBillEntryLk.setsEntryKey(sEntryKey);
            		//源分录ID
            		ctBillEntryLk.setsId(sId);
            		
            		ctBillEntryLks.add(ctBillEntryLk);
            	}
                return ctBillEntryLks;
            }    
        };
        
        // Uses the same optional sharding-hint pattern as readEntryLkRows: the hint is set only
        // around the query and always closed.
        ShardingHintContext ctx = ShardingHinter.tryHint(targetSubMainType, tBillIds);
        List<CtBillEntryLk> ctBillEntryLkList = new ArrayList<>(16);
        if (ctx != null) {
        	try {
				ctx.set();
				ctBillEntryLkList = DB.query(new DBRoute(this.trackerTypes.getEntryTrackerType().getDBRouteKey()), sBuilder, action);
			} finally {
				ctx.close();
			}
        }else{
        	ctBillEntryLkList = DB.query(new DBRoute(this.trackerTypes.getEntryTrackerType().getDBRouteKey()), sBuilder, action);
        }
        
		return ctBillEntryLkList;
	}
	
	/**
	 *a[sBillId]
	 *	b[sEntryKey]
	 *		[sid]List<CtBillEntryLk>
	 */
	public Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> getTcLkRows(Long[] tBillIds, final List<Long> sBillIds, final String sTenantCode, final String sAccountId, final String sEntityKey) {
		// Builds a three-level index from source bill id to source entry key to source entry id,
		// ending in a list of link rows. Each level is created on first use. Example: two rows for
		// source entry 7 under entry key e of source bill 3 end up together in the list at
		// [3][e][7].
		List<CtBillEntryLk> ctBillEntryLks = readTcLkRows(tBillIds, sBillIds, sTenantCode, sAccountId, sEntityKey);
		Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> ctBillEntryLkMap = new HashMap<>(16);
		for (CtBillEntryLk ctBillEntryLk : ctBillEntryLks) {
			Map<String, Map<Long, List<CtBillEntryLk>>> billEntryLkMap = new HashMap<>(16);
			Long sBillId = ctBillEntryLk.getsBillId();
			if (ctBillEntryLkMap.containsKey(sBillId)) {
				billEntryLkMap = ctBillEntryLkMap.get(sBillId);
			}else{
				ctBillEntryLkMap.put(sBillId, billEntryLkMap);
			}
			
			Map<Long, List<CtBillEntryLk>> ctBillEntryLkList = new HashMap<>(16);
			String sEntryKeyF = ctBillEntryLk.getsEntryKey();
			if (billEntryLkMap.containsKey(sEntryKeyF)) {
				ctBillEntryLkList = billEntryLkMap.get(sEntryKeyF);
			}else{
				billEntryLkMap.put(sEntryKeyF, ctBillEntryLkList);
			}
			
			//同一源分录可能对应多条链接记录，故要用List存储
			List<CtBillEntryLk> ctBillEntrys = new ArrayList<>(16);
			Long sid = ctBillEntryLk.getsId();
			if (ctBillEntryLkList.containsKey(sid)) {
				ctBillEntrys = ctBillEntryLkList.get(sid);
			}else{
				ctBillEntryLkList.put(sid, ctBillEntrys);
			}
			ctBillEntrys.add(ctBillEntryLk);
		}
		return ctBillEntryLkMap;
	}
	
	/**
	 * Walks the index built by getTcLkRows. A missing bill, entry key or entry id, or an empty
	 * list, gives null.
	 */
	public static Long getTcLkRow(Long sBillId, final Long sTid, final String sEntryKey, final String tEntryKey, Map<Long, Map<String, Map<Long, List<CtBillEntryLk>>>> ctBillEntryLkMap) {
		if (!ctBillEntryLkMap.containsKey(sBillId)) {
			return null;
		}
		Map<String, Map<Long, List<CtBillEntryLk>>> billEntryLkMap = ctBillEntryLkMap.get(sBillId);
		if (!billEntryLkMap.containsKey(sEntryKey)) {
			return null;
		}
		Map<Long, List<CtBillEntryLk>> ctBillEntryLkList = billEntryLkMap.get(sEntryKey);
		if (!ctBillEntryLkList.containsKey(sTid)) {
			return null;
		}
		//查询到多条链接数据时，按目标分录类型过滤
		List<CtBillEntryLk> ctBillEntrys = ctBillEntryLkList.get(sTid);
		if (CollectionUtils.isEmpty(ctBillEntrys)) {
			return null;
		}
		// Filters the rows for the source entry down to those whose target entry key equals
		// tEntryKey. One match gives its tracking key, and no match gives null.
		List<CtBillEntryLk> ctBillEntryLks = ctBillEntrys.stream().filter(ctBillEntryLk -> tEntryKey.equals(ctBillEntryLk.gettEntryKey())).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(ctBillEntryLks)) {
			return null;
		}
		if (ctBillEntryLks.size() > 1) {
			// More than one match throws a RuntimeException, so the pair of source entry and
			// target entry key must be unique in the index.
			throw new RuntimeException("size is morethan one.");
		}
		return ctBillEntryLks.get(0).getId();
	}
	
}
