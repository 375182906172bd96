/*
 * Implements a workflow step that runs one MongoDB command given as JSON text and logs the result
 * as indented JSON. executeStep first reads the password from key storage when a storage path is
 * set. It then builds a connection URI from the selected deployment type, host, port, user and
 * optional auth source. Next it pings the database before running the command. Each driver or
 * storage failure is rethrown as a StepException tagged with a MongoFailureReason.
 */
package com.bradaria.plugins.mongodb;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.plugins.PluginLogger;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.descriptions.SelectValues;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.mongodb.MongoClientException;
import com.mongodb.MongoException;
import com.mongodb.MongoSecurityException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.bradaria.plugins.mongodb.util.MongoUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bradaria.storage.api.StorageException;

/**
 * The plugin name points at PROVIDER_NAME, so that constant is the identifier under which the step
 * is registered.
 */
@Plugin(service = "WorkflowStep", name = MongodbWorkflowStep.PROVIDER_NAME)
@PluginDescription(title = MongodbWorkflowStep.PROVIDER_TITLE,
        description = MongodbWorkflowStep.PROVIDER_DESCRIPTION)
public class MongodbWorkflowStep implements StepPlugin {

  public static final String PROVIDER_NAME ="mongodb";
  public static final String PROVIDER_TITLE = "MongoDB Command Runner";
  public static final String PROVIDER_DESCRIPTION = "Runs a command against a MongoDB database.";

  /**
   * These two display strings are compared by exact equality in executeStep to pick the plain or
   * SRV URI builder; renaming one here without changing that comparison leaves the URI empty.
   */
  @SelectValues(values = {"MongoDB", "MongoDB Atlas"})
  @PluginProperty(title="Database Deployment", description = "MongoDB hostname to establish connection", required = true, name = MongoUtil.MONGO_TYPE)
  private String mongoType;

  @PluginProperty(name = MongoUtil.MONGO_HOST, title = "MongoDB Server", description = "MongoDB server name to establish connection", required = true)
  @RenderingOption(key= "groupName",
          value = "Connection")
  private String mongoHost;

  /**
   * Kept as a string and used only in the plain MongoDB branch; the Atlas URI carries no port, so
   * any value here is ignored for Atlas.
   */
  @PluginProperty(name = MongoUtil.MONGO_PORT, title = "Port", description = "Database connection port, defaults to 27017. This parameter will be overridden when using MongoDB Atlas")
  @RenderingOption(key= "groupName",
          value = "Connection")
  private String mongoPort;

  @PluginProperty(name = MongoUtil.DB_NAME, title = "Database name", description = "The database name", required = true)
  @RenderingOption(key= "groupName",
          value = "Connection")
  private String mongoDatabase;

  /**
   * The text must parse as a single BSON document; it is passed unchanged to runCommand, so its
   * first key names the command to run.
   */
  @PluginProperty(title="MongoDB Command ",
          description="Query or CRUD command to execute on the selected database.\n"
                  + " You can find examples [here](https://www.mongodb.com/docs/manual/reference/command/)",
          required = true,
          defaultValue = "{\n"
                  + "  find : \"collection_name\",\n"
                  + "  filter : {\"key1\":\"value1\"}\n"
                  + "}")
  @RenderingOptions({
          @RenderingOption(key = "displayType",
                  value = "CODE"),
          @RenderingOption(key = "groupName", value = "Run")
  })
  private String mongoCommand;

  @PluginProperty(title = "Username", description = "MongoDB Username", name = MongoUtil.MONGO_USER)
  @RenderingOption(key= "groupName",
          value = "Authentication")
  private String mongoUser;

  /**
   * Only read when non-null; without it the password stays empty and no credentials are put in the
   * URI even if a username is given.
   */
  @PluginProperty(title="Password from key storage", description = "The password for the provided username read from Key storage")
  @RenderingOptions({
          @RenderingOption(key = "groupName", value = "Authentication"),
          @RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
          @RenderingOption(key = "storage-path-root", value = "keys"),
          @RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-data-type=password")
  })
  private String passwordStoragePath;

  @PluginProperty(name = MongoUtil.AUTH_SOURCE, title = "Auth Source", description =
          "Optionally specify the database name associated with the user's credentials.\n"
                  + " See MongoDB Authentication Options [Docs]"
                  + "(https://www.mongodb.com/docs/manual/reference/connection-string-options/#mongodb-urioption-urioption.authSource)")
  @RenderingOption(key= "groupName",
          value = "Authentication")
  private String authSource;


