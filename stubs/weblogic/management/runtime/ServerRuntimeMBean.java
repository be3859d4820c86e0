/*
 * Stand-in for weblogic.management.runtime.ServerRuntimeMBean, which no registry serves: only what this project calls.
 */
package weblogic.management.runtime;

/**
 * The running server; its state is, for example, STARTING or RUNNING.
 */
public interface ServerRuntimeMBean {

    String getState();
}
