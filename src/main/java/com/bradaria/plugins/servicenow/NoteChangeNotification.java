/*
 * Builds an HTML comment from a job execution and posts it onto a ServiceNow change request. The
 * constructor takes connection settings, falling back to the plugin group's url, login and
 * passwordKeyStoragePath fields where an argument is null. checkState validates those settings.
 * execute looks the change up by its number, takes the first match's sys id, and sends an update
 * whose comments field holds formatNote's output. formatNote reads the nested "job", "context" and
 * "nodestatus" maps from the execution data and passes the interpolated values through escapeHtml.
 */
package com.bradaria.plugins.servicenow;

import com.bradaria.plugins.servicenow.api.Change;
import com.bradaria.plugins.servicenow.api.ChangeRequest;
import com.bradaria.plugins.servicenow.api.ChangeResult;
import com.bradaria.plugins.servicenow.api.ChangesResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

import retrofit2.Response;

public class NoteChangeNotification {

    private String url;
    private String login;
    private String password;
    /**
     * Change request number used in the lookup query; execute trims it first.
     */
    private String id;
    /**
     * Free text appended after the generated block, without escaping.
     */
    private String note;

    /**
     * Only null triggers the fallback, so an empty argument stays empty and later fails
     * checkState. pluginGroup is dereferenced only for arguments that are null.
     */
    NoteChangeNotification(String url, String login, String password, String id, String note, ServiceNowPluginGroup pluginGroup) {
        this.url = null != url ? url : pluginGroup.url;
        this.login = null != login ? login : pluginGroup.login;
        this.password = null != password ? password : pluginGroup.passwordKeyStoragePath;
        this.id = id;
        this.note = note;
    }

    /**
     * Missing connection settings are configuration errors and throw, while a missing id returns
     * false so the caller can skip the notification quietly. The url is checked first, then login,
     * then password, so the message names the first gap, e.g.
     * "project.plugin.Notification.Service-Now-Notification-Change-Note.url configuration is
     * required".
     */
    public boolean checkState() {

        String baseProperty = "project.plugin.Notification." + NoteOnChangeNotification.serviceName;
        if (ServiceNowUtils.isNotSet(url)) {
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }
        if (ServiceNowUtils.isNotSet(login)) {
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }
        if (ServiceNowUtils.isNotSet(password)) {
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }
        if (ServiceNowUtils.isNotSet(id)) {
            return false;
        }

        return true;
    }

    /**
     * Makes two blocking Retrofit calls: a lookup by number, then an update by sys id. It returns
     * true only after the update response has a body. Lookup misses, error responses and I/O
     * errors return false, while other runtime exceptions propagate.
     */
    public boolean execute(ServiceNowAPI service, String trigger, Map executionData) {

        // Repeats the id check so execute also returns false cleanly when called without
        // checkState.
        if (ServiceNowUtils.isNotSet(id)) {
            return false;
        }

        try {
            Response<ChangesResult> idResponse = service.getChange(id.trim()).execute();
            // Retrofit leaves body() null on non-2xx replies; errorBody() then holds the server
            // text, which string() reads once.
            if (null == idResponse.body() && null != idResponse.errorBody()) {
                debug("Can't find the Change");
                debug(idResponse.errorBody().string());
                return false;
            }
            // A null or empty result array means no change request carries that number.
            if (null == idResponse.body().getResult() || idResponse.body().getResult().length == 0) {
                debug("Can't find the Change");
                return false;
            }
            // Only the first match is used; the update endpoint is keyed by sys id, not by the
            // human-readable number.
            Change result = idResponse.body().getResult()[0];
            String sysId = result.getSysId();
            // Only the comments field is set on the request object, so the update carries nothing
            // but the note.
            ChangeRequest change = new ChangeRequest();
            change.setComments(formatNote(trigger, executionData));
            Response<ChangeResult> response = service.updateChange(sysId, change).execute();
            if (null == response.body() && null != response.errorBody()) {
                debug(response.errorBody().string());
                return false;
            }
            ChangeResult changeResponse = response.body();
            // Logs the number echoed by the update response as confirmation.
            debug("Change updated: "+changeResponse.getResult().getNumber());
        } catch (UnknownHostException uhe) {
            debug("Unknown host exception");
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            debug("Error on ServiceNow Call.");
            return false;
        }
        return true;
    }

