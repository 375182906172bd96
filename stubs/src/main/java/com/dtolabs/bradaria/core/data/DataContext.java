/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.data;

import java.util.Map;

/** Context data by group and key, such as job.id. */
public interface DataContext extends Map<String, Map<String, String>> {
}
