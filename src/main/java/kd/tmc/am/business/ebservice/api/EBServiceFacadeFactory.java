/*
 * Lazily creates one shared EBServiceFacadeImpl and hands it to every caller, with creation and
 * return both done under a class-level lock.
 */
package kd.tmc.am.business.ebservice.api;

/**
 * description: 报文服务生产工厂
 *
 */
public class EBServiceFacadeFactory {

    private static IEBServiceFacade instance = null;

    /**
     * 获取银企接口单例
     */
    public static IEBServiceFacade getBankService() {
        synchronized(EBServiceFacadeFactory.class) {
            if (instance == null) {
				instance = new EBServiceFacadeImpl();
			}
            return instance;
        }
    }

}
