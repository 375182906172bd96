/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.dispatcher;

import java.util.Objects;

/** Where data belongs: a step, or a step on one node. */
public class ContextView {
    private final Integer stepNumber;
    private final String nodeName;

    private ContextView(Integer stepNumber, String nodeName) {
        this.stepNumber = stepNumber;
        this.nodeName = nodeName;
    }

    public static ContextView step(int step) { return new ContextView(step, null); }
    public static ContextView nodeStep(int step, String node) { return new ContextView(step, node); }

    public Integer getStepNumber() { return stepNumber; }
    public String getNodeName() { return nodeName; }
    public boolean isNodeStep() { return stepNumber != null && nodeName != null; }
    public boolean isStepOnly() { return stepNumber != null && nodeName == null; }

    public boolean equals(Object o) {
        return o instanceof ContextView && Objects.equals(stepNumber, ((ContextView) o).stepNumber)
                && Objects.equals(nodeName, ((ContextView) o).nodeName);
    }

    public int hashCode() { return Objects.hash(stepNumber, nodeName); }
}
