/*
 * Defines a Bradaria workflow step that turns on VPC flow logs for one subnet in Google Cloud. The
 * static DESCRIPTION declares the form the step shows: optional project, zone and access-key
 * fields, plus the required subnet zone and name. When the step runs, executeStep builds a
 * GcpManager from the whole configuration map, the step context and the injected pluginGroup. It
 * then calls enableFlowLogs with the two subnet values. Before and after that call it writes a
 * timestamped JSON log entry, and the second entry reports the elapsed seconds.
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
 * PROVIDER_NAME is a compile-time constant, which lets the annotation refer to it; DESCRIPTION
 * uses the same constant, so the registered name and the described name cannot drift apart.
 */
@Plugin(service = ServiceNameConstants.WorkflowStep, name = GcpConfigureVpcLogInstancePlugin.PROVIDER_NAME)
public class GcpConfigureVpcLogInstancePlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

  public static final String PROVIDER_NAME        = 'Gcp-Configure-Vpc-Log-Instance-Step'
  public static final String PROVIDER_TITLE       = 'GCP / Configure / VPC-Log'
  public static final String PROVIDER_DESCRIPTION = 'Enable log for GCP cloud instance'
  /**
   * These keys name the form properties in DESCRIPTION and are also the keys executeStep reads
   * from the configuration map, so a key must change in both places together.
   */
  public static final String PROJECT_ID           = 'projectId'
  public static final String ZONE                 = 'zone'
  public static final String ACCESS_KEY           = 'accessKey'
  public static final String SUBNET_ZONE          = 'subnetZone'
  public static final String SUBNET_NAME          = 'subnetName'

  /**
   * Groovy generates a getter and setter for this property, which is how the
   * ConfiguredBy<GcpPluginGroup> contract receives the group; executeStep only passes it on to
   * GcpPluginUtil.authenticationSettings.
   */
  GcpPluginGroup pluginGroup

  /**
   * Each map places fields in a named group on the form: "Credentials", "VM Properties" or
   * "Connection"; the storage variant passes extra flags to GcpPluginUtil.getRenderOpt.
   */
  final static Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials", false)
  final static Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Credentials", false, false, true)
  final static Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
  final static Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)

  /**
   * Built once, when the class loads, and shared by every instance; the boolean after each
   * description makes project, zone and access key optional, while subnet zone and subnet name are
   * required.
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
                                                             SUBNET_ZONE, 'Subnet Zone',
                                                             'The zone of the subnet.',
                                                             true, null, null, null,
                                                             renderingOptionsConfig
                                                         )
                                                     )
                                                     .property(
                                                         PropertyUtil.string(
                                                             SUBNET_NAME, 'Subnet Name',
                                                             'The name of the subnet.',
                                                             true, null, null, null,
                                                             renderingOptionsConfig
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

    // Groovy casts the map values to String; a missing key gives null, which is passed straight to
    // enableFlowLogs without any check here.
    String subnetZone = configuration.get(SUBNET_ZONE)
    String subnetName = configuration.get(SUBNET_NAME)

    // The optional project, zone and access-key fields are not read in this method; they reach the
    // manager only inside the configuration map handed over here.
    GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context, pluginGroup)

    // This metadata tags each message sent to the execution listener as JSON content, matching the
    // JsonOutput strings logged below.
    Map meta = new HashMap()
    meta.put("content-data-type", "application/json")

    // t1 is taken before the GCP call so the second log entry can report how long enableFlowLogs
    // took.
    Date t1 = new Date()
    def log = new ArrayList()
    log.add([date: t1, info: 'Enabling Flow Logs'])
    // The message is a JSON array with one entry, such as [{"date":…,"info":"Enabling Flow
    // Logs"}], logged at level 2 with the JSON metadata.
    context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    // If this call throws, the exception leaves executeStep and the timing entry below is never
    // logged.
    manager.enableFlowLogs(subnetZone, subnetName)

    Date t2 = new Date()
    // The list is cleared so that the second message again holds only one entry rather than
    // repeating the first.
    log.clear()
    // Groovy's / on two longs gives a decimal, so a 2500 ms difference is logged as 2.5 seconds
    // rather than being cut to 2.
    log.add([date: t2, info: "Started enabling flow logs after  ${((t2.getTime() - t1.getTime()) / 1000)} seconds"])
    context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

  }
}
