/*
 * Tracks runtime permission requests for a singleton. It reads the known platform permission names
 * by reflection and filters each request against them and against the current grant state. It asks
 * the activity only for the remaining names and keeps callbacks until results arrive. The host's
 * result handler has to call onRequestPermissionsResult: that is the only place where pending
 * callbacks hear system results and where requestedPermissions is cleared. Below API 23, results
 * are reported at once. Most methods that touch the shared collections synchronize on the
 * instance.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionManager {

    public static PermissionManager instance;

    /**
     * Names with an outstanding system request. While a name is here, it is not asked for again.
     */
    public final Set<String> requestedPermissions;

    /**
     * Filled from the public fields of Manifest.permission. A name outside this set is reported as
     * NOT_FOUND and never requested.
     */
    public final Set<String> manifestPermissions;
    /**
     * May contain null, because requestPermissions adds the callback even when it is null.
     * onRequestPermissionsResult later drops such entries.
     */
    public final List<PermissionCallback> callbacks;

    public PermissionManager() {
        requestedPermissions = new HashSet<>(1);
        manifestPermissions = new HashSet<>(1);
        callbacks = new ArrayList<>(1);

        synchronized (this) {
            // getFields returns only public fields, including inherited ones.
            for (final Field field : Manifest.permission.class.getFields()) {
                String permission = null;
                try {
                    permission = (String) field.get("");
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e("b", "Could not access field", e);
                }
                // If a field cannot be read (also a non-static one, which a host may add), null is
                // added to the set instead of a name.
                manifestPermissions.add(permission);
            }
        }
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    @NonNull
    public final List<String> getPermissionsToRequest(@NonNull Activity activity, @NonNull String[] permissions,
                                                      @Nullable PermissionCallback callback) {
        // Collects only names that are known, not yet granted and not already pending. Every other
        // name is either reported to the callback or skipped.
        final List<String> permissionsToRequest = new ArrayList<>(permissions.length);

        for (String permission : permissions) {
            if (!manifestPermissions.contains(permission)) {
                if (callback != null) {
                    callback.onResult(permission, PermissionResult.NOT_FOUND);
                }

            } else if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Skip permissions that already have a pending request.
                if (!requestedPermissions.contains(permission)) {
                    permissionsToRequest.add(permission);
                }

            } else if (callback != null) { // Permission granted
                callback.onResult(permission, PermissionResult.GRANTED);
            }
        }

        return permissionsToRequest;
    }

    /**
     * A name missing from manifestPermissions counts as held. An empty array therefore gives true,
     * while a null context gives false.
     */
    public boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions) {
        synchronized (this) {
            if (context == null) {
                return false;
            }
            boolean hasAllPermissions = true;

            for (String permission: permissions) {
                synchronized (this) {
                    hasAllPermissions &= ContextCompat.checkSelfPermission(context,permission) ==
                            PackageManager.PERMISSION_GRANTED || !manifestPermissions.contains(permission);
                }
            }

            return hasAllPermissions;
        }
    }

    /**
     * Handles a permission result.
     *
     * @param permissions
     *            permissions.
     * @param grantResults
     *            resulting permission states.
     */
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Taking the minimum keeps the loops inside both arrays when their lengths differ.
        final int resultCount = Math.min(permissions.length, grantResults.length);

        for (final Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext();) {
            final PermissionCallback callback = iterator.next();
            // Each callback is offered all the received permissions.
            for (int i = 0; i < resultCount; i++) {
                // A callback leaves the list as soon as its onResult returns true for any
                // permission, and the remaining results are not offered to it. A null entry is
                // removed without any call.
                if (callback == null || callback.onResult(permissions[i], grantResults[i])) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Pending marks are cleared only after all callbacks have run, so later requests for these
        // names can ask the system again.
        for (int i = 0; i < resultCount; i++) {
            this.requestedPermissions.remove(permissions[i]);
        }
    }

    public void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions,
                                   @Nullable PermissionCallback callback) {
        synchronized (this) {
            // With no activity, the callback is neither registered nor notified.
            if (activity == null) {
                // No activity available where to request the permissions
                return;
            }

            synchronized (this) {
                // Indicate which permissions the callback is waiting for.
                if (callback != null) {
                    // Registration happens before getPermissionsToRequest, which may already call
                    // onResult with GRANTED or NOT_FOUND.
                    callback.registerPermissions(permissions);
                }

                // Keep a reference to the callback.
                callbacks.add(callback);
            }

            // Request permissions if running on Marshmallow and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final List<String> permissionsToRequest = getPermissionsToRequest(activity, permissions, callback);

                if (permissionsToRequest.isEmpty()) {
                    // Nothing left to request, so the callback is no longer pending, unless one of
                    // its permissions waits for the result of an earlier request.
                    synchronized (this) {
                        for (final Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext();) {
                            // For example, permission A was requested earlier and is still
                            // pending. A new call for A finds nothing to request, but A is still
                            // in requestedPermissions, so the callback stays and hears A's result
                            // later.
                            if (iterator.next() == callback && Collections.disjoint(requestedPermissions, Arrays.asList(permissions))) {
                                iterator.remove();
                            }
                        }
                    }
                } else {
                    final String[] requestPermissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                    // Names are marked pending before the system dialog opens, so a second call
                    // for them before the result arrives filters them out.
                    requestedPermissions.addAll(permissionsToRequest);
                    // The fixed request code 1 is used for every request.
                    ActivityCompat.requestPermissions(activity, requestPermissions, 1);
                }

            } else if (callback != null) { // Manually report permissions
                for (String permission : permissions) {
                    if (!manifestPermissions.contains(permission)) {
                        callback.onResult(permission, PermissionResult.NOT_FOUND);

                    } else if (ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        callback.onResult(permission, PermissionResult.DENIED);

                    } else {
                        callback.onResult(permission, PermissionResult.GRANTED);
                    }
                }
                // No result will arrive for it, so it leaves the list.
                callbacks.remove(callback);
            }
        }
    }
}
