package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

/**
 * Server row from a cmdb_ci_*_server table. Every attribute, including counts and CPU speed, is
 * kept as a string exactly as sent.
 */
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
    /**
     * The JSON key is host_name while the Java name is hostname. getField takes the JSON key.
     */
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

    /**
     * Looks fields up by their JSON key, not the Java field name: "host_name" works, but
     * "hostname" returns null. Matching is case-sensitive. An unknown name and a known but unset
     * field both return null, so a caller cannot tell them apart.
     */
    public String getField(String name) {
        // Required because a switch on a null String throws NullPointerException.
        if(null==name)return null;
        // A field added with a new @SerializedName is not reachable here until a matching case is
        // added.
        switch (name){
            case "short_description": return getShortDescription();
            case "os_service_pack": return getOsServicePack();
            case "sys_class_name": return getSysClassName();
            case "os_version": return getOsVersion();
            case "cpu_core_count": return getCpuCoreCount();
            case "cpu_count": return getCpuCount();
            case "cpu_type": return getCpuType();
            case "asset_tag": return getAssetTag();
            case "os": return getOs();
            case "ip_address": return getIpAddress();
            case "host_name": return getHostname();
            case "name": return getName();
            case "cpu_speed": return getCpuSpeed();
            case "os_domain": return getOsDomain();
            case "dns_domain": return getDnsDomain();
            case "sys_id": return getSysId();
        }
        return null;
    }


    @Override
    public String toString() {
        // Prints only the identifying fields and short_description.
        return "{sys_id:" + sysId + ", name:" + name + ", hostname: " + hostname + ", short_description:\'" + shortDescription + "\'}";
    }

}
