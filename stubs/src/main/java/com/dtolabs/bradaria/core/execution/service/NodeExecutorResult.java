/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.service;

import com.dtolabs.bradaria.core.common.INodeEntry;

public class NodeExecutorResult {
    private final INodeEntry node;
    private final int resultCode;

    public NodeExecutorResult(INodeEntry node, int resultCode) {
        this.node = node;
        this.resultCode = resultCode;
    }

    public INodeEntry getNode() { return node; }
    public int getResultCode() { return resultCode; }
    public boolean isSuccess() { return resultCode == 0; }
}
