/*
 * Turns a step's configuration map into a Check. configuration() stores the map and returns the
 * builder for chaining, then build() reads values under SensuCreateCheckWorkflowStep's key
 * constants. Calling build() before configuration() fails because the map is still null.
 */
package com.bradaria.plugins.sensu.model

import com.bradaria.plugins.sensu.SensuCreateCheckWorkflowStep

class CheckBuilder {

    Map<String, Object> configuration


    CheckBuilder configuration(Map<String, Object> conf){
        this.configuration = conf
        this
    }

    Check build() {
        Check check = new Check()

        String checkName = configuration.get(SensuCreateCheckWorkflowStep.CHECK_NAME)
        String checkNameSpace = configuration.get(SensuCreateCheckWorkflowStep.CHECK_NAMESPACE)
        String handlersList = configuration.get(SensuCreateCheckWorkflowStep.CHECK_HANDLERS)
        String subscriptionsList = configuration.get(SensuCreateCheckWorkflowStep.CHECK_SUBSCRIPTIONS)
        String checkCommand = configuration.get(SensuCreateCheckWorkflowStep.CHECK_COMMAND)
        String checkType = configuration.get(SensuCreateCheckWorkflowStep.CHECK_TYPE)

        String checkCron = configuration.get(SensuCreateCheckWorkflowStep.CHECK_CRON)
        // A missing or empty publish value leaves false. Boolean.valueOf gives true only for
        // "true" in any letter case, so "yes" gives false.
        Boolean checkPublish = false
        if (configuration.get(SensuCreateCheckWorkflowStep.CHECK_PUBLISH)) {
            checkPublish = Boolean.valueOf((String) configuration.get(SensuCreateCheckWorkflowStep.CHECK_PUBLISH))
        }
        Integer interval = 0
        // A missing or empty interval stays 0, while a non-numeric string makes Integer.valueOf
        // throw NumberFormatException.
        if (configuration.get(SensuCreateCheckWorkflowStep.CHECK_INTERVAL)) {
            interval = Integer.valueOf((String) configuration.get(SensuCreateCheckWorkflowStep.CHECK_INTERVAL))
        }

        Metadata metadata = new Metadata()

        check.setMetadata(metadata)

        check.getMetadata().setName(checkName)
        check.getMetadata().setNamespace(checkNameSpace)


        if (handlersList) {
            // Splits on commas with no trimming, so "a, b" yields "a" and " b".
            def handlers = handlersList.split(",")
            check.setHandlers([])
            handlers.each {
                check.getHandlers().push(it)
            }
        }

        if (subscriptionsList) {
            def subscriptions = subscriptionsList.split(",")
            check.setSubscriptions([])
            subscriptions.each {
                check.getSubscriptions().push(it)
            }
        }
        // The interval is set only for type "interval" with a positive value such as "60";
        // otherwise it stays null.
        if (checkType == "interval"){
            if (interval > 0){
                check.setInterval(interval)
            }
        }
        if (checkType == "cron") {
            check.setCron(checkCron)
        }

        check.setCommand(checkCommand)
        check.setPublish(checkPublish)

        check

    }

}
