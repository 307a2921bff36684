package app.permission;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Waits on the results of the permissions it asked for: {@link #onGranted()} once all of them are
 * held, or {@link #onDenied(String)} at the first one refused. A permission that the platform does
 * not know does not block the grant.
 */
public abstract class PermissionCallback {

    /**
     * Permissions still waiting for a result; a capacity of 1 suits a single request.
     */
    private final Set<String> pending = new HashSet<>(1);

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    public final synchronized void registerPermissions(String[] permissions) {
        // Duplicates collapse, so a permission asked twice needs one grant.
        Collections.addAll(pending, permissions);
    }

    /**
     * A result from the system's permission dialog.
     */
    public final synchronized boolean onResult(String permission, int result) {
        return onResult(permission, result == PackageManager.PERMISSION_GRANTED
                ? PermissionResult.GRANTED : PermissionResult.DENIED);
    }

    /**
     * True once the callback has its answer and needs no more results.
     */
    public final synchronized boolean onResult(String permission, PermissionResult result) {
        // A result for a permission that was never registered still counts: a denial calls
        // onDenied, and a grant may finish the wait when nothing else is pending.
        pending.remove(permission);
        if (result == PermissionResult.DENIED) {
            onDenied(permission);
            return true;
        }
        if (pending.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
