package kd.tmc.am.business.ebservice.api;

import java.util.List;

import kd.tmc.fbp.service.ebservice.data.NoteResult;

/**
 * description: 报文接口服务 facade， 供外部使用
 *
 */
public interface IEBServiceFacade {

	/**
	 * 代理查询同步银企号
	 */
	List<NoteResult> syncMappedAcct(List<Long> draftIdList);
}
