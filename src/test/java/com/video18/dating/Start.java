package com.video18.dating;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the replacement backend, then the app from its launcher; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        System.out.println(app.describe());
        app.stop();
    }

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(Start.class).wasSuccessful() ? 0 : 1);
    }
}
