/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.jobs;

import com.dtolabs.bradaria.core.execution.ExecutionLifecyclePluginException;
import com.dtolabs.bradaria.core.jobs.ExecutionLifecycleStatus;
import com.dtolabs.bradaria.core.jobs.JobExecutionEvent;

/** Called by the host before a job starts and after it ends. */
public interface ExecutionLifecyclePlugin {
    default ExecutionLifecycleStatus beforeJobStarts(JobExecutionEvent event) throws ExecutionLifecyclePluginException {
        return null;
    }

    default ExecutionLifecycleStatus afterJobEnds(JobExecutionEvent event) throws ExecutionLifecyclePluginException {
        return null;
    }
}