    /**
     * The HTML sits between "[code]" and "[/code]" markers, which the ServiceNow journal field
     * uses to render embedded HTML. Interpolated values go through escapeHtml. The date is
     * appended through Date.toString and is not escaped.
     */
    public String formatNote(String trigger, Map executionData) {


        Map jobdata = (Map) executionData.get("job");
        Object groupPath = jobdata.get("group");
        Object jobname = jobdata.get("name");
        // A non-empty group adds a slash prefix to the job name: group "ops/db" with name "backup"
        // shows "ops/db/backup", and an empty group shows just "backup".
        String jobgroup = ServiceNowUtils.isSet(groupPath.toString()) ? groupPath + "/" : "";
        String jobdesc = (String) jobdata.get("description");
        // Only the exact trigger "start" picks dateStarted; every other trigger uses dateEnded.
        Date date = trigger.equals("start") ? (Date) executionData.get("dateStarted") : (Date) executionData.get("dateEnded") ;

        StringBuilder sb = new StringBuilder();
        sb.append("[code]");
        sb.append("<p>");
        // Inline 14 by 14 pixel image embedded as a data URI, so no external image host is needed.
        sb.append("<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJgAAACYCAMAAAAvHNATAAAA51BMVEX/////AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AABiUQkcAAAATHRSTlMAwAFq9CG+DeFE4JlFYJgMmqD+i7T9Pgg601/7gtcy3YYG2swr+HgDCygJdALFJfZvyJD3Kb8Q5EicDjb8l95AkwrcBdAv+n0EQ0JG1y1kNAAAAStJREFUeF7t2kVyxDAUAFHbE5gJOR4KMzMzM+n+58kVZiFVdVL9TqCqljb/K+udJEmazhMYjRBgcyHE19cfIUC3GeIbKCLEPA4J1CLE3F6mxpzsUGO2qDEn5qgxb26pMRepMZemqDHnZ6gxZ6kxX16pMd/eqTE/qDE/V6gxV9eoMdepMTeOqDG3Tqgxd6gxd/eoMfcPqDEPqTGLKo+vXWa9kSRJkiRJp2fQ5XRWUSdA5xfUCdAldQKUXVFjXtepMRvYmHfUmOU9NeZDkxrzkRrz6ZkaswZ9mYN16MHGAzPlSEBdfn7IYWjIRtKQhjTkEDTkGDTkFzRkUSX7jS1JkiRJkr7zBNqlkx1HdIY0pCEN6fbDNdY/XSwb0pB+9TCkIX+gIbPWn1ksS5KkX0FeDYUCmuPtAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\">");
        // Together with the next lines this forms a header such as "Bradaria Job Notification
        // (success): [#<a ...>42</a> succeeded by ... at ...]".
        sb.append("<strong>Bradaria Job Notification</strong> ("+trigger+"): ["+"#");
        sb.append(generateHtmlLink(executionData.get("id").toString(),executionData.get("href").toString()));
        // The status is escaped before getIcon compares it; escaping leaves "succeeded" and
        // "failed" unchanged, so the icon match still works.
        sb.append(" ").append( getIcon ( escapeHtml(executionData.get("status").toString()) ));
        sb.append( " by "+escapeHtml(executionData.get("user")));
        sb.append( " at ").append(date);
        sb.append("]</p>");
        sb.append("<p>Job Name: ["+(escapeHtml(jobdata.get("project")) + "] "))
          .append("\"" + escapeHtml(jobgroup + jobname) + "\"")
          .append("</p>");
        if (ServiceNowUtils.isSet(jobdesc)) {
            sb.append("<p>Job Description: ").append(escapeHtml(jobdesc)).append("</p>");
        }
        // The option values come from the execution context; keys also present in the secureOption
        // map are masked.
        Map context = (Map) executionData.get("context");
        Map secureOptions = (Map) context.get("secureOption");
        Map options = (Map) context.get("option");
        if (null != options && options.size() > 0) {
            sb.append("<p>Job Options:</p>");
            sb.append("<ul>");
                for (Object o : options.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    // This test and the next are exact complements, so each option yields exactly
                    // one list item: five bullets for secure keys, the escaped value otherwise.
                    if (null != secureOptions && secureOptions.containsKey(entry.getKey())) {
                        sb.append("<li> ").append(escapeHtml(entry.getKey())).append(": ").append("&bull;&bull;&bull;&bull;&bull;").append("</li>");
                    }
                    if (null == secureOptions || !secureOptions.containsKey(entry.getKey())) {
                        sb.append("<li> ").append(escapeHtml(entry.getKey())).append(": ").append(escapeHtml(entry.getValue())).append("</li>");
                    }
                }
            sb.append("</ul>");
        }
        String status = (String) executionData.get("status");
        // For a "failed" run the node counts are appended, e.g. "Nodes failed [2 out of 5]".
        if(status.equals("failed")){
            Map nodeStatus = (Map)executionData.get("nodestatus");
            sb.append("<p>Nodes failed [").append(nodeStatus.get("failed")).append(" out of ").append(nodeStatus.get("total")).append("]</p>");
        }
        sb.append("[/code]");

        // Add user note at the end
        if(ServiceNowUtils.isSet(note))
           sb.append(note).append("\n");

        return sb.toString();

    }

