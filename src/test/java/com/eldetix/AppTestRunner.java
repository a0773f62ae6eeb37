package com.eldetix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all ships old org.apache.http classes that would win over httpclient 4.5 inside the sandbox:
 * org.apache.http.* is loaded from the normal class path instead. The backend stand-in (com.eldetix.stub)
 * and its broker stay outside the sandbox too, so one server serves every test of the JVM.
 * InstrumentationConfiguration.equals() ignores the package list; the extra doNotAcquireClass makes this
 * configuration differ from a plain runner's.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration, so Robolectric's own rules stay and only these
		// exclusions are added.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("com.eldetix.stub")
				.doNotAcquirePackage("io.moquette")
				.doNotAcquireClass("org.apache.http.params.HttpParams")
				.build();
	}
}
