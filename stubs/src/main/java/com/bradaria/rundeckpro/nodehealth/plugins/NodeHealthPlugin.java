/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.bradaria.rundeckpro.nodehealth.plugins;

import com.dtolabs.bradaria.core.common.INodeEntry;
import org.bradaria.app.spi.Services;

import java.util.Map;

/** A node health check: reports a node as healthy, unhealthy or unknown, with a message and details. */
public interface NodeHealthPlugin {

    NodeHealth getNodeHealth(String project, INodeEntry node, Services services);

    /** The health of one node. */
    class NodeHealth {
        public final String status;
        public final String message;
        public final Map<String, ?> info;
        public final Throwable error;

        NodeHealth(String status, String message, Map<String, ?> info, Throwable error) {
            this.status = status;
            this.message = message;
            this.info = info;
            this.error = error;
        }

        @Override
        public String toString() {
            return status + (message != null ? " " + message : "") + (info != null ? " " + info : "")
                    + (error != null ? " error=" + error.getMessage() : "");
        }
    }

    static NodeHealth healthy(String message) { return new NodeHealth("HEALTHY", message, null, null); }

    static NodeHealth healthy(Map<String, ?> info) { return new NodeHealth("HEALTHY", null, info, null); }

    static NodeHealth unhealthy(String message) { return new NodeHealth("UNHEALTHY", message, null, null); }

    static NodeHealth unhealthy(String message, Map<String, ?> info) { return new NodeHealth("UNHEALTHY", message, info, null); }

    static NodeHealth unknown(String message, Throwable error) { return new NodeHealth("UNKNOWN", message, null, error); }
}
