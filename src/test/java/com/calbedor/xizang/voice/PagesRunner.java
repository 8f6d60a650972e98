package com.calbedor.xizang.voice;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric with real bound services for one test class, so the app's AudioService binding
 * delivers the service's binder as on a device.
 */
public class PagesRunner extends RobolectricTestRunner {
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    public PagesRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        System.setProperty(REAL_SERVICES, "true");
        try {
            super.run(notifier);
        } finally {
            System.clearProperty(REAL_SERVICES);
        }
    }
}
