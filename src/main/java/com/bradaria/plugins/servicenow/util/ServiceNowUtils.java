/*
 * Static helpers for the ServiceNow plugins: building an authenticated ServiceNowAPI client,
 * reading a password from key storage, filling in missing connection settings, and fetching
 * groups, incident states and table fields for option lists. Connection settings travel in maps
 * under the URL, USER and PASS keys. The resolve and validate methods fill empty entries from the
 * plugin group, and in one case from framework properties. The fetch methods then read those
 * entries, replace the password with the key-storage contents when a path is given, and build a
 * client through the last getAPI overload, which every other getAPI overload calls.
 */
package com.bradaria.plugins.servicenow.util;

import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.storage.StorageTree;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.PluginLogger;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.bradaria.plugins.servicenow.ServiceNowPluginGroup;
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

import org.jetbrains.annotations.NotNull;
import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceNowUtils {
	/**
	 * Shared by the fetch methods below, which log through this class logger rather than through
	 * any caller's logger.
	 */
	static Logger logger = LoggerFactory.getLogger(ServiceNowUtils.class);

	/**
	 * Names of framework properties that resolveAuthenticationProperties reads as the last
	 * fallback for URL, USER and PASS.
	 */
	public static final String FRAMEWORK_URL = "servicenow.url";
	public static final String FRAMEWORK_USER = "servicenow.login";
	public static final String FRAMEWORK_PASS = "servicenow.password-key-storage-path";
	/**
	 * Keys of the connection-setting maps passed between the resolve, validate and fetch methods;
	 * PASS holds a key-storage path, not the password itself.
	 */
	public static final String URL = "url";
	public static final String USER = "login";
	public static final String PASS = "password-key-storage-path";

	public static final String PROJECT_SELECT_PRIORITY_LIST = "select-priority-list";
	public static final String PROJECT_SELECT_URGENCY_LIST = "select-urgency-list";
	public static final String PROJECT_SELECT_IMPACT_LIST = "select-impact-list";

	/**
	 * Used by processDynamicProperties when the "priority" option has no configured value; being a
	 * HashMap, it gives no ordering of entries.
	 */
	public static final Map<String, String> PROJECT_SELECT_PRIORITY_LIST_DEFAULT = new HashMap<String, String>() {
		{
			put("1", "1 - Critical");
			put("2", "2 - High");
			put("3", "3 - Moderate");
			put("4", "4 - Low");
			put("5", "5 - Planning");
		}
	};

	/**
	 * Used by processDynamicProperties when the "urgency" option has no configured value.
	 */
	public static final Map<String, String> PROJECT_SELECT_URGENCY_LIST_DEFAULT = new HashMap<String, String>() {
		{
			put("1", "1 - High");
			put("2", "2 - Medium");
			put("3", "3 - Low");
		}
	};

	/**
	 * Used by processDynamicProperties when the "impact" option has no configured value.
	 */
	public static final Map<String, String> PROJECT_SELECT_IMPACT_LIST_DEFAULT = new HashMap<String, String>() {
		{
			put("1", "1 - High");
			put("2", "2 - Medium");
			put("3", "3 - Low");
		}
	};

	/**
	 * A complete HTML img element with an inline base64 PNG, sized 14 by 14, ready to embed in
	 * HTML output; the two constants below follow the same pattern.
	 */
	public static final String RDECK_ICON = "<img src=\"data:image/png;base64,"
			+ "iVBORw0KGgoAAAANSUhEUgAAAJgAAACYCAMAAAAvHNATAAAA51BMVEX/////AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/"
			+ "AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/"
			+ "AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/"
			+ "AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AAD/AABiUQkcAAAATHRSTlMAwAFq9CG+DeFE4JlFYJgMmqD+"
			+ "i7T9Pgg601/7gtcy3YYG2swr+HgDCygJdALFJfZvyJD3Kb8Q5EicDjb8l95AkwrcBdAv+n0EQ0JG1y1kNAAAAStJREFUeF7t"
			+ "2kVyxDAUAFHbE5gJOR4KMzMzM+n+58kVZiFVdVL9TqCqljb/K+udJEmazhMYjRBgcyHE19cfIUC3GeIbKCLEPA4J1CLE3F6m"
			+ "xpzsUGO2qDEn5qgxb26pMRepMZemqDHnZ6gxZ6kxX16pMd/eqTE/qDE/V6gxV9eoMdepMTeOqDG3Tqgxd6gxd/eoMfcPqDEP"
			+ "qTGLKo+vXWa9kSRJkiRJp2fQ5XRWUSdA5xfUCdAldQKUXVFjXtepMRvYmHfUmOU9NeZDkxrzkRrz6ZkaswZ9mYN16MHGAzPl"
			+ "SEBdfn7IYWjIRtKQhjTkEDTkGDTkFzRkUSX7jS1JkiRJkr7zBNqlkx1HdIY0pCEN6fbDNdY/XSwb0pB+9TCkIX+gIbPWn1ks"
			+ "S5KkX0FeDYUCmuPtAAAAAElFTkSuQmCC\" width=\"14\" height=\"14\">";

	public static final String FAIL_ICON = "<img src=\"data:image/png;base64," + "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAMAAABg3Am1"
			+ "AAAAP1BMVEX6Oi//////+Pf8TUL/" + "vbn/6en/2db/s67/rqn/gnj/dm79ZVr6QDT8WE3/"
			+ "2dX/ioP+c2v+cGb9YFX7ST/8VkwS6eouAAAA5ElEQVRIx7XW2" + "RKDIAwF0BhQVvf+/7d2tHYAUZv70PvGmDPjAonUnMLGR8oSveH8+gmwVVRFWb4DuqfL9PoSsKPbOK5BG+ghoT2DQdFj1FCCtqqvRJsDDvQzgTPgSBCXgCZR9BfwSwZ6PoAlYewHsJICxTswJI7ZgZcDvwGOchA3oAnIBkYUTGk1d81FurkES1ql+lKUYM1WNykA018Bfkv4Q+OvFf9wGgLo5oO3N3yA4CMKNwG8zeCNDG+VeDPG2z0+UPCRhQ9FfOzigx3/dUhGj9OyEq3LNOqjugY1S6UlwIKDN/nxB8OOxQwvAAAAAElFTkSuQmCC\" "
			+ "width=\"14\" height=\"14\">";

	public static final String SUCCEEDED_ICON = "<img src=\"data:image/png;base64," + "iVBORw0KGgoAAAANSUhEUgAAADQAAAA0CAMAAADypuvZ"
			+ "AAAAWlBMVEX///8Aj2rz+vjK6eH4/PsAmXcAlnOo284AlHGg2MqNz75FtZzG59" + "/B5d0ApYgysJXi8+/h8+6U0sNuw69Vu6MorZIeq48AooIAoH8AnX3u"
			+ "+Pbs9/Wy3tQKqYxvmHxDAAABiUlEQVRIx5SSWXLDIAxAJRAQ2/USL3Hc"
			+ "Se5/zc6gMYrZ2r4vEHogBFCBCP6Dcuu2W0S7b6tTfzLmES+M87iP21UawTTVtt" + "NjNkyydGUK+uwSFeo8T5gheGec7SRSyxNPwFMfbN8BHXmnLD8cCRhco9gJWe"
			+ "ps7anTkp4nhXG9+oqF1ZhMeo1Mi1kaZG5dJ4OcWrWQWmsg"
			+ "yKdMmuynAPVFlS3A0jKTN6NFTQ65hAY+X2yueMLGH6vMRyNHpdzbIg79Cj"
			+ "4nPrKO6dF5rL16mdL3pHExY9XYLb44Ugc5iUfYANm97P+VL7fRosj1+/"
			+ "9cAeGF6fTGRCtvjjWbzLxGDyEnuBw2tXx8IwiiR1OFOfGjkhJeW+MuX0B"
			+ "I+VFjSBTcqQRacu1LTnS8vRx9U+5ZWgEAAjDQBvRTsD+e4JDfA/xlvqoJp"
			+ "9k1NznjjaqQAMb0bAVaGBYRqMCDaLBEFagQQgZ985R9DvuBEsnPYLlibC1ZoQZWBosqwIwVWNKzdSnK2o/Cfz48DPHDypOt39uA9M1EeEJ8VYcA"
			+ "AAAAElFTkSuQmCC\" " + "width=\"14\" height=\"14\">";

	/**
	 * Sends HTTP log lines to an SLF4J logger at debug level; a null logger silently drops them,
	 * and no extra interceptors are added.
	 */
	public static ServiceNowAPI getAPI(String url, String username, String password, Logger logger) {

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.debug(msg);
			}
		});

		return getAPI(url, username, password, null, loggingInterceptor);
	}

	/**
	 * Like the overload above, but also takes a custom Gson and extra interceptors, which are
	 * passed on unchanged.
	 */
	public static ServiceNowAPI getAPI(String url, String username, String password, Gson gson, Logger logger,
			Interceptor... interceptors) {

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.debug(msg);
			}
		});

		return getAPI(url, username, password, gson, loggingInterceptor, interceptors);
	}

	/**
	 * Sends HTTP log lines to a plugin logger at level 5; a null logger drops them.
	 */
	public static ServiceNowAPI getAPI(String url, String username, String password, PluginLogger logger) {

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.log(5, msg);
			}
		});

		return getAPI(url, username, password, null, loggingInterceptor);
	}

	/**
	 * Plugin-logger variant that also takes a custom Gson.
	 */
	public static ServiceNowAPI getAPI(String url, String username, String password, Gson gson, PluginLogger logger) {

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.log(5, msg);
			}
		});

		return getAPI(url, username, password, gson, loggingInterceptor);
	}

	/**
	 * Builds a Retrofit client whose every request carries basic auth built from username and
	 * password. Retrofit rejects a null url, and it rejects a base URL with a path that does not
	 * end in a slash, so callers must pass a well-formed base.
	 */
	public static ServiceNowAPI getAPI(String url, String username, String password, Gson gson,
			HttpLoggingInterceptor loggingInterceptor, Interceptor... interceptors) {

		// BODY level logs full request and response bodies as well as headers.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the basic auth credentials out of the logged headers
		loggingInterceptor.redactHeader("Authorization");

		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		// Replaces any Authorization header on each outgoing request, so the credentials captured
		// here apply to every call made through the returned client.
		Interceptor authInterceptor = new Interceptor() {
			@NotNull
			@Override
			public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
				Request originalRequest = chain.request();

				Request.Builder builder = originalRequest.newBuilder().header("Authorization",
						Credentials.basic(username, password));

				Request newRequest = builder.build();
				return chain.proceed(newRequest);
			}
		};
		// OkHttp runs application interceptors in the order they are added, so the logger sees the
		// request after the auth header is set; that is why the header is redacted above.
		clientBuilder.addInterceptor(authInterceptor);
		clientBuilder.addInterceptor(loggingInterceptor);

		// Caller interceptors run after auth and logging, so headers they add do not show in the
		// log.
		if (interceptors != null) {
			for (Interceptor interceptor : interceptors) {
				clientBuilder.addInterceptor(interceptor);
			}
		}

		OkHttpClient okHttpClient = clientBuilder.build();
		Retrofit retrofit = null;

		// Without a custom Gson, the converter uses a default Gson instance.
		if (gson == null) {
			retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
					.client(okHttpClient).build();
		} else {
			retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create(gson))
					.client(okHttpClient).build();
		}
		return retrofit.create(ServiceNowAPI.class);
	}

	/**
	 * Returns null for a null path before touching the context, so a missing path never reaches
	 * the storage tree.
	 */
	public static String getPrivateKeyStorageData(String path, ExecutionContext context) {

		if (null == path) {
			return null;
		}

		return ServiceNowUtils.getPrivateKeyStorageData(path, context.getStorageTree());
	}

	/**
	 * Reads the stored resource at path and decodes it as UTF-8 text, for example a stored
	 * password.
	 */
	public static String getPrivateKeyStorageData(String path, StorageTree storageTree) {

		if (null == path) {
			return null;
		}

		// try-with-resources closes the stream even when decoding fails.
		try (InputStream is = storageTree.getResource(path).getContents().getInputStream()) {

			return CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

		} catch (IOException e) {
			// Only IOException is caught: it is printed and null is returned, so callers cannot
			// tell a read failure from a null path.
			e.printStackTrace();
			// suppress
		}

		return null;
	}

	/**
	 * Checks the leading run of digits only. An empty string or null gives false, "0" gives true,
	 * "12 abc" gives true because the scan stops at the space, " 12" gives false, and "-3" gives
	 * false.
	 */
	public static boolean isPositiveInteger(String str) {

		if (str == null || str.length() == 0) {
			return false;
		}

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A space counts as a terminator only after the first character.
			if (c == ' ' && i > 0) {
				return true;
			}
			if (c < '0' || '9' < c) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Relies on Integer.parseInt, so a sign is accepted ("-3" is true), while null, blanks (" 3")
	 * and values outside the int range ("2147483648") give false.
	 */
	public static boolean isInteger(String state) {

		try {
			Integer.parseInt(state);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Accepts exactly 32 hexadecimal characters in either case, the format of a record sys_id.
	 */
	public static boolean isUniqueRecordIdentifier(String uri) {

		// The cheap length check runs before the regex and also guards against null.
		if (null == uri || uri.length() != 32) {
			return false;
		}

		return uri.matches("[0-9a-fA-F]{32}");
	}

	public static boolean isNotSet(String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * Fills each empty URL, USER or PASS entry first from the plugin group, then, if still empty,
	 * from the matching framework property. Values already in the input win. The input map is
	 * changed in place and returned.
	 */
	public static Map<String, String> resolveAuthenticationProperties(Map<String, String> input,
			ServiceNowPluginGroup pluginGroup, PluginStepContext pluginStepContext) {

		if (isNotSet(input.get(ServiceNowUtils.URL))) {
			input.put(ServiceNowUtils.URL, pluginGroup.url);
		}
		if (isNotSet(input.get(ServiceNowUtils.URL))) {
			input.put(ServiceNowUtils.URL, pluginStepContext.getFramework().getProperty(ServiceNowUtils.FRAMEWORK_URL));
		}

		if (isNotSet(input.get(ServiceNowUtils.USER))) {
			input.put(ServiceNowUtils.USER, pluginGroup.login);
		}
		if (isNotSet(input.get(ServiceNowUtils.USER))) {
			input.put(ServiceNowUtils.USER,
					pluginStepContext.getFramework().getProperty(ServiceNowUtils.FRAMEWORK_USER));
		}
		if (isNotSet(input.get(ServiceNowUtils.PASS))) {
			input.put(ServiceNowUtils.PASS, pluginGroup.passwordKeyStoragePath);
		}
		if (isNotSet(input.get(ServiceNowUtils.PASS))) {
			input.put(ServiceNowUtils.PASS,
					pluginStepContext.getFramework().getProperty(ServiceNowUtils.FRAMEWORK_PASS));
		}

		return input;
	}

	/**
	 * Same as the method above but with no framework fallback, so entries empty in both the input
	 * and the plugin group stay empty.
	 */
	public static Map<String, String> resolveAuthenticationDynamicProperties(Map<String, String> input,
			ServiceNowPluginGroup pluginGroup) {

		if (isNotSet(input.get(ServiceNowUtils.URL))) {
			input.put(ServiceNowUtils.URL, pluginGroup.url);
		}

		if (isNotSet(input.get(ServiceNowUtils.USER))) {
			input.put(ServiceNowUtils.USER, pluginGroup.login);
		}

		if (isNotSet(input.get(ServiceNowUtils.PASS))) {
			input.put(ServiceNowUtils.PASS, pluginGroup.passwordKeyStoragePath);
		}

		return input;
	}

	public static boolean isSet(String str) {
		return !isNotSet(str);
	}

	/**
	 * Returns assignment group names sorted case-insensitively, for example ["Database",
	 * "hardware", "Network"]. An empty list means the call worked but found no groups; null means
	 * the request or the response handling failed.
	 */
	public static List<String> getGroups(Map<String, String> context, Services services) {

		String url = context.get(ServiceNowUtils.URL);
		String login = context.get(ServiceNowUtils.USER);
		String passwordPath = context.get(ServiceNowUtils.PASS);
		String password = context.get("password");

		// A key-storage path, when present, overrides any plain "password" entry in the context.
		if (passwordPath != null && !passwordPath.isEmpty()) {
			StorageTree storageTree = services.getService(KeyStorageTree.class);
			password = ServiceNowUtils.getPrivateKeyStorageData(passwordPath, storageTree);
		}

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.info(msg);
			}
		});

		List<String> assignmentGroups = new ArrayList<>();

		try {
			ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, null, loggingInterceptor);
			retrofit2.Response<SysGroupResult> response = service.getSysUserGroup().execute();

			// A null body, for example on an error status, throws here and is caught below, giving
			// null.
			for (SysGroup group : response.body().getResult()) {
				assignmentGroups.add(group.getName());
			}
			assignmentGroups.sort(String::compareToIgnoreCase);
		} catch (Exception e) {
			assignmentGroups = null;
		}

		return assignmentGroups;

	}

	/**
	 * Builds option values for each select field. freeSelectOptions maps a field key to the name
	 * of a property, and that property's value is read from projectAndFrameworkValues. The result
	 * keeps the iteration order of freeSelectOptions.
	 */
	public static Map<String, Object> processDynamicProperties(Map<String, Object> projectAndFrameworkValues,
			Map<String, String> freeSelectOptions) {

		Map<String, Object> list = new LinkedHashMap<>();

		freeSelectOptions.forEach((key, value) -> {
			// A non-String value here throws ClassCastException, which is not caught.
			String options = (String) projectAndFrameworkValues.get(value);
			Object result;
			if (options != null) {
				try {
					Gson gson = new Gson();
					// JSON text is tried first and becomes a map of value to label, such as
					// {"1":"1 - High"}.
					result = gson.fromJson(options, LinkedTreeMap.class);
					if (!list.containsKey(key)) {
						list.put(key, result);
					}
				} catch (Exception e) {
					// Text that is not JSON is treated as a comma list: "a,b" becomes ["a","b"],
					// and "" becomes [""]. Input such as "," splits to nothing and falls to the
					// "Empty Value" placeholder.
					if (options.split(",").length > 0) {
						list.put(key, options.split(","));
					} else {
						list.put(key, new String[] { "Empty Value" });
					}
				}
			} else {
				// With no configured value, only impact, priority and urgency get defaults; any
				// other key is left out of the result.
				if (key.equals("impact")) {
					list.put(key, PROJECT_SELECT_IMPACT_LIST_DEFAULT);
				}
				if (key.equals("priority")) {
					list.put(key, PROJECT_SELECT_PRIORITY_LIST_DEFAULT);
				}
				if (key.equals("urgency")) {
					list.put(key, PROJECT_SELECT_URGENCY_LIST_DEFAULT);
				}
			}
		});

		return list;

	}

	/**
	 * Same flow as getGroups, but it collects incident state labels: sorted case-insensitively,
	 * empty when none are found, null on failure.
	 */
	public static List<String> getStates(Map<String, String> context, Services services) {

		String url = context.get(ServiceNowUtils.URL);
		String login = context.get(ServiceNowUtils.USER);
		String passwordPath = context.get(ServiceNowUtils.PASS);
		String password = context.get("password");

		if (passwordPath != null && !passwordPath.isEmpty()) {
			StorageTree storageTree = services.getService(KeyStorageTree.class);
			password = ServiceNowUtils.getPrivateKeyStorageData(passwordPath, storageTree);
		}

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.info(msg);
			}
		});

		List<String> states = new ArrayList<>();

		try {
			ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, null, loggingInterceptor);
			retrofit2.Response<StatesResponse> statesResponse = service.getIncidentStates().execute();
			for (State result : statesResponse.body().getResult()) {
				states.add(result.getLabel());
			}
			states.sort(String::compareToIgnoreCase);
		} catch (Exception e) {
			states = null;
		}

		return states;
	}

	/**
	 * Returns incident dictionary fields followed by task dictionary fields, sorted by element
	 * name, or null on failure, which is logged as an error.
	 */
	public static List<TableFields> getIncidentFields(Map<String, String> context, Services services) {

		String url = context.get(ServiceNowUtils.URL);
		String login = context.get(ServiceNowUtils.USER);
		String passwordPath = context.get(ServiceNowUtils.PASS);
		String password = context.get("password");

		if (passwordPath != null && !passwordPath.isEmpty()) {
			StorageTree storageTree = services.getService(KeyStorageTree.class);
			password = ServiceNowUtils.getPrivateKeyStorageData(passwordPath, storageTree);
		}

		List<TableFields> fields = new ArrayList<>();
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			if (logger != null) {
				logger.info(msg);
			}
		});

		try {

			ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, null, loggingInterceptor);
			// Both tables are read because fields of the incident table can come from the task
			// table it builds on.
			retrofit2.Response<TableFieldsResult> incidentResponse = service.getTableDictionary("incident").execute();
			fields = incidentResponse.body().getResult();

			// The task fields are appended to the list from the first response, so both responses
			// must succeed.
			retrofit2.Response<TableFieldsResult> taskResponse = service.getTableDictionary("task").execute();
			fields.addAll(taskResponse.body().getResult());

			// Entries are compared by getElement, so a null element throws here and is caught
			// below, giving null.
			Collections.sort(fields, (o1, o2) -> o1.getElement().compareTo(o2.getElement()));

		} catch (Exception e) {
			logger.error(e.getMessage());
			fields = null;
		}

		return fields;
	}

	/**
	 * Fills empty URL, USER and PASS entries from the plugin group, with no framework fallback.
	 * The input map is changed in place and returned as the same instance.
	 */
	public static Map validateAuthenticationParameters(Map projectAndFrameworkValues,
			ServiceNowPluginGroup pluginGroup) {

		Map authenticationParams = projectAndFrameworkValues;
		String url = (String) authenticationParams.get(ServiceNowUtils.URL);
		String login = (String) authenticationParams.get(ServiceNowUtils.USER);
		String passwordStoragePath = (String) authenticationParams.get(ServiceNowUtils.PASS);

		if (isNotSet(url)) {
			url = pluginGroup.url;
		}
		if (isNotSet(login)) {
			login = pluginGroup.login;
		}
		if (isNotSet(passwordStoragePath)) {
			passwordStoragePath = pluginGroup.passwordKeyStoragePath;
		}

		authenticationParams.put(ServiceNowUtils.URL, url);
		authenticationParams.put(ServiceNowUtils.USER, login);
		authenticationParams.put(ServiceNowUtils.PASS, passwordStoragePath);

		return authenticationParams;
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

        // Valid means url and login are both non-empty and at least one of the key-storage path or
        // the plain password is non-empty; for example, a url and login with only "password" set
        // pass.
        if(isNotSet(url) || isNotSet(login) || (isNotSet(passwordPath) && isNotSet(password))) {
            return false;
        } else {
            return true;
        }
    }

}
