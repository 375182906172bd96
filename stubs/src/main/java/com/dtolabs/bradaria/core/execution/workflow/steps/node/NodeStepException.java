/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow.steps.node;

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;

public class NodeStepException extends StepException {
    private final String nodeName;

    public NodeStepException(String message, FailureReason reason, String nodeName) {
        super(message, reason);
        this.nodeName = nodeName;
    }

    public NodeStepException(String message, Throwable cause, FailureReason reason, String nodeName) {
        super(message, cause, reason);
        this.nodeName = nodeName;
    }

    public NodeStepException(Throwable cause, FailureReason reason, String nodeName) {
        super(cause, reason);
        this.nodeName = nodeName;
    }

    public String getNodeName() { return nodeName; }
}
