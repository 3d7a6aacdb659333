package com.evtetor.client;

import static com.evtetor.Play.has;
import static com.evtetor.Play.lacks;

import com.evtetor.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** This game's client plays Pat, who is not staff. */
class EditorPermissionTest {
    @TempDir
    Path dir;

    @Test
    void belowOp2TheEditorIsHiddenAndItsSaveRejected() throws Exception {
        Play play = Play.boot(dir, null);
        String menu = play.run("join Pat", "join Ops op4", "as Pat", "status", "click Rebirth", "screen", "/rebirth edit");
        has(menu, "[Close]", "Incorrect argument for command");
        lacks(menu, "Edit]");
        // Opened the way the open_editor payload opens it, as if a server had sent it to Pat.
        play.loader().loadClass("com.evtetor.client.RebirthClientSetup").getMethod("openEditor").invoke(null);
        String save = play.run("screen", "type maxLevel 3", "click Save");
        has(save, "RebirthEditorScreen", "[packet] evtetor:action -> server from Pat",
                "Your config changes were rejected - you are not staff here.", "[packet] evtetor:sync -> Pat");
        lacks(save, "[Commands]", "Config saved", "sync -> Ops");
        has(Files.readString(dir.resolve("config/evtetor/prestige.json")), "\"maxLevel\": 10,");
    }
}
