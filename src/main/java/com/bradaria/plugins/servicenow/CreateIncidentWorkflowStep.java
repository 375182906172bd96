/*
 * Bradaria workflow step that creates a ServiceNow incident from the step's properties.
 * executeStep resolves url, login and password key path through
 * ServiceNowUtils.resolveAuthenticationProperties, using the instance values, the plugin group and
 * the step context. It then reads the password from key storage through the execution context and
 * builds an API client whose Gson carries the IncidentRequest serializer. Finally it lets
 * CreateIncident run checkState and then execute. Unlike the notification variant,
 * shortDescription and description are required inputs and executeStep returns nothing, so
 * failures leave it only as StepException. dynamicProperties fills the form the same way as the
 * notification plugin, but returns nothing at all on an error.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.descriptions.SelectValues;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentRequestSerializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.system.TableFields;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bradaria.app.spi.Services;

/*
 * custom Bradaria workflow step plugin to create ServiceNow incidents
 * www.servicenow.com
 */
@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-Create")
@PluginDescription(title = "ServiceNow / Incident / Create", description = "Create a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class CreateIncidentWorkflowStep implements StepPlugin, DynamicProperties, DescriptionBuilder.Collaborator,ConfiguredBy<ServiceNowPluginGroup> {

    public static String serviceName = "Service-Now-Incident-Create";

	public final static List<String> groups = new ArrayList<String>();

	/**
	 * Set through setPluginGroup and passed to both authentication resolvers as the
	 * project/framework-level source.
	 */
	ServiceNowPluginGroup pluginGroup;

	// authentication
	@PluginProperty(name="url", title="Server URL", description="ServiceNow server URL. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
	@RenderingOptions({
			@RenderingOption(key="groupName", value="Authentication")
	})
	private String url;
	@PluginProperty(name="login", title="User name", description="ServiceNow User name. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
	@RenderingOptions({
			@RenderingOption(key="groupName", value="Authentication")
	})
	private String login;
	/**
	 * Stores a key storage path, not the password; the picker is limited to entries under "keys"
	 * tagged as password data.
	 */
	@PluginProperty(name="password-key-storage-path", title="Password Key Storage Path", description="Key containing the password. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
	@RenderingOptions({
			@RenderingOption(key="selectionAccessor", value="STORAGE_PATH"),
			@RenderingOption(key="storage-path-root", value="keys"),
			@RenderingOption(key="storage-file-meta-filter", value="Bradaria-data-type=password"),
			@RenderingOption(key="groupName", value="Authentication")
	})
	private String passwordKeyStoragePath;


	// plugin parameters
    @PluginProperty(name = "caller", title = "Caller", description = "The caller id or username to assign", required = true)
    private String caller;

    /**
     * Required here, while the notification plugin derives its short description from the job
     * data.
     */
    @PluginProperty(name = "shortDescription", title = "Short Description", description = "Short description to be used", required = true)
    private String shortDescription;

    /**
     * Free entry is allowed; offered choices come from dynamicProperties via the
     * "select-urgency-list" value.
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
     * Choices come from the groups dynamicProperties reads from the server.
     */
    @SelectValues(freeSelect=true,dynamicValues=true,values={})
    @PluginProperty(name = "assignmentGroup", title = "Assignment Group", description = "Assignment Group. If not set, no value will be sent")
    private String assignmentGroup;

    @PluginProperty(name = "description", title = "Description", description = "Description to be used", required = true)
    @RenderingOptions({
    	@RenderingOption(key = "displayType", value = "MULTI_LINE")
    })
    private String description;

	/**
	 * These three instance properties hold option lists as JSON; their names are the
	 * "select-*-list" keys that dynamicProperties pairs with priority, urgency and impact.
	 */
	@PluginProperty(name = "select-priority-list", title = "priority list", description = "priority list json format", scope=PropertyScope.Instance)
	private String priorityList;
	@PluginProperty(name = "select-urgency-list", title = "urgency list", description = "urgency list json format", scope=PropertyScope.Instance)
	private String urgencyList;
	@PluginProperty(name = "select-impact-list", title = "impact list", description = "impact list json format", scope=PropertyScope.Instance)
	private String impactList;

	/**
	 * Selectable keys come from the incident table fields returned under "customFields"; the
	 * entered string goes to CreateIncident as is.
	 */
	@PluginProperty(name="customFields", title="Custom Fields", required=false)
    @RenderingOptions({
    	@RenderingOption(key="displayType", value="DYNAMIC_FORM")
    })
    private String customFields;

    /**
     * Steps run in order: resolve credentials, read the password, build the client, construct
     * CreateIncident, check it, execute it.
     */
    @Override
	public void executeStep(PluginStepContext context,Map<String,Object> configuration) throws StepException {

        // Resolve the authentication values
		Map<String, String> authentication = new LinkedHashMap<String, String>();
		// Values are put in even when null, so the resolver sees all three keys.
		authentication.put("url", url);
		authentication.put("login", login);
		authentication.put("password-key-storage-path", passwordKeyStoragePath);

		Map<String, String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication,pluginGroup,context);

		// Retrieve password from key storage and store it as a single string
		String pass = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

		// Create Gson instance with custom Serializer
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The custom serializer decides how IncidentRequest is written as JSON for the API.
		gsonBuilder.registerTypeAdapter(IncidentRequest.class, new IncidentRequestSerializerJson());
		Gson gson = gsonBuilder.create();

		// Create ServiceNow API Authenticated client
		ServiceNowAPI service = ServiceNowUtils.getAPI(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), pass,gson,context.getLogger());


		// Argument order must match the constructor: url, login, password, caller, description,
		// urgency, impact, priority, shortDescription, assignmentGroup, customFields, pluginGroup.
		CreateIncident createIncident = new CreateIncident(
				url,
				login,
				pass,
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

		// Runs before execute, so its outcome is known before any request is sent.
		createIncident.checkState();

		// Execute plugin
		createIncident.execute(service);

    }

	/**
	 * Returns form values keyed "assignmentGroup", then the select lists, then "customFields", in
	 * insertion order.
	 */
	public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
		Map<String,Object> list = new LinkedHashMap<String, Object>();
		//Create a Map<String,String> from project and framework values
		Map<String, String> authentication = new LinkedHashMap<String, String>();
		// Only non-null values are copied, each through toString; absent keys are left for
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
			return list;
		}
		try{
			//Extract list of assignmentgroups
			List<String> assignmentGroups = ServiceNowUtils.getGroups(authenticationParameters, services);

			if (assignmentGroups!=null){
				list.put("assignmentGroup",assignmentGroups);
			}

			// Configure Priority,Urgency and Impact from plugin parameters if they are set
			Map<String,String> freeSelectOptions = new HashMap<String,String>();
			// Pairs each select property with the property holding its JSON option list, read from
			// projectAndFrameworkValues.
			freeSelectOptions.put("priority","select-priority-list");
			freeSelectOptions.put("urgency","select-urgency-list");
			freeSelectOptions.put("impact","select-impact-list");
			Map<String, Object> finalList = ServiceNowUtils.processDynamicProperties(projectAndFrameworkValues,freeSelectOptions);
			list.putAll(finalList);

			// Get Custom fields
			List<TableFields> incidentFields = ServiceNowUtils.getIncidentFields(authenticationParameters, services);
			// The TreeMap orders fields by element name, mapped to their column labels; fields
			// with an empty element are skipped.
			if (incidentFields!=null){
				Map<String,String> fields = new TreeMap<>();
				for (TableFields field:incidentFields) {
					if (!field.getElement().isEmpty())
						fields.put(field.getElement(),field.getColumnLabel());
				}
				list.put("customFields",fields);
			}
		}catch(Exception e){
			// Any failure replaces the partly filled map with an empty one, so the form gets no
			// dynamic values; nothing is logged.
			list = new LinkedHashMap<String, Object>();
		}
		return list;
	}

	// Configure Framework mapping for fixed values set on Bradaria configuration
	@Override
	public void buildWith(DescriptionBuilder builder){
		// Links each instance property to the "servicenow.*" framework property of the same
		// setting.
		builder.frameworkMapping("url", "servicenow.url");
		builder.frameworkMapping("login", "servicenow.login");
		builder.frameworkMapping("password-key-storage-path", "servicenow.password-key-storage-path");
	}

	/**
	 * The platform calls this with the group settings used by both resolvers.
	 */
	@Override
	public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
		this.pluginGroup = pluginGroup;
	}
}
