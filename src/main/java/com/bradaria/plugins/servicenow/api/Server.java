/*
 * Holds one server record as strings and looks its values up by JSON key. Gson fills each
 * annotated field from the key named in its @SerializedName, while attributes is filled
 * separately; ServerDeserializerJson sets it to a string copy of every top-level key in the
 * record. getField maps a known key to its field and falls back to attributes only for other keys,
 * so both lookups use the same JSON key spelling.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Server {

    @SerializedName("short_description")
    private String shortDescription;
    @SerializedName("sys_id")
    private String sysId;
    @SerializedName("os_service_pack")
    private String osServicePack;
    @SerializedName("sys_class_name")
    private String sysClassName;
    @SerializedName("os_version")
    private String osVersion;
    /**
     * Counts and speeds such as cpu_core_count, cpu_count and cpu_speed are kept as String like
     * every other field, so a caller that needs a number must parse the text itself and handle
     * blank or non-numeric values.
     */
    @SerializedName("cpu_core_count")
    private String cpuCoreCount;
    @SerializedName("cpu_count")
    private String cpuCount;
    @SerializedName("cpu_type")
    private String cpuType;
    @SerializedName("asset_tag")
    private String assetTag;
    @SerializedName("os")
    private String os;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("host_name")
    private String hostname;
    @SerializedName("name")
    private String name;
    @SerializedName("cpu_speed")
    private String cpuSpeed;
    @SerializedName("os_domain")
    private String osDomain;
    @SerializedName("dns_domain")
    private String dnsDomain;
    @SerializedName("environment")
    private String environment;
    /**
     * Not annotated, so Gson would fill it only from a key literally named attributes.
     * ServerDeserializerJson overwrites it after parsing with its own map, keyed by the raw JSON
     * keys, including keys already mapped to fields above. It stays null on a Server built any
     * other way until setAttributes is called.
     */
    private Map<String, String> attributes;


    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getOsServicePack() {
        return osServicePack;
    }

    public void setOsServicePack(String osServicePack) {
        this.osServicePack = osServicePack;
    }

    public String getSysClassName() {
        return sysClassName;
    }

    public void setSysClassName(String sysClassName) {
        this.sysClassName = sysClassName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCpuCoreCount() {
        return cpuCoreCount;
    }

    public void setCpuCoreCount(String cpuCoreCount) {
        this.cpuCoreCount = cpuCoreCount;
    }

    public String getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(String cpuCount) {
        this.cpuCount = cpuCount;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getCpuSpeed() {
        return cpuSpeed;
    }

    public void setCpuSpeed(String cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public String getOsDomain() {
        return osDomain;
    }

    public void setOsDomain(String osDomain) {
        this.osDomain = osDomain;
    }

    public String getDnsDomain() {
        return dnsDomain;
    }

    public void setDnsDomain(String dnsDomain) {
        this.dnsDomain = dnsDomain;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * Returns the stored map itself, so entries changed through it show up in later getField
     * calls.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Return the value of a particular field by name
     */
    public String getField(String name) {
        // Needed because a switch on a null String throws NullPointerException; a null name yields
        // null instead.
        if (null==name) {
            return null;
        }
        // Cases use the JSON key spellings from the annotations, not the Java field names.
        // getField("host_name") returns hostname, but getField("hostname") falls through to
        // attributes. A listed key always returns its field, even when that field is null, and
        // never consults attributes.
        switch (name) {
            case "short_description":
                return getShortDescription();
            case "os_service_pack":
                return getOsServicePack();
            case "sys_class_name":
                return getSysClassName();
            case "os_version":
                return getOsVersion();
            case "cpu_core_count":
                return getCpuCoreCount();
            case "cpu_count":
                return getCpuCount();
            case "cpu_type":
                return getCpuType();
            case "asset_tag":
                return getAssetTag();
            case "os":
                return getOs();
            case "ip_address":
                return getIpAddress();
            case "host_name":
                return getHostname();
            case "name":
                return getName();
            case "cpu_speed":
                return getCpuSpeed();
            case "os_domain":
                return getOsDomain();
            case "dns_domain":
                return getDnsDomain();
            case "sys_id":
                return getSysId();
            case "environment":
                return getEnvironment();
            default:
                // Any other key is read from attributes. With no map set the result is null, the
                // same as for a key the map lacks.
                if (getAttributes()!=null) {
                    return getAttributes().get(name);
                } else {
                    return null;
                }
        }
    }

    @Override
    public String toString() {
        // Prints only sys_id, name, hostname and short_description. short_description is wrapped
        // in single quotes, and null fields print as the word null.
        return "{" +"sys_id:"+sysId + ", name:"+name + ", hostname: " + hostname +
                ", short_description:'" + shortDescription + '\'' + '}';
    }
}
