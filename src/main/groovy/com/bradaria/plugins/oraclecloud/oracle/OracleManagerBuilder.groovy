/*
 * Collects the five credential and region strings through chained setters, each returning the
 * builder itself, then copies them into a new OracleManager. Nothing is checked here, so unset
 * values reach the manager as null and are first used when it connects.
 */
package com.bradaria.plugins.oraclecloud.oracle

class OracleManagerBuilder {

    String tenantId
    String userId
    String fingerprint
    String privateKey
    String region

    static OracleManagerBuilder builder() {
        return new OracleManagerBuilder()
    }

    OracleManagerBuilder tenantId(String tenantId) {
        this.tenantId = tenantId
        return this
    }

    OracleManagerBuilder userId(String userId) {
        this.userId = userId
        return this
    }

    OracleManagerBuilder fingerprint(String fingerprint) {
        this.fingerprint = fingerprint
        return this
    }

    OracleManagerBuilder privateKey(String privateKey) {
        this.privateKey = privateKey
        return this
    }
    OracleManagerBuilder region(String region) {
        this.region = region
        return this
    }

    /**
     * Each call yields a separate manager from the values set so far.
     */
    OracleManager build() {
        OracleManager oracle = new OracleManager()
        oracle.setTenantId(this.tenantId)
        oracle.setUserId(this.userId)
        oracle.setFingerprint(this.fingerprint)
        oracle.setPrivateKey(this.privateKey)
        oracle.setRegion(this.region)
        return oracle
    }
}
