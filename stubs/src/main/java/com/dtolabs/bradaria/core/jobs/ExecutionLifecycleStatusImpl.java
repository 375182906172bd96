/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.jobs;

public class ExecutionLifecycleStatusImpl implements ExecutionLifecycleStatus {
    private final boolean successful;

    private ExecutionLifecycleStatusImpl(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() { return successful; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private boolean successful;

        public Builder successful(boolean successful) {
            this.successful = successful;
            return this;
        }

        public ExecutionLifecycleStatusImpl build() { return new ExecutionLifecycleStatusImpl(successful); }
    }
}
