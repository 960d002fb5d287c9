/*
 * Creates the service that syncs proxy inquiry accounts for the given bills and reports one
 * NoteResult per bill.
 */
package kd.tmc.am.business.ebservice.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.service.ebservice.data.NoteResult;
import kd.tmc.fbp.service.ebservice.service.IEBService;

public class EBServiceFactory {

    public static IEBService<List<NoteResult>> syncMappedAcct(List<DynamicObject> bills) {
        return new SyncMappedAcctServiceImpl(bills);
    }
}
