/*
 * Looks up bank categories in two ways. findBankCate matches a category by the first three
 * characters of a union number, then narrows multiple hits by the first two and then four
 * characters of the bank name. getBankCateId follows a bank account number to its opening bank and
 * returns that bank's category id, or 0.
 */
package kd.tmc.am.business.service.integration;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankCateHelper {
    private static final Log logger = LogFactory.getLog(BankCateHelper.class);
    public static DynamicObject findBankCate(String name, String unionNumber) {
        DynamicObject bankCate = null;
        // Takes the first three characters of the union number; for example, a union number
        // starting "102" selects categories whose type_code starts with "102".
        String unionNumPrefix = StringUtils.substring(unionNumber, 0, 3);
        // Excludes type codes equal to a single space from the match.
        QFilter typeCodeFilter = new QFilter("type_code", "like", unionNumPrefix + "%").and(new QFilter("type_code", "!=", " "));
        //根据金融机构编码和联行号前三位是否匹配来获取银行类别
        DynamicObject[] bankCateList = BusinessDataServiceHelper.load("bd_bankcgsetting", "id, logo, name", new QFilter[]{typeCodeFilter});
        // A single match wins outright; no match leaves the result null.
        if (bankCateList.length == 1) {
            bankCate = bankCateList[0];
        } else if (bankCateList.length > 1) {
            // 匹配名称前两位
            List<DynamicObject> list = Arrays.stream(bankCateList).filter(o-> {
                String cateName = o.getString("name");
                String namePrefix = StringUtils.substring(name, 0, 2);
                return cateName.startsWith(namePrefix);
            }).collect(Collectors.toList());
            // For example, if categories A, B and C share the prefix and only A starts with the
            // name's first two characters, A is returned.
            if (list.size() == 1){
                bankCate = list.get(0);
            }else if (list.size()>1) {
                // 匹配名称前四位
                list= list.stream().filter(o-> {
                    String cateName = o.getString("name");
                    String namePrefix = StringUtils.substring(name, 0, 4);
                    return cateName.startsWith(namePrefix);
                }).collect(Collectors.toList());
                // If the four-character test leaves zero or several categories, the result stays
                // null rather than picking one.
                if (list.size() == 1){
                    bankCate = list.get(0);
                }
            }
        }
        return bankCate;
    }

    /**
     * 根据银行账户获取银行类别的id
     * @param bankAcctNumber
     * @return bankcateId
     */
    public static Long getBankCateId(String bankAcctNumber){

        // The value 0 is returned both when the account number is empty and when no category is
        // found.
        long bankCateId=0;

        if (kd.bos.util.StringUtils.isNull(bankAcctNumber)){
            return bankCateId;
        }
        if (kd.bos.util.StringUtils.isNotEmpty(bankAcctNumber)) {
            QFilter qFilter = new QFilter("bankaccountnumber","=",bankAcctNumber);
            //获取银行账户对应的开户银行
            DynamicObject bankAcc = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "bank", new QFilter[]{qFilter});
            if( Objects.nonNull(bankAcc)){
                //获取开户银行对应的银行类别
                DynamicObject bank = bankAcc.getDynamicObject("bank");
                // Both the bank and its category reference may be missing; in either case the id
                // stays 0.
                if (bank != null && bank.getDynamicObject("bank_cate") != null) {
                    bankCateId = bank.getDynamicObject("bank_cate").getLong("id");
                }
            }
        }
        // Logged on every non-null path, including when the result is 0.
        logger.info("根据银行账号获取银行类别的bankCateId:"+bankCateId);
        return bankCateId;
    }
}
