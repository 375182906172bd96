package com.bradaria.plugins.servicenow.util;

import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.storage.ResourceMeta;
import com.dtolabs.bradaria.core.storage.StorageTree;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.PluginLogger;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.State;
import com.bradaria.plugins.servicenow.api.StatesResponse;
import com.bradaria.plugins.servicenow.api.SysGroup;
import com.bradaria.plugins.servicenow.api.SysGroupResult;
import com.bradaria.plugins.servicenow.api.system.TableFields;
import com.bradaria.plugins.servicenow.api.system.TableFieldsResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceNowUtils {

    static Logger logger = LoggerFactory.getLogger(ServiceNowUtils.class);

    /**
     * Define Framework properties here
     * 
     * @type {string}
     */
    public static final String FRAMEWORK_URL = "servicenow.url";
    public static final String FRAMEWORK_USER = "servicenow.login";
    /**
     * Holds a key storage path, not the password itself. The password is read from storage at call
     * time.
     */
    public static final String FRAMEWORK_PASS = "servicenow.password-key-storage-path";

    /**
     * Keys for selects discplaying predefined values
     * 
     * @type {string}
     */
    public static final String PROJECT_SELECT_PRIORITY_LIST = "select-priority-list";
    public static final String PROJECT_SELECT_URGENCY_LIST = "select-urgency-list";
    public static final String PROJECT_SELECT_IMPACT_LIST = "select-impact-list";

    /**
     * Mapped values for priority select values
     */
    public static final Map<String, String> PROJECT_SELECT_PRIORITY_LIST_DEFAULT = new HashMap<String, String>() {
        {
            // Keys are the numeric codes as strings and values are display labels. Plain HashMap
            // iteration order is not the numeric order.
            put("1", "1 - Critical");
            put("2", "2 - High");
            put("3", "3 - Moderate");
            put("4", "4 - Low");
            put("5", "5 - Planning");
        }
    };
    /**
     * Mapped values for urgency select values
     */
    public static final Map<String, String> PROJECT_SELECT_URGENCY_LIST_DEFAULT = new HashMap<String, String>() {
        {
            put("1", "1 - High");
            put("2", "2 - Medium");
            put("3", "3 - Low");
        }
    };
    /**
     * Mapped values for impact select values
     */
    public static final Map<String, String> PROJECT_SELECT_IMPACT_LIST_DEFAULT = new HashMap<String, String>() {
        {
            put("1", "1 - High");
            put("2", "2 - Medium");
            put("3", "3 - Low");
        }
    };

    /**
     * Default icons as inline image tags
     * 
     * @type {string}
     */
    public static final String RDECK_ICON="<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJgAAACYCAMAAAAvHNATAAAA51BMVEX/////AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AABiUQkcAAAATHRSTlMAwAFq9CG+DeFE4JlFYJgMmqD+i7T9Pgg601/7gtcy3YYG2swr+HgDCygJdALFJfZvyJD3Kb8Q5EicDjb8l95AkwrcBdAv+n0EQ0JG1y1kNAAAAStJREFUeF7t2kVyxDAUAFHbE5gJOR4KMzMzM+n+58kVZiFVdVL9TqCqljb/K+udJEmazhMYjRBgcyHE19cfIUC3GeIbKCLEPA4J1CLE3F6mxpzsUGO2qDEn5qgxb26pMRepMZemqDHnZ6gxZ6kxX16pMd/eqTE/qDE/V6gxV9eoMdepMTeOqDG3Tqgxd6gxd/eoMfcPqDEPqTGLKo+vXWa9kSRJkiRJp2fQ5XRWUSdA5xfUCdAldQKUXVFjXtepMRvYmHfUmOU9NeZDkxrzkRrz6ZkaswZ9mYN16MHGAzPlSEBdfn7IYWjIRtKQhjTkEDTkGDTkFzRkUSX7jS1JkiRJkr7zBNqlkx1HdIY0pCEN6fbDNdY/XSwb0pB+9TCkIX+gIbPWn1ksS5KkX0FeDYUCmuPtAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\">";
    public static final String FAIL_ICON="<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAMAAABg3Am1AAAAP1BMVEX6Oi//////+Pf8TUL/vbn/6en/2db/s67/rqn/gnj/dm79ZVr6QDT8WE3/2dX/ioP+c2v+cGb9YFX7ST/8VkwS6eouAAAA5ElEQVRIx7XW2RKDIAwF0BhQVvf+/7d2tHYAUZv70PvGmDPjAonUnMLGR8oSveH8+gmwVVRFWb4DuqfL9PoSsKPbOK5BG+ghoT2DQdFj1FCCtqqvRJsDDvQzgTPgSBCXgCZR9BfwSwZ6PoAlYewHsJICxTswJI7ZgZcDvwGOchA3oAnIBkYUTGk1d81FurkES1ql+lKUYM1WNykA018Bfkv4Q+OvFf9wGgLo5oO3N3yA4CMKNwG8zeCNDG+VeDPG2z0+UPCRhQ9FfOzigx3/dUhGj9OyEq3LNOqjugY1S6UlwIKDN/nxB8OOxQwvAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\">";
    public static final String SUCEEDED_ICON="<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAA0CAMAAADypuvZAAAAWlBMVEX///8Aj2rz+vjK6eH4/PsAmXcAlnOo284AlHGg2MqNz75FtZzG59/B5d0ApYgysJXi8+/h8+6U0sNuw69Vu6MorZIeq48AooIAoH8AnX3u+Pbs9/Wy3tQKqYxvmHxDAAABiUlEQVRIx5SSWXLDIAxAJRAQ2/USL3HcSe5/zc6gMYrZ2r4vEHogBFCBCP6Dcuu2W0S7b6tTfzLmES+M828etQYTTFuttDkwy9GUK+uwSFeo8T5gheGec7SRSyxNPwFMfbN8BHXmnLD8cCRhco9gJWeps7anTkp4nhXG9+oqF1ZhMeo1Mi1kaZG5dJ4OcWrWQWmsgyJdsqsy3ANVlhR3w0jKjB4NFTR65hAY+X2yueMLGH6vMRyNHpdzbIg79Cj4nBrKO6dF5rL16mdL3pHExY9XYLb44Ugc5iUfYANm97P+VL7fRosj1+/9cAeGF6fTGRCtvjjWbzLxGDyEnuBw2tXx8IwiiR1OFOfGjkhJeW+MuX0BI+VFjSBTcqQRacu1LTnS8vRx9U+5ZWgEAAjDQBvRTsD+e4JDfA/xlvqoJp9k1NznjjaqQAMb0bAVaGBYRqMCDaLBEFagQQgZ987R9DvuBEsnPYLlibC1ZoQZWBosqwIwVWNKzdSnK2o/Cfz48DPHDypOt39uA9M1EeEJ8VYcAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\">";

    /**
     * build ServiceNowAPI client
     * 
     * @param url used for endpoint request address
     * @param username used for user login
     * @param password used for password of the corresponding user
     * @param logger available for logging
     * @return api client
     */
    public static ServiceNowAPI getAPI(final String url, final String username, final String password, final Logger logger) {
        // A null logger silently drops HTTP log lines. The client is still built.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.debug(msg);
            }
        });

        return getAPI(url, username, password, null, loggingInterceptor);
    }

    /**
     * build ServiceNowAPI client
     * 
     * @param url used for endpoint request address
     * @param username used for user login
     * @param password used for password of the corresponding user
     * @param logger available for logging
     * @param gson to perform marshalling and valorization
     * @return api client
     * @see {@link Gson}
     */
    public static ServiceNowAPI getAPI(final String url, final String username, final String password, Gson gson,
            final Logger logger) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.debug(msg);
            }
        });

        return getAPI(url, username, password, gson, loggingInterceptor);
    }

    /**
     * build ServiceNowAPI client
     * 
     * @param url used for endpoint request address
     * @param username used for user login
     * @param password used for password of the corresponding user
     * @param logger available for logging
     * @return api client
     */
    public static ServiceNowAPI getAPI(final String url, final String username, final String password, final PluginLogger logger) {
        // The PluginLogger overloads behave the same but route each line through log(5, msg).
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.log(5, msg);
            }
        });

        return getAPI(url, username, password, null, loggingInterceptor);
    }

    /**
     * build ServiceNowAPI client
     * 
     * @param url used for endpoint request address
     * @param username used for user login
     * @param password used for password of the corresponding user
     * @param logger available for logging
     * @param gson to perform marshalling and valorization
     * @return api client
     * @see {@link Gson}
     */
    public static ServiceNowAPI getAPI(final String url, final String username, final String password, Gson gson,
            final PluginLogger logger) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.log(5, msg);
            }
        });

        return getAPI(url, username, password, gson, loggingInterceptor);
    }

    /**
     * core building method to build client
     * 
     * @param url
     * @param username
     * @param password
     * @param gson
     * @param loggingInterceptor
     * @return api client
     */
    public static ServiceNowAPI getAPI(final String url, final String username, final String password, Gson gson,
            final HttpLoggingInterceptor loggingInterceptor) {
        // BODY level writes full request and response bodies to the log callback. The logging
        // interceptor is added after the auth interceptor, so it sees the request with the
        // Authorization header already set, which is why that header is redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep basic auth credentials out of the logged headers
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // header() replaces any Authorization value already on the request, so each
                // request carries exactly one basic-auth header built from the username and
                // password captured when this client was built.
                Request.Builder builder = originalRequest.newBuilder().header("Authorization",
                        Credentials.basic(username, password));

                Request newRequest = builder.build();

                return chain.proceed(newRequest);
            }
        }).addInterceptor(loggingInterceptor).build();

        Retrofit retrofit = null;
        if (gson == null) {
            // Retrofit rejects a base URL whose path does not end in "/", so the configured URL
            // must carry a trailing slash. A null gson falls back to the converter's default Gson
            // instance.
            retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                    .build();
        } else {
            retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create(gson)).client(okHttpClient)
                    .build();
        }

        // Every call builds a new OkHttpClient and Retrofit instance. Nothing is cached between
        // calls.
        ServiceNowAPI service = retrofit.create(ServiceNowAPI.class);
        return service;
    }

    /**
     * util method to exatract private password provided from keystorage to command line node or scheduled job.
     * @param path location of key
     * @param context current execution context
     * @return password in plain text
     */
    public static String getPrivateKeyStorageData(String path, ExecutionContext context) {
        // A null path returns null before the context is used.
        if (null == path) return null;
        return getPrivateKeyStorageData(path, context.getStorageTree());
    }

    /**
     * util method to exatract private password provided from keystorage
     * @param path location of key
     * @param storageTree current storage tree in which password is provided
     * @return password in plain text
     */
    public static String getPrivateKeyStorageData(String path, StorageTree storageTree) {
        if (null == path) return null;

        try {
            // The whole stored value is read as UTF-8 text. Any IOException is printed and turned
            // into a null password.
            InputStream is = ((ResourceMeta)storageTree.getResource(path).getContents()).getInputStream();
            String result = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
            return result;        
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * util to verify against string that it represents an integer value
     * @param str target string 
     * @return true if string value is a positive integer seen as a string
     */
    public static boolean isPositiveInteger(final String str) {
        // Only ASCII digits count, with no sign and no length limit. "0" and "007" are true, "-1",
        // "+1" and " 1" are false, and "99999999999" is true even though it does not fit in an
        // int.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * checks if it's an integer
     * @param state
     * @return true if is an integer
     */
    public static boolean isInteger(String state) {
        try {
           // Unlike isPositiveInteger, this accepts a sign ("-5" and "+5" are true) and rejects
           // values outside the int range ("2147483648" is false). A null input makes parseInt
           // throw NumberFormatException, so it returns false.
           Integer.valueOf(Integer.parseInt(state));
              return true;
           } catch (NumberFormatException e) {
              return false;
           }
    }

    /**
     * checks if uri is a unique record identifier
     * 
     * @param uri
     * @return true if is a unique record identifier
     */
    public static boolean isUniqueRecordIdentifier(String uri) {
        if ( null != uri) {
            // Exactly 32 hex characters in either case. A 31- or 33-character string, or one
            // containing a dash, returns false.
            if (uri.length() == 32) {
                return uri.matches("[0-9a-fA-F]{32}");
            } else return false;
        } else return false;
    }


    /**
     * verify that string is not set
     * @param str
     * @return true if string is not set
     */
    public static boolean isNotSet(final String str) {
        // Only null or "" count as not set. A whitespace-only value such as " " counts as set.
        return null == str || str.length() == 0;
    }

    /**
     * verify that string is set
     * @param str
     * @return true if string is set
     */
    public static boolean isSet(final String str) {
        return !isNotSet(str);
    }

    /**
     * get assignment groups that exist on the user information from serviceNow
     * @param properties
     * @param services
     * @return assignment groups
     */
    public static List<String> getGroups(Map<String,Object> properties, Services services){
        // Property keys are the short names, not the servicenow.-prefixed framework keys. A
        // non-empty key storage path wins over a plain password, and if reading that key fails the
        // password becomes null.
        String url = (String)properties.get("url");
        String login = (String)properties.get("login");
        String passwordPath = (String)properties.get("password-key-storage-path");
        String password = (String)properties.get("password");

        if (passwordPath != null && !passwordPath.isEmpty()) {
            StorageTree storageTree = (StorageTree)services.getService(KeyStorageTree.class);
            password = getPrivateKeyStorageData(passwordPath, storageTree);
        }
        
        // Unlike the getAPI overloads, this logs at info, so with BODY level the full request and
        // response bodies appear at info.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.info(msg);
            }
        });

        List<String> assignmentGroup= new ArrayList<>();
        try{
            ServiceNowAPI service = getAPI(url, login, password, null, loggingInterceptor);
            retrofit2.Response<SysGroupResult> response = service.getSysUserGroup().execute();
            // Retrofit leaves body() null for non-2xx responses. The resulting exception is caught
            // below, so an auth or HTTP failure returns null, not an empty list.
            for (SysGroup group : response.body().getResult()){
                assignmentGroup.add(group.getName());
            }
            // Sorted case-insensitively, so "alpha" and "Beta" keep that order.
            assignmentGroup.sort(String::compareToIgnoreCase);

        } catch (Exception e){
            // Callers must tell null (any failure) apart from an empty list (the server returned
            // no groups).
            assignmentGroup= null;
        }
        
        return assignmentGroup;
    }

    /**
     * To fill the select values dynamically for free select control, those predefined values. 
     * @param properties
     * @param freeSelectOptions
     * @return
     */
    public static Map<String, Object> processDynamicProperties(Map<String, Object> properties, Map<String, String> freeSelectOptions) {
        // A LinkedHashMap keeps the keys in the iteration order of freeSelectOptions. Each entry
        // maps a result key to the property name holding its options.
        Map<String, Object> list = new LinkedHashMap<>();
        freeSelectOptions.forEach((key,value) -> {
            String options = (String) properties.get(value);
            if(options != null) {

                try {
                    Gson gson = new Gson();
                    // A JSON object becomes a key/label map. Plain text such as "a,b", or a JSON
                    // array, makes Gson throw and falls through to the comma split below. An empty
                    // string parses to null without an exception, so the key maps to null.
                    LinkedTreeMap result = gson.fromJson(options, LinkedTreeMap.class);
                    if (!list.containsKey(key)) {
                        list.put(key, result);
                    }
                } catch(Exception e) {
                    // "a,b" gives ["a", "b"]. "" still gives one empty element. Only input made of
                    // nothing but commas, such as ",,", splits to zero elements and gets the
                    // placeholder.
                    if (options.split(",").length > 0) {
                        list.put(key, options.split(","));
                    } else {
                        list.put(key, new String[] { "Empty Value" });
                    }
                }
            } else {
                // Built-in defaults exist only for impact, priority and urgency. Any other key
                // whose property is absent is left out of the result.
                if (key.equals("impact")){
                    list.put(key, PROJECT_SELECT_IMPACT_LIST_DEFAULT);
                }
                if (key.equals("priority")){
                    list.put(key, PROJECT_SELECT_PRIORITY_LIST_DEFAULT);
                }
                if (key.equals("urgency")){
                    list.put(key, PROJECT_SELECT_URGENCY_LIST_DEFAULT);
                }
            }
        });
        return list;
    }

    /**
     * get incident states from serviceNow
     * @param properties
     * @param services
     * @return state in the incident table
     */
    public static List<String> getStates(Map<String,Object> properties, Services services){
        String url = (String)properties.get("url");
        String login = (String)properties.get("login");
        String passwordPath = (String)properties.get("password-key-storage-path");
        String password = (String)properties.get("password");
        if (passwordPath != null && !passwordPath.isEmpty()) {
            StorageTree storageTree = (StorageTree)services.getService(KeyStorageTree.class);
            password = getPrivateKeyStorageData(passwordPath, storageTree);
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.info(msg);
            }
        });

        List<String> states= new ArrayList<>();
        try{
            ServiceNowAPI service = getAPI(url, login, password, null, loggingInterceptor);
            retrofit2.Response<StatesResponse> statesResponse = service.getIncidentStates().execute();
            // Labels come back in the same state as groups above: null on any failure, empty when
            // none are defined.
            for (State result :  statesResponse.body().getResult()){
                states.add(result.getLabel());
            }
            states.sort(String::compareToIgnoreCase);
        } catch (Exception e){
            states= null;
        }
        return states;
    }

    /**
     * checks field of the incident table
     * @param properties
     * @param services
     * @return fields of the incidents
     */
    public static List<TableFields> getIncidentFields(Map<String,Object> properties, Services services){
        String url = (String)properties.get("url");
        String login = (String)properties.get("login");
        String passwordPath = (String)properties.get("password-key-storage-path");
        String password = (String)properties.get("password");

        if (passwordPath != null && !passwordPath.isEmpty()) {
            StorageTree storageTree = (StorageTree)services.getService(KeyStorageTree.class);
            password = getPrivateKeyStorageData(passwordPath, storageTree);
        }
        
        List<TableFields> fields = new ArrayList<>();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            if (logger != null) {
                logger.info(msg);
            }
        });

        try{
            ServiceNowAPI service = getAPI(url, login, password, null, loggingInterceptor);
            // Incident fields are fetched first and task fields appended to the same list with no
            // de-duplication, so an element defined in both tables appears twice after sorting.
            retrofit2.Response<TableFieldsResult> incidentResponse = service.getTableDictionary("incident").execute();
            fields = incidentResponse.body().getResult();
            retrofit2.Response<TableFieldsResult> taskResponse = service.getTableDictionary("task").execute();
            fields.addAll(taskResponse.body().getResult());
            
            // Sorting is case-sensitive by element name. A null element throws and makes the whole
            // result null.
            Collections.sort(fields, (o1, o2) ->
            o1.getElement().compareTo(o2.getElement()));
        } catch (Exception e){
            // Unlike getGroups and getStates, this failure is logged at error before returning
            // null.
            logger.error(e.getMessage());
            fields= null;
        }
        return fields;

    }

    /**
     * checks parameters to validate against the framework
     * @param projectAndFrameworkValues
     * @return whether parameters is valid
     */
    public static boolean validateAuthenticationParameters(Map<String, Object> projectAndFrameworkValues) {
        String url = (String) projectAndFrameworkValues.get("url");
        String login = (String) projectAndFrameworkValues.get("login");
        String passwordPath = (String) projectAndFrameworkValues.get("password-key-storage-path");
        String password = (String) projectAndFrameworkValues.get("password");

        // url and login are required, plus either a key storage path or a plain password. A
        // password with no path is enough. No connection is attempted here.
        if(isNotSet(url) || isNotSet(login) || (isNotSet(passwordPath) && isNotSet(password))) {
            return false;
        } else {
            return true;
        }
    }

}
