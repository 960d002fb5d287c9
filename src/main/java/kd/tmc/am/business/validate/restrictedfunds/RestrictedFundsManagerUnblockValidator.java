/*
 * A validator whose validate method adds no errors and never throws.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import kd.bos.entity.validate.AbstractValidator;

public class RestrictedFundsManagerUnblockValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
