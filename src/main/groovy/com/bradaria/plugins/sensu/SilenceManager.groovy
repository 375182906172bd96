/*
 * Creates, updates and deletes Sensu silenced entries through a Retrofit API, naming each entry
 * from its subscription and check as "subscription:check". createUpdateSilence builds a Silenced
 * from the step configuration and posts it. On a 409 conflict it edits the existing entry by name,
 * then fetches the entry and logs it as JSON. deleteSilence removes the entry with the same name.
 * Transport errors become ConnectionError step failures, non-success responses become EventFormat
 * failures, and an unparsable begin value becomes a ParseDate failure.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bradaria.plugins.sensu.model.Metadata
import com.bradaria.plugins.sensu.model.SensuParameters
import com.bradaria.plugins.sensu.model.SensuSilencedApi
import com.bradaria.plugins.sensu.model.Silenced
import retrofit2.Response

import java.util.concurrent.TimeUnit

class SilenceManager {

    public static final String SILENCE_SUBSCRIPTION = "subscription"
    public static final String SILENCE_NAMESPACE = "entityNameSpace"
    public static final String SILENCE_REASON = "reason"
    public static final String SILENCE_EXPIRED_ON_RESOLVED = "expire_on_resolve"
    public static final String SILENCE_EXPIRED = "expired"
    public static final String SILENCE_BEGIN = "begin"
    public static final String CHECK_NAME = "check_name"

    /**
     * Status returned by create when an entry with the same name already exists; it is the only
     * error status that leads to an edit instead of a failure.
     */
    public static final int SILENCE_EXISTS = 409

    SensuSilencedApi sensuSilencedApi
    SensuParameters sensuParameters

    SilenceManager(SensuParameters sensuParameters,SensuSilencedApi sensuSilencedApi){
        this.sensuSilencedApi = sensuSilencedApi
        this.sensuParameters = sensuParameters

    }

    /**
     * Creates a silenced, if it exists, edits it.
     * @param subscription
     * @param nameSpace
     * @param configuration
     * @param context
     */
    void createUpdateSilence(String subscription,String nameSpace,Map<String,Object> configuration, PluginStepContext context){
        String checkName = configuration.get(CHECK_NAME)
        // -1 is sent as the expire value when the configuration gives no expiry; a configured
        // value must be a numeric string.
        Integer expired = -1
        Boolean expireOnResolve = false
        if(configuration.get(SILENCE_EXPIRED)) {
            expired = Integer.valueOf((String) configuration.get(SILENCE_EXPIRED))
        }

        if(configuration.get(SILENCE_EXPIRED_ON_RESOLVED)) {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other
            // non-empty string leaves expireOnResolve false.
            expireOnResolve = Boolean.valueOf((String) configuration.get(SILENCE_EXPIRED_ON_RESOLVED))
        }

        String reason = configuration.get(SILENCE_REASON)
        String beginStr = configuration.get(SILENCE_BEGIN)
        // For subscription "linux" and check "cpu" the name is "linux:cpu"; edit, fetch and delete
        // all look the entry up by this same string, so it must match how create named it.
        String silencedName = "${subscription}:${checkName}"

        Silenced silenced = new Silenced()
        silenced.metadata = new Metadata()
        silenced.metadata.name = silencedName
        silenced.metadata.namespace = nameSpace
        silenced.check = checkName
        silenced.subscription = subscription
        silenced.expire = expired
        silenced.creator = context.getExecutionContext().user
        silenced.expireOnResolve = expireOnResolve
        silenced.reason = reason
        if(beginStr){
            try {
                // begin is an offset from now in epoch seconds: if the duration parses to 300 and
                // now is second 1,000,000, begin becomes 1,000,300. Any exception here, including
                // from parsing, is reported as ParseDate.
                long seconds = SensuUtil.parseTimeDuration(beginStr, TimeUnit.SECONDS)
                Date now = new Date()
                long begin = (now.getTime() / 1000).longValue() + seconds
                silenced.begin = begin
            }catch(Exception e){
                throw new StepException(e.message, SensuFailureReason.ParseDate)
            }
        }

        //create silenced
        def response = null
        try {
            // execute() throws only when the request cannot be completed; an HTTP error status
            // instead comes back as a response whose errorBody is set, which is handled below.
            response = sensuSilencedApi.createSilenced(silenced).execute()
        }catch(Exception e){
            context.getLogger().log(0,e.message)
            throw new StepException("Error creating Silenced: " + e.message, SensuFailureReason.ConnectionError)
        }
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        if(response.errorBody()){
            //if exists, update
            if(response.code() == SILENCE_EXISTS){
                try {
                    response = sensuSilencedApi.editSilenced(silencedName, silenced).execute()
                }catch(Exception e){
                    context.getLogger().log(0,e.message)
                    throw new StepException("Error editing Silenced: " + e.message, SensuFailureReason.ConnectionError)
                }
                if(response.errorBody()){
                    Gson gson = new Gson()
                    String error = response.errorBody().string()
                    context.getLogger().log(0,gson.toJson(error),meta)

                    throw new StepException(error,SensuFailureReason.EventFormat)
                }
            }else{
                Gson gson = new Gson()
                String error = response.errorBody().string()
                context.getLogger().log(0,gson.toJson(error),meta)

                throw new StepException(error,SensuFailureReason.EventFormat)
            }
        }
        // After a successful create or edit, the stored entry is fetched so the log shows what
        // Sensu actually holds.
        Response<Silenced> silencedResponse = null
        try {
            silencedResponse = sensuSilencedApi.getSilenced(silencedName).execute()
        }catch(Exception e){
            context.getLogger().log(0,e.message)
            throw new StepException("cannot get silenced info: " + e.message,SensuFailureReason.ConnectionError)
        }

        // A failed fetch is only logged; the step still succeeds because the silence was already
        // written.
        if(silencedResponse.errorBody()){
            context.getLogger().log(0,silencedResponse.errorBody().string(),meta)
        }else {
            def silencedInfo = silencedResponse.body()
            meta.put("content-data-type", "application/json")
            GsonBuilder gsonBuilder = new GsonBuilder()
            Gson gson = gsonBuilder.create()
            context.getLogger().log(2, gson.toJson(silencedInfo), meta)
        }
    }

    /**
     * Deletes the silenced entry for the subscription and check.
     * @param subscription
     * @param configuration
     * @param context
     */
    void deleteSilence(String subscription,Map<String,Object> configuration, PluginStepContext context){
        String checkName = configuration.get(CHECK_NAME)

        String silencedName = "${subscription}:${checkName}"
        Response response = null
        try{
            // No existence check is made first, so deleting a name Sensu does not know returns an
            // error status and fails the step below.
            response = sensuSilencedApi.deleteSilenced(silencedName).execute()
        }catch(Exception e){
            context.getLogger().log(0,e.message)
            throw new StepException("Error deleting Silenced: " + e.message, SensuFailureReason.ConnectionError)
        }
        Map meta = new HashMap()
        if(response.errorBody()){
            meta.put("content-data-type", "application/json")
            String error = response.errorBody().string()
            context.getLogger().log(0,error,meta)
            throw new StepException(error,SensuFailureReason.EventFormat)
        }else{
            // Success is logged with empty metadata, unlike the JSON-typed error logs.
            context.getLogger().log(2,"Silence ${silencedName} deleted",meta)
        }
    }
}
