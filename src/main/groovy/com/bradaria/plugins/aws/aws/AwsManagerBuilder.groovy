/*
 * Collects AWS credentials and a region through chained setters, each of which stores its value
 * and returns the same builder, then copies them into a new AwsManager when build() is called.
 * Nothing is validated, so a value that was never set reaches the manager as null. The setters can
 * be called in any order.
 */
package com.bradaria.plugins.aws.aws

@SuppressWarnings('FactoryMethodName')
class AwsManagerBuilder {
    String accessKeyId
    String secretKey
    String region

    /**
     * Create AwsManagerBuilder object
     * @return new AwsManagerBuilder instance
     */
    static AwsManagerBuilder builder() {
        new AwsManagerBuilder()
    }

    /**
     * accessKeyId setter
     * @param accessKeyId
     * @return the same AwsManagerBuilder instance
     */
    AwsManagerBuilder accessKeyId(final String accessKeyId) {
        this.accessKeyId = accessKeyId
        this
    }

    /**
     * secretKey setter
     * @param secretKey
     * @return the same AwsManagerBuilder instance
     */
    AwsManagerBuilder secretKey(final String secretKey) {
        this.secretKey = secretKey
        this
    }

    /**
     * A region setter
     * @param region
     * @return the same AwsManagerBuilder instance
     */
    AwsManagerBuilder region(final String region) {
        this.region = region
        this
    }

    /**
     * Build AwsManager instance
     * @return new AwsManager instance with provided params class instance
     */
    AwsManager build() {
        // Each call makes a separate manager from the current field values, so changing the
        // builder afterwards does not touch managers it has already built.
        final AwsManager aws = new AwsManager()
        aws.setAccessKeyId(accessKeyId)
        aws.setSecretKey(secretKey)
        aws.setRegion(region)
        aws
    }
}
