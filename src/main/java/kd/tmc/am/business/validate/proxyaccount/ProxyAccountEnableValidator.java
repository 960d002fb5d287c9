/*
 * A validator whose validate method adds no errors and never blocks.
 */
package kd.tmc.am.business.validate.proxyaccount;

import kd.bos.entity.validate.AbstractValidator;

public class ProxyAccountEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
