/*
 * Defines a Bradaria workflow step that asks Oracle Cloud, through OracleManager.createSnapshot, to
 * snapshot the file system whose OCID the user enters. The static DESCRIPTION sets up the form:
 * five optional connection fields, plus a required file system OCID and snapshot name. At run time
 * executeStep reads the two required values and gets an OracleManager from
 * OracleCloudUtil.authenticationSettings, passing the whole configuration and the step context. It
 * then makes one createSnapshot call, with a timestamped entry in a local list before and after.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil

/**
 * The name attribute must equal PROVIDER_NAME, because job definitions store that key to refer to
 * this step. Changing it changes which provider those definitions resolve to.
 */
@Plugin(service= ServiceNameConstants.WorkflowStep, name= OracleCreateSnapshotPlugin.PROVIDER_NAME)
public class OracleCreateSnapshotPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = "oracle-create-instance-snapshot-step"
    public static final String PROVIDER_TITLE = "Oracle / Create / Instance / Snapshot"
    public static final String PROVIDER_DESCRIPTION = "Creates Snapshot of an Instance"
    /**
     * Each key names a property in DESCRIPTION. The value the user enters comes back under the
     * same key in the configuration map given to executeStep.
     */
    public static final String TENANT_ID = "tenantId"
    public static final String USER_ID = "userId"
    public static final String FINGERPRINT = "fingerprint"
    public static final String PRIVATE_KEY = "privateKey"
    public static final String REGION = "region"
    public static final String FILE_SYSTEM_ID = "fileSystemId"
    public static final String SNAPSHOT_NAME = "snapshotName"

    static final Map<String,Object> renderingOptionsAuthentication=OracleCloudUtil.getRenderOpt('Credentials',false)
    /**
     * Uses the same 'Connection' group as renderingOptionsConnection, but getRenderOpt gets two
     * extra arguments here. Only the private key property uses this map.
     */
    static final Map<String, Object> renderingOptionsAuthenticationStorage = OracleCloudUtil.getRenderOpt('Connection',false,false,true)
    static final Map<String,Object> renderingOptionsConfig=OracleCloudUtil.getRenderOpt('VM Properties',false)
    static final Map<String,Object> renderingOptionsConnection=OracleCloudUtil.getRenderOpt('Connection',false)

    /**
     * Built once when the class loads and shared by every instance. The five connection properties
     * have their required flag set to false, so a blank value passes form validation. Any fallback
     * for a blank value is left to authenticationSettings. Region is a freeSelect: it offers
     * OracleCloudUtil.REGIONS but still accepts a typed value.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(
                            TENANT_ID,
                            'Tenant Id',
                            "Oracle tenant Id. Leave blank to set it at project(project.oracle.tenant_id) of framework level(oracle.tenant_id)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            USER_ID,
                            'User Id',
                            "Oracle User Id. Leave blank to set it at project(project.oracle.user_id) of framework level(oracle.user_id)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            FINGERPRINT,
                            'Fingerprint',
                            "Oracle Fingerprint. Leave blank to set it at project(project.oracle.fingerprint) of framework level(oracle.fingerprint)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            PRIVATE_KEY,
                            'Private Key Path',
                            "Oracle private Key. Leave blank to set it at project(project.oracle.private_key_path) of framework level(oracle.private_key_path)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsAuthenticationStorage
                    )
            )
            .property(
                    PropertyUtil.freeSelect(
                            REGION,
                            'Region',
                            "Oracle region to choose. Leave blank to set it at project(project.oracle.region) of framework level(oracle.region)",
                            false,
                            null,
                            OracleCloudUtil.REGIONS,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            FILE_SYSTEM_ID,
                            'File System ID',
                            'The OCID of the file system to take a snapshot of.',
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            SNAPSHOT_NAME,
                            'Snapshot Name',
                            'Name of the snapshot. This value is immutable. It must also be unique with respect to all other non-DELETED snapshots on the associated file system.',
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }


    /**
     * Nothing here catches exceptions. If authenticationSettings or createSnapshot throws, the
     * method exits before the completion entry is added, and the step fails with that exception.
     */
    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // configuration.get returns Object, which Groovy casts to String on assignment. A key with
        // no entry gives null, which is passed on to createSnapshot unchanged.
        String fileSystemId = configuration.get(FILE_SYSTEM_ID)
        String snapshotName = configuration.get(SNAPSHOT_NAME)

        // The manager is built before t1 is taken, so the elapsed time covers only the
        // createSnapshot call and not authentication.
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration, context)

        Map meta = new HashMap()
        meta.put('content-data-type', 'application/json')

        Date t1 = new Date()
        def log = new ArrayList()
        log.add(date: t1.format("yyyy/MM/dd HH:mm"), info: 'Creating Snapshot request')

        manager.createSnapshot(fileSystemId,snapshotName)

        Date t2 = new Date()
        log.clear()
        // Clearing the list first leaves only the completion entry. Elapsed time is milliseconds
        // divided by 1000, and Groovy's / on whole numbers yields a BigDecimal, so 2500 ms reads
        // as 2.5 seconds, not 2.
        log.add(date: t2.format("yyyy/MM/dd HH:mm"), info: "Creating Snapshot request submitted successfully after ${(t2.getTime() - t1.getTime()) / 1000} seconds")

    }
}
