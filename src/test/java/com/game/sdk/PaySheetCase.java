package com.game.sdk;

import com.game.sdk.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each test starts with the stand-in server, game 1002 and player1 logged in; heard has the game's outcomes. */
@RunWith(RobolectricTestRunner.class)
public abstract class PaySheetCase {
    protected StandInServer server;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = PaySheetLauncher.start("1002", "player1");
        PaySheetLauncher.listen(heard);
    }

    @After
    public void stop() {
        // Frees the server's address for the next test's start.
        server.stop();
    }
}
