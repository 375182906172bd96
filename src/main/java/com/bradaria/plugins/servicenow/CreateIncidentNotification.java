/*
 * Bradaria notification plugin that turns a job notification into a new ServiceNow incident.
 * postNotification resolves the server URL, user name and password key path, using the first value
 * that is set in this order: the instance field, then the plugin group, then the "servicenow.*"
 * entries of the config map. It then reads the password from key storage and hands everything to
 * CreateIncident, which checks the mandatory fields and sends the request. The request goes
 * through a ServiceNowAPI client whose Gson carries the IncidentRequest serializer.
 * dynamicProperties fills the configuration form with assignment groups, priority, urgency and
 * impact choices, and incident table fields read from the server. The platform must call
 * setServices and setPluginGroup first, because postNotification uses services unconditionally and
 * reads pluginGroup whenever an instance value is blank.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.storage.StorageTree;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.descriptions.SelectValues;
import com.dtolabs.bradaria.plugins.notification.NotificationPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentRequestSerializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.system.TableFields;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * custom Bradaria notification plugin to create ServiceNow incidents
 * www.servicenow.com
 */
@Plugin(service = "Notification", name = "Service-Now-Notification-Create")
@PluginDescription(title = "ServiceNow / Incident / Create", description = "Create a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class CreateIncidentNotification implements NotificationPlugin, DynamicProperties, AcceptsServices, DescriptionBuilder.Collaborator,ConfiguredBy<ServiceNowPluginGroup> {

    static Logger logger = LoggerFactory.getLogger(CreateIncidentNotification.class);

    public static String serviceName = "Service-Now-Notification-Create";

    /**
     * Project/framework-level settings injected through setPluginGroup; they are the second
     * fallback for url, login and passwordKeyStoragePath.
     */
    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(name = "caller", title = "Caller", description = "The caller id or username to assign", required = true)
    private String caller;

    /**
     * freeSelect lets the user type any code, and dynamicValues takes the offered choices from
     * dynamicProperties, which pairs "urgency" with the "select-urgency-list" property.
     */
    @SelectValues(freeSelect=true,dynamicValues=true,values={})
    @PluginProperty(name = "urgency", title = "Urgency", description = "Urgency code. If not set, the default value will be used")
    private String urgency;

    @SelectValues(freeSelect=true,dynamicValues=true,values={})
    @PluginProperty(name = "impact", title = "Impact", description = "Impact code. If not set, the default value will be used")
    private String impact;

    @SelectValues(freeSelect=true,dynamicValues=true,values={})
    @PluginProperty(name = "priority", title = "Priority", description = "Priority code. If not set, the default value will be used")
    private String priority;

    /**
     * Choices come from the "assignmentGroup" list that dynamicProperties reads from the server.
     */
    @SelectValues(freeSelect=true,dynamicValues=true,values={})
    @PluginProperty(name = "assignmentGroup", title = "Assignment Group", description = "Assignment Group. If not set, no value will be sent")
    private String assignmentGroup;

    @PluginProperty(name = "description", title = "Description", description = "Description to be used", required = false)
    @RenderingOptions({
    	@RenderingOption(key = "displayType", value = "MULTI_LINE")
    })
    private String description;
    
    /**
     * The form's selectable keys are the incident table fields that dynamicProperties returns
     * under "customFields"; the entered string is passed to CreateIncident as is.
     */
    @PluginProperty(name="customFields", title="Custom Fields", required=false)
    @RenderingOptions({
    	@RenderingOption(key="displayType", value="DYNAMIC_FORM")
    })
    private String customFields;
    
    // authentication
    @PluginProperty(name="url", title="Server URL", description="ServiceNow server URL. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({
    	// The three Authentication-group fields are instance-scoped; blank ones are filled during
    	// postNotification.
    	@RenderingOption(key="groupName", value="Authentication")
    })
    private String url;
    @PluginProperty(name="login", title="User name", description="ServiceNow User name. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({
    	@RenderingOption(key="groupName", value="Authentication")
    })
    private String login;
    /**
     * Holds a key storage path, not the password itself; the options limit the picker to entries
     * under "keys" that carry the password data-type tag.
     */
    @PluginProperty(name="password-key-storage-path", title="Password Key Storage Path", description="Key containing the password. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({
    	@RenderingOption(key="selectionAccessor", value="STORAGE_PATH"),
    	@RenderingOption(key="storage-path-root", value="keys"),
    	@RenderingOption(key="storage-file-meta-filter", value="Bradaria-data-type=password"),
    	@RenderingOption(key="groupName", value="Authentication")
    })
    private String passwordKeyStoragePath;
    private Services services;

    // set the context for this plugin
    public void setServices(Services services) {
        this.services = services;
    }

    /**
     * For example, with url blank on the instance and in pluginGroup, url becomes
     * config.get("servicenow.url"); if that is missing too, it stays unset and
     * checkStateForNotification decides the outcome. Resolved values are written back into the
     * fields, so later calls on the same instance start from them. Returns false when the check
     * fails, otherwise the result of executeForNotification.
     */
    public  boolean postNotification(String trigger, Map executionData, Map config) {
    	
		
		// get global values
		if(ServiceNowUtils.isNotSet(url)) {
			// not set at instance level, try project/framework level
			url = pluginGroup.url;
		}
		if(ServiceNowUtils.isNotSet(url)) {
			// not set at framework level, try global values
			url = (String) config.get("servicenow.url");
		}
		if(ServiceNowUtils.isNotSet(login)) {
			// not set at instance level, try project/framework level
			login = pluginGroup.login;
		}
		if(ServiceNowUtils.isNotSet(login)) {
			// not set at framework level, try global values
			login = (String) config.get("servicenow.login");
		}

		if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)) {
			// not set at instance level, try project/framework level
			passwordKeyStoragePath = pluginGroup.passwordKeyStoragePath;
		}
		if(ServiceNowUtils.isNotSet(passwordKeyStoragePath)) {
			// not set at framework level, try global values
			passwordKeyStoragePath = (String) config.get("servicenow.password-key-storage-path");
		}

		// Short description is built from the job data, not from a plugin property; see
		// extractDescription.
		String shortDescription = extractDescription(trigger, executionData);

		// Retrieve password from key storage and store it as a single string
    	StorageTree storageTree = services.getService(KeyStorageTree.class); 
    	
		// Reads the secret stored at the resolved path as a single string.
		String password = ServiceNowUtils.getPrivateKeyStorageData(passwordKeyStoragePath, storageTree);

		// Argument order must match the constructor: url, login, password, caller, description,
		// urgency, impact, priority, shortDescription, assignmentGroup, customFields, pluginGroup.
		CreateIncident createIncident = new CreateIncident(
				url,
				login,
				password,
				caller,
				description,
				urgency,
				impact,
				priority,
				shortDescription,
				assignmentGroup,
				customFields,
				pluginGroup
		);

		// Check that mandatory fields are set
		boolean isOk = createIncident.checkStateForNotification();
		// Returning here means no API client is built and no request is sent.
		if (!isOk){
			return false;
		}

		// Create Gson instance with custom Serializer
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The custom serializer decides how IncidentRequest is written as JSON for the API.
		gsonBuilder.registerTypeAdapter(IncidentRequest.class, new IncidentRequestSerializerJson());
		Gson gson = gsonBuilder.create();

		// The client uses the resolved credentials and this class's slf4j logger.
		ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, gson, logger);

		return createIncident.executeForNotification(service);
    }

	/**
	 * Example: project "ops", group "db/backup", name "nightly", status "failed" gives "[ops]
	 * db/backup/nightly (failed)"; when isSet rejects the group text, the group and its slash are
	 * dropped, giving "[ops] nightly (failed)".
	 */
	String extractDescription(String trigger, Map executionData) {
		// Extract the job name/group out of the executionData
		Map jobdata = (Map) executionData.get("job");
		// Expects executionData to hold a "job" map whose "group" value is non-null, since
		// toString is called on it unconditionally.
		Object groupPath = jobdata.get("group");
		Object jobname = jobdata.get("name");

		// Configure if there's group info available:
		String jobgroup =
				ServiceNowUtils.isSet(groupPath.toString()) ?
						groupPath + "/" :
						"";

		return "[" + jobdata.get("project") + "] " + jobgroup + jobname + " (" + executionData.get("status") + ")";
	}

	/**
	 * Builds the values shown in the configuration form. Keys are returned in insertion order:
	 * "assignmentGroup", then the select lists, then "customFields".
	 */
	public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues,Services services){
		Map<String,Object> list = new LinkedHashMap<String, Object>();
		//Create a Map<String,String> from project and framework values
		Map<String, String> authentication = new LinkedHashMap<String, String>();
		// Only non-null values are copied; absent keys are left for
		// resolveAuthenticationDynamicProperties, which also receives pluginGroup.
		if (projectAndFrameworkValues.get("url") != null){
			authentication.put("url", projectAndFrameworkValues.get("url").toString());
		}
		if (projectAndFrameworkValues.get("login") != null){
			authentication.put("login", projectAndFrameworkValues.get("login").toString());
		}
		if (projectAndFrameworkValues.get("password-key-storage-path") != null){
			authentication.put("password-key-storage-path", projectAndFrameworkValues.get("password-key-storage-path").toString());
		}
		Map<String, String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);
		//Check authentication parameters
		if (ServiceNowUtils.isNotSet(authenticationParameters.get("url")) || ServiceNowUtils.isNotSet(authenticationParameters.get("login")) || ServiceNowUtils.isNotSet(authenticationParameters.get("password-key-storage-path"))){
			// Without all three values no server call is made and the form gets an empty map.
			logger.debug("url or authentication not set");
			return list;
		}
		// A failure in any lookup is logged at debug level only; entries added before it stay in
		// list and are still returned.
		try{
			//Extract list of assignmentgroups
			List<String> assignmentGroups = ServiceNowUtils.getGroups(authenticationParameters, services);

			if (assignmentGroups!=null){
				list.put("assignmentGroup",assignmentGroups);
			}

			// Configure Priority,Urgency and Impact from plugin parameters if they are set
			Map<String,String> freeSelectOptions = new HashMap<String,String>();
			// Each select property is paired with the property that holds its option list;
			// processDynamicProperties reads those values from projectAndFrameworkValues.
			freeSelectOptions.put("priority","select-priority-list");
			freeSelectOptions.put("urgency","select-urgency-list");
			freeSelectOptions.put("impact","select-impact-list");
			Map<String, Object> finalList = ServiceNowUtils.processDynamicProperties(projectAndFrameworkValues,freeSelectOptions);
			list.putAll(finalList);

			// Get Custom fields
			List<TableFields> incidentFields = ServiceNowUtils.getIncidentFields(authenticationParameters, services);
			// The TreeMap orders fields by element name, mapping each to its column label; fields
			// with an empty element are skipped, and getElement() must not return null.
			if (incidentFields!=null){
				Map<String,String> fields = new TreeMap<>();
				for (TableFields field:incidentFields) {
					if (!field.getElement().isEmpty())
						fields.put(field.getElement(),field.getColumnLabel());
				}
				list.put("customFields",fields);
			}
		}catch(Exception e){
			logger.debug(e.getMessage() );
		}
		return list;
	}

	// Configure Framework mapping for fixed values set on Bradaria configuration
	@Override
	public void buildWith(DescriptionBuilder builder){
		// Links each instance property to the framework property read as the last fallback in
		// postNotification.
		builder.frameworkMapping("url", "servicenow.url");
		builder.frameworkMapping("login", "servicenow.login");
		builder.frameworkMapping("password-key-storage-path", "servicenow.password-key-storage-path");
	}

	/**
	 * The platform calls this with the group settings; postNotification dereferences pluginGroup
	 * whenever an instance value is blank.
	 */
	@Override
	public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
		this.pluginGroup = pluginGroup;
	}
}