    /**
     * Writes to standard output, not to a logger.
     */
    private void debug(Object msg) {
        System.out.println(msg);
    }

    /**
     * Both the href and the text are escaped, so a quote inside the link cannot end the attribute;
     * target="_blank" opens the execution page in a new tab.
     */
    private String generateHtmlLink(String text, String link) {
        return "<a href=\"" + escapeHtml(link) + "\" target=\"_blank\">" + escapeHtml(text) + "</a>";
    }

    /**
     * String.valueOf turns null into "null". Example: a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        // Characters other than the five listed, including non-ASCII ones, are copied unchanged.
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Exact, case-sensitive match (compareTo equal to zero): "succeeded" and "failed" get a 14
     * pixel inline icon before the text, and any other status is returned as is.
     */
    private String getIcon(String text){
        if(text.compareTo("succeeded")==0) return "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAA0CAMAAADypuvZAAAAWlBMVEX///8Aj2rz+vjK6eH4/PsAmXcAlnOo284AlHGg2MqNz75FtZzG59/B5d0ApYgysJXi8+/h8+6U0sNuw69Vu6MorZIeq48AooIAoH8AnX3u+Pbs9/Wy3tQKqYxvmHxDAAABiUlEQVRIx5SSWXLDIAxAJRAQ2/USL3HcSe5/zc6gMYrZ2r4vEHogBFCBCP6Dcuu2W0S7b6tTfzLmES+M828etQYTTFuttDkwy9GUK+uwSFeo8T5gheGec7SRSyxNPwFMfbN8BHXmnLD8cCRhco9gJWeps7anTkp4nhXG9+oqF1ZhMeo1Mi1kaZG5dJ4OcWrWQWmsgyJdsqsy3ANVlhR3w0jKjB4NFTR65hAY+X2yueMLGH6vMRyNHpdzbIg79Cj4nBrKO6dF5rL16mdL3pHExY9XYLb44Ugc5iUfYANm97P+VL7fRosj1+/9cAeGF6fTGRCtvjjWbzLxGDyEnuBw2tXx8IwiiR1OFOfGjkhJeW+MuX0BI+VFjSBTcqQRacu1LTnS8vRx9U+5ZWgEAAjDQBvRTsD+e4JDfA/xlvqoJp9k1NznjjaqQAMb0bAVaGBYRqMCDaLBEFagQQgZ987R9DvuBEsnPYLlibC1ZoQZWBosqwIwVWNKzdSnK2o/Cfz48DPHDypOt39uA9M1EeEJ8VYcAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\"> " + text;
        if(text.compareTo("failed")==0) return "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAMAAABg3Am1AAAAP1BMVEX6Oi//////+Pf8TUL/vbn/6en/2db/s67/rqn/gnj/dm79ZVr6QDT8WE3/2dX/ioP+c2v+cGb9YFX7ST/8VkwS6eouAAAA5ElEQVRIx7XW2RKDIAwF0BhQVvf+/7d2tHYAUZv70PvGmDPjAonUnMLGR8oSveH8+gmwVVRFWb4DuqfL9PoSsKPbOK5BG+ghoT2DQdFj1FCCtqqvRJsDDvQzgTPgSBCXgCZR9BfwSwZ6PoAlYewHsJICxTswJI7ZgZcDvwGOchA3oAnIBkYUTGk1d81FurkES1ql+lKUYM1WNykA018Bfkv4Q+OvFf9wGgLo5oO3N3yA4CMKNwG8zeCNDG+VeDPG2z0+UPCRhQ9FfOzigx3/dUhGj9OyEq3LNOqjugY1S6UlwIKDN/nxB8OOxQwvAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\"> " + text;
        return text;
    }



}
