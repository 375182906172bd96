/*
 * Implements a Bradaria workflow step that asks Oracle Cloud to launch a compute instance from an
 * existing image. DESCRIPTION declares five optional connection properties, whose help texts say
 * blanks fall back to project or framework settings, and six required instance properties.
 * executeStep reads the six instance values and gets an OracleManager from
 * OracleCloudUtil.authenticationSettings using the same configuration and the step context. It
 * then passes the values to that manager in one create call and timestamps the call before and
 * after.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil
import groovy.json.JsonOutput

/**
 * Bradaria finds this step under the WorkflowStep service by PROVIDER_NAME, so renaming that
 * constant changes the identifier that job definitions refer to.
 */
@Plugin(service = 'WorkflowStep', name = OracleCreateResourceFromExistingPlugin.PROVIDER_NAME)
class OracleCreateResourceFromExistingPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = 'oracle-create-resource-from-existing-step'
    public static final String PROVIDER_TITLE = 'Oracle / Create / Instance / From / Existing'
    public static final String PROVIDER_DESCRIPTION = 'Create instance from an image'

    /**
     * These strings are property names in DESCRIPTION and also the lookup keys used on the
     * configuration map in executeStep, so each one must match in both places.
     */
    public static final String TENANT_ID = "tenantId"
    public static final String USER_ID = "userId"
    public static final String FINGERPRINT = "fingerprint"
    public static final String PRIVATE_KEY = "privateKey"
    public static final String REGION = "region"

    public static final String AVAILABILITY_DOMAIN = "availabilityDomain"
    public static final String DISPLAY_NAME = "displayName"
    public static final String COMPARTMENT_ID = "compartmentId"
    public static final String SHAPE = "shape"
    public static final String IMAGE_ID = "imageId"
    public static final String SUBNET_ID = "subnetId"

    /**
     * Each map is passed to properties in DESCRIPTION so the UI groups them under the section
     * title given as the first argument; the private key property uses its own map with different
     * flags.
     */
    static final Map<String,Object> renderingOptionsAuthentication = OracleCloudUtil.getRenderOpt('Credentials',false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = OracleCloudUtil.getRenderOpt('Connection',false,false,true)
    static final Map<String,Object> renderingOptionsConfig = OracleCloudUtil.getRenderOpt('VM Properties',false)
    static final Map<String,Object> renderingOptionsConnection = OracleCloudUtil.getRenderOpt('Connection',false)

    /**
     * Built once when the class loads and shared by every instance. The connection properties pass
     * false for required, so they may be left blank. The six instance properties pass true.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)

            //authentication properties
            .property(PropertyUtil.string(
                    TENANT_ID,
                    'Tenant Id',
                    'Oracle tenant Id. Leave blank to set it at project(project.oracle.tenant_id) of framework level(oracle.tenant_id)',
                    false,
                    null,
                    null,
                    null,
                    renderingOptionsConnection
            ))
            .property(PropertyUtil.string(
                    USER_ID,
                    'User Id',
                    'Oracle User Id. Leave blank to set it at project(project.oracle.user_id) of framework level(oracle.user_id)',
                    false,
                    null,
                    null,
                    null,
                    renderingOptionsConnection
            ))
            .property(PropertyUtil.string(
                    FINGERPRINT,
                    'Fingerprint',
                    'Oracle Fingerprint. Leave blank to set it at project(project.oracle.fingerprint) of framework level(oracle.fingerprint)',
                    false,
                    null,
                    null,
                    null,
                    renderingOptionsConnection
            ))
            .property(PropertyUtil.string(
                    PRIVATE_KEY,
                    'Private Key Path',
                    'Oracle private Key. Leave blank to set it at project(project.oracle.private_key_path) of framework level(oracle.private_key_path)',
                    false,
                    null,
                    null,
                    null,
                    renderingOptionsAuthenticationStorage
            ))
            .property(PropertyUtil.freeSelect(
                    REGION,
                    'Region',
                    'Oracle region to choose. Leave blank to set it at project(project.oracle.region) of framework level(oracle.region)',
                    false,
                    null,
                    OracleCloudUtil.REGIONS,
                    null,
                    null,
                    renderingOptionsConnection
            ))

            //resource properties
            .property(PropertyUtil.string(
                    AVAILABILITY_DOMAIN,
                    'Availability Domain',
                    'The availability domain of the instance. Example: Uocm:PHX-AD-1',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .property(PropertyUtil.string(
                    DISPLAY_NAME,
                    'Display Name',
                    'A user-friendly name. Does not have to be unique, and it\'s changeable.',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .property(PropertyUtil.string(
                    COMPARTMENT_ID,
                    'Compartment ID',
                    'The OCID of the compartment.',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .property(PropertyUtil.string(
                    SHAPE,
                    'Shape',
                    'The shape of an instance. The shape determines the number of CPUs, amount of memory, and other resources allocated to the instance.',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .property(PropertyUtil.string(
                    IMAGE_ID,
                    'Image ID',
                    'The OCID of the image used to boot the instance.',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .property(PropertyUtil.string(
                    SUBNET_ID,
                    'Subnet ID',
                    'The OCID of the subnet to create the VNIC in.',
                    true,
                    null,
                    null,
                    null,
                    renderingOptionsConfig
            ))
            .build()

    /**
     * Returns the shared static DESCRIPTION rather than building a new one on each call.
     */
    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        //Resource properties
        String availabilityDomain = configuration.get(AVAILABILITY_DOMAIN)
        // configuration.get returns an Object that Groovy casts to String on assignment, so an
        // absent key gives null rather than an error.
        String displayName = configuration.get(DISPLAY_NAME)
        String compartmentId = configuration.get(COMPARTMENT_ID)
        String shape = configuration.get(SHAPE)
        String imageId = configuration.get(IMAGE_ID)
        String subnetId = configuration.get(SUBNET_ID)

        //create compute instance
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration,context)
        // A HashMap with one content type entry, built fresh on each run.
        Map meta = new HashMap()
        meta.put("content-data-type","application/json")
        // t1 is taken after the manager is built, so the elapsed time measures only the create
        // call and not authentication.
        Date t1 = new Date()
        def log = new ArrayList()
        log.add([
                'date' : t1.format("yyyy/MM/dd HH:mm"),
                'info' : 'Creating Instance from Image'
        ])
        context.getLogger().log(2, JsonOutput.toJson(log), meta)
        // The arguments are positional, so their order must match the manager method's parameter
        // order. This class catches no exception, so any error from this call propagates out of
        // executeStep and ends the step before the second log entry is made.
        manager.createResourceFromExisting(availabilityDomain, displayName, compartmentId, shape, imageId, subnetId)
        Date t2 = new Date()
        // Clearing removes the start entry, so afterwards the list holds only the completion
        // entry.
        log.clear()
        // The elapsed time is a millisecond difference divided by 1000, which Groovy evaluates as
        // a BigDecimal; for example, 2500 ms gives 2.5 seconds. Date.format uses the JVM default
        // time zone and only minute precision, so both entries can show the same time.
        log.add([
                'date' : t2.format("yyyy/MM/dd HH:mm"),
                'info' : "Instance create request submitted successfully after ${(t2.getTime()-t1.getTime())/1000} seconds"
        ])
        context.getLogger().log(2, JsonOutput.toJson(log), meta)
    }
}
