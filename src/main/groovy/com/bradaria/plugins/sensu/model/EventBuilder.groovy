/*
 * Builds an Event from workflow-step configuration with a fluent builder. The configuration,
 * entityName and entityNameSpace calls each return the builder so they can be chained. build then
 * reads the check values from the map using SensuEventWorkflowStep keys and joins them with the
 * entity metadata. configuration must be set before build, because the first map lookup fails on
 * null.
 */
package com.bradaria.plugins.sensu.model

import com.bradaria.plugins.sensu.SensuEventWorkflowStep

class EventBuilder{
Map<String, Object> configuration
String entityName
String entityNameSpace


EventBuilder configuration(Map<String, Object> configuration){
this.configuration = configuration
return this
}

EventBuilder entityName(String entityName){
this.entityName = entityName
return this
}

EventBuilder entityNameSpace(String entityNameSpace){
this.entityNameSpace = entityNameSpace
return this
}


public Event build(){
String checkName = configuration.get(SensuEventWorkflowStep.CHECK_NAME)
String checkOutput = configuration.get(SensuEventWorkflowStep.CHECK_OUTPUT)
String checkState = configuration.get(SensuEventWorkflowStep.CHECK_STATE)
Integer checkStatus = 0

// Groovy truth skips null and empty values, so the status stays 0; "2" gives 2, and non-numeric
// text throws NumberFormatException.
if (configuration.get(SensuEventWorkflowStep.CHECK_STATUS)){
checkStatus =  Integer.valueOf(configuration.get(SensuEventWorkflowStep.CHECK_STATUS) as String)
}
Boolean checkIsSilenced = false
if (configuration.get(SensuEventWorkflowStep.CHECK_IS_SILENCED)){
// Only the text "true", in any letter case, gives true; "yes" gives false.
checkIsSilenced =  Boolean.valueOf(configuration.get(SensuEventWorkflowStep.CHECK_IS_SILENCED) as String)
}
Integer checkInterval = 0
if (configuration.get(SensuEventWorkflowStep.CHECK_INTERVAL)){
checkInterval =  Integer.valueOf(configuration.get(SensuEventWorkflowStep.CHECK_INTERVAL) as String)
}
String checkHandlers = configuration.get(SensuEventWorkflowStep.CHECK_HANDLERS)

Entity entity = new Entity()
Metadata metadata = new Metadata()
metadata.name = this.entityName
metadata.namespace= entityNameSpace
entity.metadata = metadata
//check

Check  check = new Check()
Metadata checkMetadata = new Metadata()
checkMetadata.name = checkName
check.metadata = checkMetadata
check.isSilenced = checkIsSilenced
check.interval = checkInterval
check.output = checkOutput
check.state = checkState
check.status = checkStatus

// The multi-select's comma-separated value becomes one handler per item; with none chosen, no
// handlers are sent.
if (checkHandlers) {
    check.handlers = checkHandlers.split(",") as List
}


Event event = new Event()

event.check = check
event.entity = entity
return event

}





}
