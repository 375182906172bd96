package com.bradaria.plugins.mongodb;

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason;

/**
 * Failure reasons the MongoDB step attaches to StepException, so callers can tell credential,
 * connection, argument, storage and command failures apart.
 */
public enum MongoFailureReason implements FailureReason {

  /**
   * Subreason for command execution error
   */
  CommandExecutionError,

  /**
   * Subreason triggered when the server rejects the provided credentials
   */
  CredentialsError,

  /**
   * Subreason triggered when an invalid argument is provided
   */
  DatabaseError,

  /**
   * Failure error triggered when there is failure connecting to the host
   */
  ConnectionError,

  /**
   * Failure error triggered when unable to read from path in key-storage
   */
  KeyStorageError
}
