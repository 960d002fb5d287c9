/*
 * Synchronizes mapped bank-enterprise accounts for proxy-inquiry account records. Each requested
 * id is first locked through a batch mutex. Ids that fail to lock become error results with a lock
 * message. Locked records are loaded and passed to a service from EBServiceFactory, run by an
 * executor, and its results are appended. Every requested id is released in the finally block
 * whether or not its lock was granted, and exceptions are logged and rethrown.
 */
package kd.tmc.am.business.ebservice.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.business.ebservice.service.EBServiceFactory;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.data.NoteResult;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.service.ebservice.service.IEBServiceExecutor;
import kd.tmc.fbp.service.ebservice.service.executor.EBServiceExecutor;

/**
 * 内外部银帐同步实现类
 *
 *
 */
public class EBServiceFacadeImpl implements IEBServiceFacade {
	/**
	 * Operation key for the mutex; the batch request and the batch release must use the same
	 * value, or the locks taken would not be the ones released.
	 */
	private final static String SYNC_MAPPED_ACCT = "syncMappedAcct";
	private static final Log logger = LogFactory.getLog(EBServiceFacadeImpl.class);

	public EBServiceFacadeImpl() {}

	/**
	 * 代理查询同步银企号
	 */
	@Override
	public List<NoteResult> syncMappedAcct(List<Long> draftIdList) {
		List<NoteResult> resultList = new ArrayList<>(); // 处理结果集
		List<String> requestSuccessIds = new ArrayList<>();
		List<Long> requestFailIds = new ArrayList<>();

		List<String> idLists = draftIdList.stream().map(String::valueOf).collect(Collectors.toList());
		// Ids are turned into strings because the mutex helper keys by string; the map holds true
		// for each id whose lock was obtained.
		Map<String, Boolean> lockResults = MutexServiceHelper.batchRequest(idLists, "am_proxyinquiryaccount", SYNC_MAPPED_ACCT);
		try {
			for (Map.Entry<String, Boolean> entry : lockResults.entrySet()) {
				String key = entry.getKey();// id
				if (entry.getValue()) {
					// 互斥成功
					requestSuccessIds.add(key);
				} else {
					// 互斥失败
					requestFailIds.add(Long.valueOf(key));
				}
			}

			if (requestFailIds.size() > 0) {
				// 处理加锁失败数据
				DynamicObject[] failDataArr = BusinessDataServiceHelper.load(requestFailIds.toArray(), EntityMetadataCache.getDataEntityType("am_proxyinquiryaccount"));
				TmcErrorCode tmcErrorCode = new TmcErrorCode();
				for (DynamicObject data : failDataArr) {
					NoteResult ebResult = new NoteResult();
					ebResult.setStatusCode(EBResultStatusCode.ERROR);
					ebResult.setErrMsg(tmcErrorCode.BILL_MUTEX_LOCK_WITH_NUMBER(data.getString("id")).getMessage());
					ebResult.setBillId(data.getLong("id")); // id
					resultList.add(ebResult);
				}
			}

			// 互斥成功数据
			List<Long> lockedIds = draftIdList.stream().filter(draft -> requestSuccessIds.contains(String.valueOf(draft))).collect(Collectors.toList());
			// Filtering the caller's list rather than the lock map keeps the caller's order. If
			// nothing was locked, only the lock errors are returned. Example: ids 1, 2, 3 with 2
			// held elsewhere give one error result for 2 and a sync call for 1 and 3.
			if (EmptyUtil.isEmpty(lockedIds)) {
				return resultList;
			}

			DynamicObject[] objs = BusinessDataServiceHelper.load(lockedIds.toArray(), EntityMetadataCache.getDataEntityType("am_proxyinquiryaccount"));

			// 代理查询同步银企
			IEBServiceExecutor executor = new EBServiceExecutor();
			IEBService<List<NoteResult>> service = EBServiceFactory.syncMappedAcct(Arrays.asList(objs));
			// 调用接口
			List<NoteResult> res = executor.execute(service);
			// Lock-failure results always come first in the list, followed by the executor's
			// results.
			resultList.addAll(res);
		} catch (Exception ex) {
			logger.error("代理查询同步银企异常：" + ex);
			throw ex;
		} finally {
			MutexServiceHelper.batchRelease(idLists, "am_proxyinquiryaccount", SYNC_MAPPED_ACCT);
		}

		return resultList;
	}

}
