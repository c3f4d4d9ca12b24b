package app.core;

/**
 * Outcome reported to the server by name, e.g. add_account_result.
 */
public enum OperationResult {
    success
}
