// Stand-in for the platform's kd.bos API: outcome of an upgrade step.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
