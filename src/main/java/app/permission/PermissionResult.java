package app.permission;

/**
 * Outcome passed to a callback for each permission it asked about.
 */
public enum PermissionResult {

    GRANTED,

    DENIED,

    /**
     * Permission is not one of the known platform permissions.
     */
    NOT_FOUND
}
