package com.dorbenia.rywebshell;

import org.junit.Test;

/** Job 1: the start-up chain ends in the WebView loading the game with RZSinfo.xml's values. */
public class StartTest extends AppTestBase {

    @Test
    public void startLoadsTheGameUrl() throws Throwable {
        start();
        awaitShown("WEBVIEW https://h5.game1.example/h5/index.html?gid=1024&pkid=88&pcid=1&cid=7&aid=3&appid=5&");
    }
}
