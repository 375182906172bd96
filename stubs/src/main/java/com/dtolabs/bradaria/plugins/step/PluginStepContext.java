/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.step;

import com.dtolabs.bradaria.core.common.Framework;
import com.dtolabs.bradaria.core.common.INodeSet;
import com.dtolabs.bradaria.core.data.DataContext;
import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext;
import com.dtolabs.bradaria.core.storage.StorageTree;
import com.dtolabs.bradaria.plugins.PluginLogger;

/** What a step gets from the host: its logger, nodes, project, framework and execution context. */
public interface PluginStepContext {
    PluginLogger getLogger();
    String getFrameworkProject();
    Framework getFramework();
    INodeSet getNodes();
    int getStepNumber();
    DataContext getDataContext();
    SharedOutputContext getOutputContext();
    StorageTree getStorageTree();
    ExecutionContext getExecutionContext();

    /** The step context over an execution context. */
    static PluginStepContext of(final ExecutionContext ctx, final int stepNumber) {
        return new PluginStepContext() {
            public PluginLogger getLogger() { return ctx.getExecutionLogger(); }
            public String getFrameworkProject() { return ctx.getFrameworkProject(); }
            public Framework getFramework() { return ctx.getFramework(); }
            public INodeSet getNodes() { return ctx.getNodes(); }
            public int getStepNumber() { return stepNumber; }
            public DataContext getDataContext() { return ctx.getDataContext(); }
            public SharedOutputContext getOutputContext() { return ctx.getOutputContext(); }
            public StorageTree getStorageTree() { return ctx.getStorageTree(); }
            public ExecutionContext getExecutionContext() { return ctx; }
        };
    }
}
