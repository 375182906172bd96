/*
 * Sends one Sensu event built by EventBuilder from the step configuration, for the entity named in
 * the connection parameters, and returns the API's response.
 */
package com.bradaria.plugins.sensu

import com.bradaria.plugins.sensu.model.Event
import com.bradaria.plugins.sensu.model.EventBuilder
import com.bradaria.plugins.sensu.model.SensuEventsApi
import com.bradaria.plugins.sensu.model.SensuParameters
import retrofit2.Response

class EventManager {

    SensuParameters sensuParameters
    SensuEventsApi sensuEventsApi

    EventManager(SensuParameters sensuParameters, SensuEventsApi sensuEventsApi) {
        this.sensuParameters = sensuParameters
        this.sensuEventsApi = sensuEventsApi
    }

    Response sendEvent(Map<String, Object> configuration) {
        Event event = new EventBuilder()
                .configuration(configuration)
                .entityName(sensuParameters.entityName)
                .entityNameSpace(sensuParameters.entityNameSpace)
                .build()
        return sensuEventsApi.sendEvent(event).execute()
    }
}
