/*
 * Checks which page a launch opens. The back-end's replies for splashMiniGame modes 1 and 3, and
 * for ApiH5Login, decide whether the app opens the mini-game activity, loads the game or gives up.
 * Each test follows the phone's shown lines and the recorded requests. "restart" relaunches the
 * app within one test, so line counts add up across launches, and backend.clear() limits the
 * recorded requests to the next launch.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorbenia.rywebshell.utils.SpUtil;
import com.tencent.mmkv.MMKV;

import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Job 3: mode 1 answered false asks mode 3, whose url opens the mini-game page until the user has logged
 * in; leaving it loads the game. Then DomainChecker's fall-back and the replies that load the game at once.
 */
public class MiniGameTest extends AppTestBase {
    /**
     * GAME and MINI_ACTIVITY are matched as shown-line prefixes; MINI is a bare url that gets a
     * "WEBVIEW " prefix where a WebView line is awaited.
     */
    private static final String GAME = "WEBVIEW https://h5.game1.example/h5/index.html?";
    private static final String MINI = "https://h5.gamedata.example/mini/index.html";
    private static final String MINI_ACTIVITY = "ACTIVITY com.dorbenia.rywebshell.main.H5MiniGameActivity";

    @Test
    public void miniGameShowsUntilTheUserLoggedIn() throws Throwable {
        // A false answer for mode 1 is what makes the app ask mode 3, whose url opens the mini
        // game.
        backend.reply("splashMiniGame.php@mode=1", "{\"status\":false}");
        backend.reply("splashMiniGame.php@mode=3", "{\"status\":true,\"info\":{\"url\":\"" + MINI + "\"}}");
        start();
        awaitShown(MINI_ACTIVITY);
        awaitShown("WEBVIEW " + MINI);
        assertFalse("the game waits for the mini game", phone.saw(GAME));
        // Leaving the mini game with back is what loads the game.
        phone.run("back");
        awaitShown(GAME);

        phone.run("js loginSuccess");
        // Waits until the login flag has been stored, so the restart can read it back.
        await(() -> SpUtil.INSTANCE.getIS_LOGGED());
        set(MMKV.class, "sDefault", null); // a new process reads the stored flag
        // Clears the recorded requests, so last() below sees only the restart's requests.
        backend.clear();
        phone.run("restart");
        // The second GAME line comes from the restart.
        await(() -> countShown(GAME) == 2);
        assertEquals("3", backend.last("splashMiniGame.php").params.get("mode"));
        assertEquals("a logged-in user skips the mini game", 1, countShown(MINI_ACTIVITY));
    }

    @Test
    public void domainCheckTriesTheNextAddressThenGivesUp() throws Throwable {
        // Only the first host's login check fails, so DomainChecker moves on to the second host
        // and the game loads from there.
        backend.reply("h5.game1.example@ApiH5Login.php", "status: 500\nserver error");
        start();
        awaitShown("WEBVIEW https://h5.game2.example/h5/index.html?");
        assertEquals("[h5.game1.example, h5.game2.example]", checkedHosts());

        // Now both hosts fail. Each is tried once more, then the failure toast appears and no
        // further WebView opens.
        backend.reply("ApiH5Login.php", "status: 500\nserver error");
        backend.clear();
        phone.run("restart");
        awaitShown("TOAST 加载游戏失败,请尝试重新打开或联系客服.");
        assertEquals("[h5.game1.example, h5.game2.example]", checkedHosts());
        // The only WebView line is the one from the first start's game2 load.
        assertEquals("nothing loads", 1, countShown("WEBVIEW"));
        // Giving up happens before the mini-game question, so no splashMiniGame request is made.
        assertNull(backend.last("splashMiniGame.php"));
    }

    /** Each of these replies loads the game with no mini game: {mode 1 reply, mode 3 reply, mode 3 asks}. */
    @Test
    public void otherRepliesLoadTheGame() throws Throwable {
        // Cases: a server error, cut-off JSON, and a true answer with a url all load the game
        // without asking mode 3; false then false asks mode 3 once and still loads the game.
        String[][] cases = {
                {"status: 500\nserver error", null, "0"},
                {"{\"status\":true,", null, "0"},
                {"{\"status\":true,\"info\":{\"url\":\"" + MINI + "\"}}", null, "0"},
                {"{\"status\":false}", "{\"status\":false}", "1"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Resets the replies, so a mode 3 reply from an earlier case cannot leak into the next
            // one.
            backend.resetReplies();
            backend.clear();
            backend.reply("splashMiniGame.php@mode=1", cases[i][0]);
            if (cases[i][1] != null) {
                backend.reply("splashMiniGame.php@mode=3", cases[i][1]);
            }
            if (i == 0) {
                start();
            } else {
                phone.run("restart");
            }
            // The count of game loads grows by one per launch; the copy exists because the lambda
            // needs an effectively final value.
            int launch = i + 1;
            await(() -> countShown(GAME) == launch);
            long mode3 = backend.requests().stream()
                    .filter(r -> r.path.endsWith("splashMiniGame.php") && "3".equals(r.params.get("mode"))).count();
            assertEquals("case " + i, cases[i][2], String.valueOf(mode3));
        }
        assertEquals(0, countShown(MINI_ACTIVITY));
    }

    private String checkedHosts() {
        return backend.requests().stream().filter(r -> r.path.endsWith("ApiH5Login.php"))
                .map(r -> r.host).collect(Collectors.toList()).toString();
    }
}
