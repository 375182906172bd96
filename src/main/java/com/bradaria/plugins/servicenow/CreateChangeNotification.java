/*
 * Implements a notification that opens a ServiceNow change when a job event fires.
 * postNotification resolves the url, login and password key path in three tiers: the plugin's own
 * property, then the injected plugin group, then the "servicenow.*" entries of the config map. It
 * then reads the password from key storage, builds a description from the execution data and hands
 * everything to CreateChange. It reports failure by returning false rather than throwing. The
 * plugin group and Services must be injected before postNotification runs, since both are used
 * directly.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.storage.StorageTree;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.notification.NotificationPlugin;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.Map;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin( service = "Notification", name = "Service-Now-Notification-Change-Create" )
@PluginDescription( title = "ServiceNow / Change / Create", description = "Create a ServiceNow Change request" )
@Group(ServiceNowPluginGroup.class)
public class CreateChangeNotification  implements NotificationPlugin, AcceptsServices,ConfiguredBy<ServiceNowPluginGroup>{

    /**
     * Shared across instances and handed to getAPI when the client is built.
     */
    static Logger logger = LoggerFactory.getLogger(CreateChangeNotification.class);
    /**
     * CreateChange uses this to build the property names in its error messages.
     */
    public static String serviceName = "Service-Now-Notification-Change-Create";

    /**
     * Set by setPluginGroup; supplies the second-tier connection values and is also passed to
     * CreateChange.
     */
    ServiceNowPluginGroup pluginGroup;


    @PluginProperty(name = "assignment group", title = "Assignment Group", description = "The assignment group name or Id to assign", required = true)
    private
    String assignment;



    @PluginProperty(name = "state", title = "State", description = "State code. If not set, the change will be in New status")
    private
    String state;


    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions(
            @RenderingOption(key = "groupName", value = "Authentication")
    )
    private
    String url;

    @PluginProperty(name = "login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions(
            @RenderingOption(key = "groupName", value = "Authentication")
    )
    private
    String login;

    @PluginProperty(name = "password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions({
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "storage-path-root", value = "keys"),
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-data-type=password"),
            @RenderingOption(key = "groupName", value = "Authentication")
    })
    private
    String passwordKeyStoragePath;

    /**
     * Set by setServices; postNotification takes the key storage tree from it.
     */
    private Services services;

    public void setServices(org.bradaria.app.spi.Services services) {
        this.services = services;
    }


    @Override
    public boolean postNotification(String trigger, Map executionData, Map config) {

        // Resolved values are written back into the fields, so a later call on the same instance
        // starts from them. For example, an empty url property with a group url set uses the group
        // url and never reads the config map.
        if(ServiceNowUtils.isNotSet(url)){
            this.url=pluginGroup.url;
        }

        if(ServiceNowUtils.isNotSet(url)){
            this.url = (String) config.get("servicenow.url");
        }

        if(ServiceNowUtils.isNotSet(login)){
            this.login=pluginGroup.login;
        }

        if(ServiceNowUtils.isNotSet(login)){
            this.login = (String) config.get("servicenow.login");
        }

        if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)){
            this.passwordKeyStoragePath=pluginGroup.passwordKeyStoragePath;
        }


        if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)){
            this.passwordKeyStoragePath=(String) config.get("servicenow.password-key-storage-path");
        }

        // Only the storage path is resolved from configuration; the password itself is read from
        // key storage at that path.
        StorageTree storageTree = services.getService(KeyStorageTree.class);

        String password=ServiceNowUtils.getPrivateKeyStorageData(passwordKeyStoragePath,storageTree);


       String description=extractDescription(trigger, executionData);

        // No description property exists for notifications, so the generated job text becomes the
        // change's short description.
        CreateChange createChange = new CreateChange(url,login,password,assignment,description,state, pluginGroup);

        // CreateChange has already printed the validation failures, so returning false is enough
        // here.
        boolean isOk=createChange.checkStateForNotification();
        if(!isOk){
            return false;
        }

        ServiceNowAPI service= ServiceNowUtils.getAPI(url,login,password,logger);
        return createChange.executeForNotification(service);
    }


    /**
     * Reads the "job" map and the execution status. For example, project "ops", group
     * "web/deploy", name "restart" and status "failed" give "[ops] web/deploy/restart (failed)". A
     * group that is not set drops its part, giving "[ops] restart (failed)".
     */
    String extractDescription(String trigger, Map executionData){
        Map jobdata = (Map) executionData.get("job");
        Object groupPath = jobdata.get("group");
        Object jobname = jobdata.get("name");
        String jobgroup = ServiceNowUtils.isSet(groupPath.toString()) ? groupPath + "/" : "";

        return "[" + jobdata.get("project") + "] " + jobgroup + jobname + " (" + executionData.get("status") + ")";
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup=pluginGroup;
    }
}
