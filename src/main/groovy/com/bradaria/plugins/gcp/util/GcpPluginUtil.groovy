/*
 * Shared static helpers for the GCP plugin steps: configuration key names, a fixed list of zone
 * names, property rendering options, and readers for Bradaria key storage. authenticationSettings
 * is the main path. It resolves the access key path, zone and project id from step configuration,
 * then project properties, then framework properties. It stops with a StepException if any of the
 * three is still unset, and otherwise reads the key from key storage and builds a GcpManager from
 * it. The key storage readers turn any failure into a StepException so callers deal with a single
 * exception type.
 */
package com.bradaria.plugins.gcp.util

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.core.storage.ResourceMeta
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.google.api.client.googleapis.services.AbstractGoogleClient
import com.bradaria.plugins.gcp.GcpPluginGroup
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.gcp.GcpManagerBuilder
import com.bradaria.plugins.gcp.plugin.GcpFailureReason
import groovy.transform.CompileStatic

import org.apache.commons.io.output.ByteArrayOutputStream

public class GcpPluginUtil{
    /**
     * The short names are looked up in the step configuration map, while the "gcp." and
     * "project.gcp." names are framework and project property keys used as fallbacks by
     * authenticationSettings.
     */
    public static final String ACCESS_KEY="accessKey"
    public static final String ZONE="zone"
    public static final String PROJECT_ID="projectId"
    public static final String FRAMEWORK_ACCESS_KEY="gcp.access_key_path"
    public static final String FRAMEWORK_ZONE="gcp.zone"
    public static final String FRAMEWORK_PROJECT_ID = "gcp.project_Id"
    public static final String PROJECT_ACCESS_KEY="project.gcp.access_key_path"
    public static final String PROJECT_ZONE="project.gcp.zone"
    public static final String PROJECT_PROJECT_ID="project.gcp.project_Id"
    public static final String USE_POD_SERVICE_ACCOUNT="usePodServiceAccount"
    /**
     * System property with the root URL of the Google APIs (e.g. http://127.0.0.1:8085/ for a local
     * stand-in); unset, the clients call Google's own.
     */
    public static final String ROOT_URL="gcp.root_url"

    static <T extends AbstractGoogleClient.Builder> T withRootUrl(T builder) {
        if (System.getProperty(ROOT_URL)) {
            builder.setRootUrl(System.getProperty(ROOT_URL))
        }
        builder
    }

    /**
     * Fixed zone names that callers can offer as choices; the list is not fetched from the cloud
     * API, so new zones appear only when added here.
     */
    public static List<String> ZONES=new ArrayList<String>(Arrays.asList(
            "asia-east1-a",
            "asia-east1-b",
            "asia-east1-c",
            "asia-east2-a",
            "asia-east2-b",
            "asia-east2-c",
            "asia-northeast1-a",
            "asia-northeast1-b",
            "asia-northeast1-c",
            "asia-northeast2-a",
            "asia-northeast2-b",
            "asia-northeast2-c",
            "asia-northeast3-a",
            "asia-northeast3-b",
            "asia-northeast3-c",
            "asia-south1-a",
            "asia-south1-b",
            "asia-south1-c",
            "asia-southeast1-a",
            "asia-southeast1-b",
            "asia-southeast1-c",
            "asia-southeast2-a",
            "asia-southeast2-b",
            "asia-southeast2-c",
            "australia-southeast1-a",
            "australia-southeast1-b",
            "australia-southeast1-c",
            "europe-central2-a",
            "europe-central2-b",
            "europe-central2-c",
            "europe-north1-a",
            "europe-north1-b",
            "europe-north1-c",
            "europe-west1-b",
            "europe-west1-c",
            "europe-west1-d",
            "europe-west2-a",
            "europe-west2-b",
            "europe-west2-c",
            "europe-west3-a",
            "europe-west3-b",
            "europe-west3-c",
            "europe-west4-a",
            "europe-west4-b",
            "europe-west4-c",
            "europe-west6-a",
            "europe-west6-b",
            "europe-west6-c",
            "northamerica-northeast1-a",
            "northamerica-northeast1-b",
            "northamerica-northeast1-c",
            "southamerica-east1-a",
            "southamerica-east1-b",
            "southamerica-east1-c",
            "us-central1-a",
            "us-central1-b",
            "us-central1-c",
            "us-central1-f",
            "us-east1-b",
            "us-east1-c",
            "us-east1-d",
            "us-east4-a",
            "us-east4-b",
            "us-east4-c",
            "us-west1-a",
            "us-west1-b",
            "us-west1-c",
            "us-west2-a",
            "us-west2-b",
            "us-west2-c",
            "us-west3-a",
            "us-west3-b",
            "us-west3-c",
            "us-west4-a",
            "us-west4-b",
            "us-west4-c"
    ))

    /**
     * Four mode names held as a private constant list.
     */
    private static List<String> MODES=new ArrayList<String>(Arrays.asList(
            "ON",
            "OFF",
            "ONLY_UP",
            "ONLY_SCALE_OUT"
    ))

    /**
     * Builds a rendering options map for a plugin property. GROUP_NAME is always set and each flag
     * adds its own entries, so getRenderOpt("Auth", true) gives two entries and
     * getRenderOpt("Auth", false, false, true) gives three, with key storage selection rooted at
     * "keys".
     */
    public static Map<String,Object> getRenderOpt(String value,boolean secondary, boolean password = false, boolean storagePassword = false){
        Map ret=new HashMap();
        ret.put(StringRenderingConstants.GROUP_NAME,value)
        if(secondary){
            ret.put(StringRenderingConstants.GROUPING,"secondary")
        }
        if(password){
            ret.put("displayType",StringRenderingConstants.DisplayType.PASSWORD)
        }

        if(storagePassword){
            ret.put(StringRenderingConstants.SELECTION_ACCESSOR_KEY,StringRenderingConstants.SelectionAccessor.STORAGE_PATH)
            ret.put(StringRenderingConstants.STORAGE_PATH_ROOT_KEY,"keys")
        }

        return ret
    }

