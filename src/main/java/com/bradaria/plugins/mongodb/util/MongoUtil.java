package com.bradaria.plugins.mongodb.util;

import com.dtolabs.bradaria.core.storage.ResourceMeta;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.bradaria.storage.api.PathUtil;
import org.bradaria.storage.api.StorageException;

/**
 * Static helpers for reading the password and building connection strings. The name constants
 * double as plugin property names.
 */
public class MongoUtil {
  public static final String MONGO_HOST = "mongoHost";
  public static final String MONGO_PORT = "mongoPort";
  public static final String AUTH_SOURCE = "authSource";
  public static final String  MONGO_TYPE = "mongoType";
  public static final String  MONGO_USER = "mongoUser";
  public static final String DB_NAME = "mongoDatabase";

  public static final String DEFAULT_MONGODB_PORT = "27017";

  private MongoUtil() {
  }

  /**
   *
   * @param path path to the password
   * @param context plugin step context
   * @return password string value
   * @throws StorageException if the password cannot be read from key storage
   */
  public static String getPasswordFromKeyStorage(String path, PluginStepContext context)
  {
    try {
      // Any failure, including a missing path, is rethrown as a StorageException read error, so
      // the caller handles a single type.
      ResourceMeta contents = context.getExecutionContext().getStorageTree().getResource(path).getContents();
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      contents.writeContent(byteArrayOutputStream);
      // Decoded with the platform default charset.
      return byteArrayOutputStream.toString();
    } catch (Exception e) {
      throw StorageException.readException(PathUtil.asPath(path), e.getMessage());
    }
  }

  /**
   * Method that returns a MongoDB connection string depending on the provided parameters
   * @param user the username to be used for the connection
   * @param password password relative to the username
   * @param host the host server name
   * @param portStr connection port
   * @return connection string
   */
  public static String getMongoDBConnectionString(String user, String password, String host, String portStr){
    String connectionString;
    if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)) {
      connectionString = String.format("mongodb://%s:%s@%s:%s", URLEncoder.encode(user, StandardCharsets.UTF_8),
          URLEncoder.encode(password, StandardCharsets.UTF_8), host, portStr);
    } else {
      connectionString = String.format("mongodb://%s:%s", host, portStr);
    }
    return connectionString;
  }

  /**
   * Method that returns a MongoDB Atlas connection string depending on the provided parameters
   * @param user the username to be used for the connection
   * @param password password relative to the username
   * @param host the host server name
   * @return connection string
   */
  public static String getMongoDBAtlasConnectionString(String user, String password, String host){
    String connectionString;
    if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)) {
      connectionString = String.format("mongodb+srv://%s:%s@%s", URLEncoder.encode(user, StandardCharsets.UTF_8),
          URLEncoder.encode(password, StandardCharsets.UTF_8), host);
    } else {
      connectionString = String.format("mongodb+srv://%s", host);
    }
    return connectionString;
  }
}
