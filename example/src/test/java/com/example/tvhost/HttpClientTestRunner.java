/*
 * Builds the class-loader configuration for each test method from Robolectric's default for that
 * method, then adds three exclusions; the sandbox for that method is made from what this returns.
 */
package com.example.tvhost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to the real httpclient jar, so the
 * AndroidHttpClient stand-in works inside the sandbox, and leaves the stand-in servers (standin)
 * outside it, on the real clock. Each test method gets a sandbox of its own (a name no class has,
 * unique to the method, keeps Robolectric from reusing one), so the SDK's static state - one
 * EventManager per process - starts fresh in every test, as in a new app process.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The builder starts from a copy of the default, so Robolectric's own rules stay in force.
		// The last exclusion only changes the configuration: for a method buys in
		// com.example.tvhost.PayTest it reads sandbox.per.com.example.tvhost.PayTest.buys, so no
		// two methods have the same configuration.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("standin")
				.doNotAcquireClass("sandbox.per." + method.getDeclaringClass().getName() + "." + method.getName()).build();
	}
}
