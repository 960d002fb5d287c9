/*
 * Entry points for importing financial organisations and bank accounts. Each method wraps the
 * matching transfer in a new IntegrationHandler and returns the result map from its transfer call.
 */
package kd.tmc.am.business.service;

import java.util.Map;

import kd.tmc.am.business.service.integration.BankAccountTransfer;
import kd.tmc.am.business.service.integration.FinOrgTransfer;
import kd.tmc.am.business.service.integration.lib.IntegrationHandler;

public class AmService {

    public  Map<String,Object> transFinOrgDataFromEas(Map<String,Object> param){
        IntegrationHandler handle = new IntegrationHandler(new FinOrgTransfer());
        return handle.transfer(param);
    }

    public  Map<String,Object> transBankAccountDataFromEas(Map<String,Object> param){
        IntegrationHandler handle = new IntegrationHandler(new BankAccountTransfer());
        return handle.transfer(param);
    }

}
