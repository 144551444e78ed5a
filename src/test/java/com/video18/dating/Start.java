package com.video18.dating;

import org.junit.Rule;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the replacement backend, then the app from its launcher; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void run() {
        app.launch();
        System.out.println(app.describe());
    }

    /**
     * Runs this class through JUnit without a build tool. The exit status is 0 only when the test
     * passed.
     */
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(Start.class).wasSuccessful() ? 0 : 1);
    }
}
