/*
 * Defines a Bradaria workflow step that creates a Google Cloud instance from an existing disk. Its
 * form, built once in the static DESCRIPTION, has optional project, zone and access-key fields
 * plus a required instance name, disk name and machine type. When the step runs, executeStep turns
 * the configuration, the step context and the injected pluginGroup into a GcpManager. It then
 * calls createResource with the three required values. A timestamped JSON log entry goes to the
 * execution listener before and after that call, and the second entry reports the elapsed seconds.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

/**
 * The annotation and DESCRIPTION share PROVIDER_NAME, so the step registers and describes itself
 * under the same name.
 */
@Plugin(service = ServiceNameConstants.WorkflowStep, name = GcpCreateResourcesPlugin.PROVIDER_NAME)
public class GcpCreateResourcesPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

  public static final String PROVIDER_NAME        = 'Gcp-create-resource-step'
  public static final String PROVIDER_TITLE       = 'GCP / Create / Resource'
  public static final String PROVIDER_DESCRIPTION = 'Create resource from disk'
  /**
   * The first three keys repeat those of the VPC-log step, and executeStep hands them to
   * GcpPluginUtil.authenticationSettings only inside the configuration map; the last three are
   * read directly.
   */
  public static final String PROJECT_ID           = 'projectId'
  public static final String ZONE                 = 'zone'
  public static final String ACCESS_KEY           = 'accessKey'
  public static final String INSTANCE_NAME        = 'instanceName'
  public static final String DISK_NAME            = 'diskName'
  public static final String MACHINE_TYPE         = 'machineType'

  /**
   * Filled through the Groovy-generated setter required by ConfiguredBy; it is used only as an
   * argument to GcpPluginUtil.authenticationSettings.
   */
  GcpPluginGroup pluginGroup

  final static Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials", false)
  final static Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Credentials", false, false, true)
  final static Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
  final static Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)

  /**
   * The boolean after each property's description marks INSTANCE_NAME, DISK_NAME and MACHINE_TYPE
   * as required, so the form demands them, while the connection and credential fields may stay
   * blank.
   */
  static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup.class)
            .description(PROVIDER_DESCRIPTION)
            .property(
                PropertyUtil.string(
                    PROJECT_ID, 'Project ID',
                    'GCP Project to chose. Leave blank to set it at ' +
                        'project(project.gcp.projectID) or framework' +
                        ' level(gcp.projectId)',
                    false, null, null, null,
                    renderingOptionsConnection
                )
            )

            .property(
                PropertyUtil.freeSelect(
                    ZONE, "Instance Zone",
                    'GCP Zone to chose. Leave blank to set it at ' +
                        'project(project.gcp.region) or framework level' +
                        '(gcp.region)',
                    false, null, GcpPluginUtil.ZONES, null, null,
                    renderingOptionsConnection
                )
            )
            .property(
                PropertyUtil.string(
                    ACCESS_KEY, 'Access Key',
                    'GCP Access Key to chose. Leave blank to set it at ' +
                        'project(project.gcp.access_key_path) or framework ' +
                        'level(gcp.access_key_path).',
                    false, null, null, null,
                    renderingOptionsAuthenticationStorage
                )
            )
            .property(
                PropertyUtil.string(
                    INSTANCE_NAME, 'Instance Name',
                    'Enter name for new instance (must be lowercase letters, numbers, and hyphens)',
                    true, null, null, null,
                    renderingOptionsConfig
                )
            )
            .property(
                PropertyUtil.string(
                    DISK_NAME, 'Disk Name',
                    'Enter name of disk name to base new instance off of', true,
                    null, null, null, renderingOptionsConfig
                )
            )
            .property(
                PropertyUtil.string(
                    MACHINE_TYPE, 'Machine Type',
                    'Enter machine type for new instance',
                    true, null, null, null, renderingOptionsConfig
                )
            )
            .build()

  @Override
  Description getDescription() {
    return DESCRIPTION
  }

  @Override
  void executeStep(final PluginStepContext context, final Map<String, Object> configuration)
      throws StepException {

    // A key absent from the map yields null here; no check is made before these values reach
    // createResource.
    String instanceName = configuration.get(INSTANCE_NAME)
    String diskName = configuration.get(DISK_NAME)
    String machineType = configuration.get(MACHINE_TYPE)

    GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context, pluginGroup)

    // The JSON content-type tag goes with both listener messages, whose bodies are JsonOutput
    // arrays.
    Map meta = new HashMap()
    meta.put("content-data-type", "application/json")

    // The start time is recorded before createResource so the elapsed time covers only the manager
    // call and the first log write.
    Date t1 = new Date()
    def log = new ArrayList()
    log.add([date: t1, info: 'Creating Instance'])
    context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    // An exception from createResource propagates out of the step and skips the "Created Instance"
    // entry.
    manager.createResource(instanceName, diskName, machineType)
    Date t2 = new Date()
    // Clearing the reused list keeps each logged array to a single entry.
    log.clear()
    // For example, t1 at 10 000 ms and t2 at 41 250 ms give 31 250 / 1000, which Groovy evaluates
    // as the decimal 31.25 seconds.
    log.add([date: t2, info: "Created Instance after  ${((t2.getTime() - t1.getTime()) / 1000)} seconds"])
    context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

  }
}