    /**
     * Resolves a key storage path through the step's execution context and returns the stored
     * content as a stream that authenticationSettings hands to the GcpManager builder.
     */
    public static InputStream getAccessKeyFromKeyStorage(String path,PluginStepContext context){
        try{
            ResourceMeta contents = context.executionContext.storageTree.getResource(path).contents
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream()
            contents.writeContent(byteArrayOutputStream)
            // The stream returned comes from a second lookup of the same path on the storage tree.
            return context.executionContext.storageTree.getResource(path).contents.inputStream
        }catch (Exception e){
            // Any failure, including a path that does not exist, becomes a StepException that
            // carries the path and the KeyStorage failure reason.
            throw new StepException("error accessing ${path}: ${e.message}",GcpFailureReason.KeyStorage)
        }
    }
    /**
     * Each setting has three sources, tried from most to least specific. For example, if the
     * configuration has no zone and the project property project.gcp.zone is "us-east1-b", that
     * value is used and gcp.zone is never read.
     */
    public static GcpManager authenticationSettings(Map<String, Object> configuration, PluginStepContext context) {
        String keyPath = configuration.get(ACCESS_KEY)
        String zone = configuration.get(ZONE)
        String projectId = configuration.get(PROJECT_ID)

        // Groovy truth treats null and empty strings alike, so an empty configuration value also
        // falls through to the project property.
        if (!keyPath) {
            keyPath = context.getFramework().getProjectProperty(context.frameworkProject, PROJECT_ACCESS_KEY)
        }
        if (!zone) {
            zone = context.getFramework().getProjectProperty(context.frameworkProject, PROJECT_ZONE)
        }
        if (!projectId) {
            projectId = context.getFramework().getProjectProperty(context.frameworkProject, PROJECT_PROJECT_ID)
        }
        if (!keyPath) {
            keyPath = context.getFramework().getProperty(FRAMEWORK_ACCESS_KEY)
        }
        if (!zone) {
            zone = context.getFramework().getProperty(FRAMEWORK_ZONE)
        }
        if (!projectId) {
            projectId = context.getFramework().getProperty(FRAMEWORK_PROJECT_ID)
        }

        // All three values are checked before key storage is touched, so a missing zone or project
        // id fails without any storage access.
        if (!keyPath) {
            throw new StepException("Access Key must be set", GcpFailureReason.AuthenticationError)
        }
        if (!zone) {
            throw new StepException("Zone must be set", GcpFailureReason.AuthenticationError)
        }
        if (!projectId) {
            throw new StepException("Project Id must be set", GcpFailureReason.AuthenticationError)
        }
        // The key is read only after validation; a storage error surfaces as a KeyStorage failure,
        // not an AuthenticationError.
        InputStream accessKey = getAccessKeyFromKeyStorage(keyPath,context)

        return GcpManagerBuilder.builder()
                .accessKey(accessKey)
                .zone(zone)
                .projectId(projectId)
                .build()
    }
    /**
     * The steps that take the plug-in group: a value left out of the configuration is taken from the
     * group (secretKey, zone, projectId), then as above from project and framework properties.
     */
    public static GcpManager authenticationSettings(Map<String, Object> configuration, PluginStepContext context, GcpPluginGroup pluginGroup) {
        Map<String, Object> group = [(ACCESS_KEY): pluginGroup?.secretKey, (ZONE): pluginGroup?.zone, (PROJECT_ID): pluginGroup?.projectId]
        return authenticationSettings(group.findAll { it.value } + configuration.findAll { it.value }, context)
    }

    /**
     * The health check's form: projectId, accessKey (a key storage path) and zone, already resolved.
     */
    public static GcpManager healthCheckAuthSettings(Map<String, Object> configuration, KeyStorageTree keyStorage) {
        return GcpManagerBuilder.builder()
                .accessKey(getInputStreamFromKeyStorage(configuration.get(ACCESS_KEY) as String, keyStorage))
                .zone(configuration.get(ZONE) as String)
                .projectId(configuration.get(PROJECT_ID) as String)
                .build()
    }
    /**
     * Return password from key storage path
     * @param path
     * @param storage
     * @return
     */
    public static String getPasswordFromKeyStorage(String path, StorageTree storage){
        // Copies the whole stored resource into memory and returns it as text.
        try {
            ResourceMeta contents = storage.getResource(path).contents
            ByteArrayOutputStream bo = new ByteArrayOutputStream()
            contents.writeContent(bo)
            // The bytes are decoded with the platform default charset.
            return new String(bo.toByteArray())
        } catch (Exception e) {
            // Unlike the other readers, this message omits the path and passes no failure reason.
            throw new StepException("error accessing key storage: " + e.message)
        }
    }
    /**
     * Return keystore input stream
     * @param path
     * @param storage
     * @return
     */
    @CompileStatic
    public static InputStream getInputStreamFromKeyStorage(String path, StorageTree storage) {
        // Returns the resource's stream directly without buffering it, so the caller reads from
        // storage and should close the stream.
        try {
            ResourceMeta contents = storage.getResource(path).contents
            return contents.inputStream
        } catch (Exception e) {
            throw new StepException("error accessing ${path}: ${e.getMessage()}", GcpFailureReason.KeyStorage)
        }
    }
    public static boolean hasWildcards(String path){
        return path.matches(".*[?*]+.*")
    }
}
