/*
 * Holds a process-wide camera update factory delegate, assigned directly to the public field and
 * read through a getter that checks it is set.
 */
package app.core;

import checks.NullChecks;
import maps.CameraUpdateFactoryDelegate;

public abstract class CameraUpdateHolder {

    public static CameraUpdateFactoryDelegate delegate;

    public static CameraUpdateFactoryDelegate getCameraUpdateFactory() {
        CameraUpdateFactoryDelegate factory = delegate;
        NullChecks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
        return factory;
    }
}
