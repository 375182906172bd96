/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import com.dtolabs.bradaria.core.common.Framework;
import com.dtolabs.bradaria.core.common.INodeSet;
import com.dtolabs.bradaria.core.data.DataContext;
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext;
import com.dtolabs.bradaria.core.storage.StorageTree;

public class ExecutionContextImpl implements ExecutionContext {
    private String frameworkProject;
    private String user;
    private Framework framework;
    private INodeSet nodes;
    private ExecutionLogger logger;
    private StorageTree storageTree;
    private DataContext dataContext;
    private SharedOutputContext outputContext;

    public String getFrameworkProject() { return frameworkProject; }
    public String getUser() { return user; }
    public Framework getFramework() { return framework; }
    public INodeSet getNodes() { return nodes; }
    /**
     * This stub returns the logger as the execution listener, while the server's own class keeps a
     * separate listener.
     */
    public ExecutionListener getExecutionListener() { return logger; }
    public ExecutionLogger getExecutionLogger() { return logger; }
    public StorageTree getStorageTree() { return storageTree; }
    public DataContext getDataContext() { return dataContext; }
    public SharedOutputContext getOutputContext() { return outputContext; }

    public static Builder builder() {
        return new Builder();
    }

    /** A builder that starts from a copy of the given context. */
    public static Builder builder(ExecutionContext from) {
        return new Builder().frameworkProject(from.getFrameworkProject()).user(from.getUser())
                .framework(from.getFramework()).nodes(from.getNodes()).logger(from.getExecutionLogger())
                .storageTree(from.getStorageTree()).dataContext(from.getDataContext())
                .outputContext(from.getOutputContext());
    }

    public static class Builder {
        private final ExecutionContextImpl ctx = new ExecutionContextImpl();

        public Builder frameworkProject(String value) { ctx.frameworkProject = value; return this; }
        public Builder user(String value) { ctx.user = value; return this; }
        public Builder framework(Framework value) { ctx.framework = value; return this; }
        public Builder nodes(INodeSet value) { ctx.nodes = value; return this; }
        public Builder logger(ExecutionLogger value) { ctx.logger = value; return this; }
        public Builder storageTree(StorageTree value) { ctx.storageTree = value; return this; }
        public Builder dataContext(DataContext value) { ctx.dataContext = value; return this; }
        public Builder outputContext(SharedOutputContext value) { ctx.outputContext = value; return this; }

        public ExecutionContextImpl build() {
            ExecutionContextImpl copy = new ExecutionContextImpl();
            copy.frameworkProject = ctx.frameworkProject;
            copy.user = ctx.user;
            copy.framework = ctx.framework;
            copy.nodes = ctx.nodes;
            copy.logger = ctx.logger;
            copy.storageTree = ctx.storageTree;
            copy.dataContext = ctx.dataContext;
            copy.outputContext = ctx.outputContext;
            return copy;
        }
    }
}
