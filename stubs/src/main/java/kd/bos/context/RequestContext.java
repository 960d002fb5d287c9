// Stand-in for the platform's kd.bos API: the current user, org, tenant and account (from the data file).
package kd.bos.context;

public class RequestContext {
    /**
     * One context held for the whole JVM and shared by every thread, where the platform keeps a
     * separate context for each request thread.
     */
    private static RequestContext current = new RequestContext();
    private long userId;
    private long orgId;
    private String tenantId = "";
    private String accountId = "";

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
