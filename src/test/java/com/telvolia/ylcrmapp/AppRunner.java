/*
 * Runs the tests under Robolectric, but leaves the standin and Gson packages to the ordinary class
 * loader instead of each test's sandbox loader.
 */
package com.telvolia.ylcrmapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the service stand-in (and the Gson it shares with tests) loaded once per JVM, outside the sandboxes. */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Both the test code and standin then see one set of Gson classes, so JsonObjects from
        // server.store() can be used in assertions directly.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin").doNotAcquirePackage("com.google.gson").build();
    }
}
