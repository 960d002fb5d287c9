// Stand-in for the platform's kd.bos API: a logger.
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t);
}
