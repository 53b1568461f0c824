package com.ralroto.stubs.servers;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app with the replacement servers running. The servers' package is
 * left outside Robolectric's sandbox, so the code under test and a test share their state
 * (what arrived, what they keep). Each test class gets a sandbox of its own, so the app's
 * singletons start fresh in every class.
 */
public class ServersRunner extends RobolectricTestRunner {

    public ServersRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        ServersListener.startAll();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralroto.stubs.servers")
                .doNotAcquireClass(getTestClass().getName() + ".sandbox")
                .build();
    }
}
