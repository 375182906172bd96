/*
 * Notification plugin that adds a note to a ServiceNow change request when a job event fires.
 * postNotification fills each connection setting in three stages: the plugin's own property, then
 * the plugin group, then a "servicenow." key in the config map. It reads the password from key
 * storage through the injected Services, then delegates validation and the update to
 * NoteChangeNotification. services is dereferenced on every call and pluginGroup whenever a
 * property is blank, so both setters must have run first.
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
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.notification.NotificationPlugin;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.Map;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin(service = "Notification", name = "Service-Now-Notification-Change-Note")
@PluginDescription(title = "ServiceNow / Change / Note", description = "Add a Note to a ServiceNow Change Request")
@Group(ServiceNowPluginGroup.class)
public class NoteOnChangeNotification implements NotificationPlugin, AcceptsServices, ConfiguredBy<ServiceNowPluginGroup> {
    /**
     * Passed to the API client so HTTP activity is logged under this class.
     */
    static Logger logger = LoggerFactory.getLogger(NoteOnChangeNotification.class);

    /**
     * Also used by NoteChangeNotification to build the property names in its error messages.
     */
    public static String serviceName = "Service-Now-Notification-Change-Note";
    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(name="id", title = "Change Request", description = "ServiceNow Change Request Number.", required = true)
    private String id;

    /**
     * Optional here; when blank only the formatted job summary is posted.
     */
    @PluginProperty(name="note", title = "Note", description = "Note to add.")
    @RenderingOptions(@RenderingOption(
            key= "displayType",
            value="MULTI_LINE"
    ))
    private String note;

    @PluginProperty(name="url", title = "Server URL", description = "ServiceNow Server URL. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions(@RenderingOption(
            key = "groupName",
            value = "Authentication"
    ))
    private String url;

    @PluginProperty(name="login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions(@RenderingOption(
            key = "groupName",
            value = "Authentication"
    ))
    private String login;

    @PluginProperty(name="password-key-storage-path", title = "Password Key Storage Path",
            description = "Key containing the password. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions({
            @RenderingOption(
                    key = "selectionAccessor",
                    value = "STORAGE_PATH"
            ),
            @RenderingOption(
                    key = "storage-path-root",
                    value = "keys"
            ),
            @RenderingOption(
                    key = "storage-file-meta-filter",
                    value = "Bradaria-data-type=password"
            ),
            @RenderingOption(
                    key = "groupName",
                    value = "Authentication"
            )
    })
    private String passwordKeyStoragePath;
    /**
     * Injected through AcceptsServices; supplies the key storage tree.
     */
    private Services services;

    public void setServices(Services services) {
        this.services = services;
    }


    /**
     * The fallbacks write back into the fields, so values resolved on one call stay on this
     * instance for later calls. For example, if both the url property and the group url are blank,
     * the config entry "servicenow.url" is used.
     */
    public boolean postNotification(String trigger, Map executionData, Map config) {

        if(ServiceNowUtils.isNotSet(url)) {
            url = pluginGroup.url;
        }

        if(ServiceNowUtils.isNotSet(url)) {
                url = (String) config.get("servicenow.url");
        }

        if(ServiceNowUtils.isNotSet(login)){
            login = pluginGroup.login;
        }
        if(ServiceNowUtils.isNotSet(login)){
                login = (String) config.get("servicenow.login");
        }

        if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)){
            passwordKeyStoragePath = pluginGroup.passwordKeyStoragePath;
        }
        if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)){
            passwordKeyStoragePath = (String) config.get("servicenow.password-key-storage-path");
        }

        StorageTree storageTree = services.getService(KeyStorageTree.class);
        // The password is read using whichever key path won the fallback chain.
        String password = ServiceNowUtils.getPrivateKeyStorageData(passwordKeyStoragePath, storageTree);

        // A non-null password here means the constructor's fallback to the group's path field is
        // not used for it.
        NoteChangeNotification noteChange = new NoteChangeNotification(url, login, password, id, note, pluginGroup);
        // False only when no change number is set; missing connection settings throw from
        // checkState instead.
        boolean isOk = noteChange.checkState();
        if(!isOk) return false;

        // This overload is called without a custom Gson, unlike the workflow step.
        ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, logger);
        // The boolean reports whether the update went through; lookup and network errors give
        // false.
        return noteChange.execute(service, trigger, executionData);

    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
