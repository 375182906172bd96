/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package org.bradaria.app.spi;

/** The server's services that a plug-in may ask for, such as key storage. */
public interface Services {
    <T> T getService(Class<T> type);
}
