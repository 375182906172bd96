/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import com.dtolabs.bradaria.core.common.Framework;
import com.dtolabs.bradaria.core.common.INodeSet;
import com.dtolabs.bradaria.core.data.DataContext;
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext;
import com.dtolabs.bradaria.core.storage.StorageTree;

public interface ExecutionContext {
    String getFrameworkProject();
    String getUser();
    Framework getFramework();
    INodeSet getNodes();
    ExecutionListener getExecutionListener();
    ExecutionLogger getExecutionLogger();
    StorageTree getStorageTree();
    DataContext getDataContext();
    SharedOutputContext getOutputContext();
}
