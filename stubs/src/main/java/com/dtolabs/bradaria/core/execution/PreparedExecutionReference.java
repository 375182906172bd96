/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import com.dtolabs.bradaria.core.jobs.JobReference;

import java.util.Date;
import java.util.Map;

/** An execution of a job, with its start time and metadata. */
public class PreparedExecutionReference implements ExecutionReference {
    private final JobReference job;
    private final Date dateStarted;
    private final Map<String, String> metadata;

    public PreparedExecutionReference(JobReference job, Date dateStarted, Map<String, String> metadata) {
        this.job = job;
        this.dateStarted = dateStarted;
        this.metadata = metadata;
    }

    public JobReference getJob() { return job; }
    public Date getDateStarted() { return dateStarted; }
    public Map<String, String> getMetadata() { return metadata; }
}
