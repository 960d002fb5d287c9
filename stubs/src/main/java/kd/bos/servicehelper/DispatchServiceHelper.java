// Stand-in for the platform's kd.bos API: calls another app's micro-service. This module's own AmService runs for real;
// calls to other apps are recorded and answered with null.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import devkit.Outside;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("tmc".equals(cloudId) && "am".equals(appId) && "AmService".equals(serviceName)) {
            try {
                Object service = Class.forName("kd.tmc.am.business.service.AmService").getDeclaredConstructor().newInstance();
                for (Method m : service.getClass().getMethods()) {
                    if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                        return m.invoke(service, params);
                    }
                }
                throw new KDException(null, "AmService没有方法" + methodName);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(null, e.getCause().toString());
            } catch (ReflectiveOperationException e) {
                throw new KDException(null, e.toString());
            }
        }
        Outside.record(cloudId + "/" + appId, serviceName + "." + methodName, params);
        return null;
    }
}
