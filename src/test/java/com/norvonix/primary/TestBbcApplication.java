package com.norvonix.primary;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/** The app under the tests: after each test, replies still on their way arrive in that test, not while the next one sets up. */
public class TestBbcApplication extends BbcApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppTestSupport.settle();
    }
}