  /**
   * The allowed values match JsonMode constant names because executeStep converts this string with
   * JsonMode.valueOf.
   */
  @SelectValues(values = {"RELAXED", "EXTENDED"})
  @PluginProperty(title="Output Mode",
          description="Choose representation output mode.\n"
                  + " See Extended-JSON [Spec]"
                  + "(https://github.com/mongodb/specifications/blob/master/source/extended-json/extended-json.md)",
          required = true,
          defaultValue = "RELAXED")
  @RenderingOptions({
          @RenderingOption(key = "groupName", value = "Output Mode"),
          @RenderingOption(key="grouping", value="secondary"),
  })
  private String outputMode;

  @Override
  public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
    // Starts empty rather than null, so the URI builders' isEmpty check treats a missing password
    // the same as no credentials.
    String passwordValue = "";
    PluginLogger logger = context.getLogger();
    if(passwordStoragePath != null) {
      try{
        logger.log(3, "Getting password from key Storage");
        passwordValue = MongoUtil.getPasswordFromKeyStorage(passwordStoragePath, context);
        logger.log(3, "Password Successfully read from path: " + passwordStoragePath);
      }catch (StorageException e){
        // Key-storage failures are reported before any connection is attempted, so a bad path
        // never reaches the driver.
        throw new StepException("Error accessing storage path: " + e.getMessage(), MongoFailureReason.KeyStorageError);
      }
    }
    logger.log(3, "Getting parameters for mongodb uri string");
    String mongoUri = "";
    if("MongoDB".equals(mongoType)){
      String port = StringUtils.defaultIfEmpty(mongoPort, MongoUtil.DEFAULT_MONGODB_PORT);
      logger.log(3, "Formatting MongoDB uri string with host: "+ mongoHost  + " and port: "+ port);
      mongoUri = MongoUtil.getMongoDBConnectionString(mongoUser, passwordValue, mongoHost, port);
    }else if("MongoDB Atlas".equals(mongoType)){
      logger.log(3, "Formatting MongoDB Atlas uri string with host: "+mongoHost);
      mongoUri = MongoUtil.getMongoDBAtlasConnectionString(mongoUser, passwordValue, mongoHost);
    }
    if(!StringUtils.isEmpty(authSource)){
      logger.log(3, "Adding AuthSource value to uri string: "+authSource);
      mongoUri = String.format("%s/?%s=%s", mongoUri, MongoUtil.AUTH_SOURCE, authSource);
    }
    // The catches below run from most to least specific: MongoSecurityException extends
    // MongoClientException, which extends MongoException. Moving a broader catch up would hide
    // credential errors under a more general reason.
    try {
      // try-with-resources closes the client after the command, including when a later step
      // throws.
      try (
          MongoClient mongo = MongoClients.create(mongoUri)
      ) {
        logger.log(3, "Creating connection client...");

        MongoDatabase db = mongo.getDatabase(mongoDatabase);
        // The ping makes connection and authentication problems surface here, before the user's
        // command is parsed or run.
        BsonDocument command = new BsonDocument("ping", new BsonInt64(1));
        // Ping to check the connection is valid
        db.runCommand(command);
        logger.log(3, "Connected successfully to mongodb server using database:" + mongoDatabase);

        // The command is parsed only after the ping succeeds, so a malformed command is reported
        // after the connection has been confirmed.
        BsonDocument doc = BsonDocument.parse(mongoCommand);
        Document commandResult = db.runCommand(doc);

        // Print result of command
        JsonMode jsonMode = JsonMode.valueOf(outputMode);
        // Indents with two spaces, and the chosen mode decides how BSON types without a JSON
        // equivalent are written.
        JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(jsonMode).indent(true).indentCharacters("  ").build();
        String jsonString = commandResult.toJson(settings);
        // Only the command result goes out at this log level; the progress messages all use level
        // 3.
        logger.log(2, jsonString);

        logger.log(3, "Command execution success");
      }
    } catch (MongoSecurityException e) {
      throw new StepException("Security error, check credentials: : " + " \n" +e.getMessage(), MongoFailureReason.CredentialsError);
    } catch (MongoClientException e) {
      throw new StepException("Error while trying to connect, check hostname and port: " + e.getMessage(), MongoFailureReason.ConnectionError);
    } catch (IllegalArgumentException e) {
      // Covers bad arguments raised inside the try, such as an outputMode that matches no JsonMode
      // constant.
      throw new StepException("Illegal argument: " + e.getMessage(), MongoFailureReason.DatabaseError);
    } catch (MongoException e) {
      throw new StepException("Command Execution error: " + e.getMessage(), MongoFailureReason.CommandExecutionError);
    }
  }
}
