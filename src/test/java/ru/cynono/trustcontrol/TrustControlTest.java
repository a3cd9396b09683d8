/*
 * JUnit tests drive the plugin end to end. Each test builds a fresh StandInServer in a temporary
 * folder and dispatches console lines. It then checks the players' groups in the server's
 * in-memory permission store, the messages each sender kept, and the files in the plugin's data
 * folder. start must run before the helpers, which read the server field it sets. Calling start
 * again replaces the server over the same folder, so data files survive a restart. The last test
 * calls Utils directly and starts no server.
 */
package ru.cynono.trustcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.StandInServer;

/**
 * Loads the plugin on the stand-in server, as from its jar, with Steve and Alex online, and types
 * commands at the server.
 */
public class TrustControlTest {

    /**
     * The six command names. Each is also a top-level key in config.yml, whose group, broadcast
     * and broadcast-minus entries the tests read.
     */
    private static final String[] RANKS = {"kurator", "admin", "moder", "helper", "youtube", "tiktok"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    /**
     * The arguments name Vault services (chat, economy, permission) to leave unregistered. Steve
     * and Alex are the online players in every test.
     */
    private void start(String... without) throws Exception {
        server = new StandInServer(getClass().getClassLoader(), folder.getRoot(), Arrays.asList(without),
                Arrays.asList("Steve", "Alex"));
    }

    private String group(String player) {
        return server.permission.getPrimaryGroup(null, player);
    }

    private File dataFile(String name) {
        return new File(server.plugin.getDataFolder(), name);
    }

    @Test
    public void enableWritesBundledConfigOnlyWhenAbsentAndUsesIt() throws Exception {
        start();
        // Reads the bundled copy from the test class path, so the byte comparison checks that the
        // data-folder file is an exact copy.
        byte[] bundled = Files.readAllBytes(Paths.get(getClass().getClassLoader().getResource("config.yml").toURI()));
        assertTrue(server.plugin.isEnabled());
        assertTrue(Arrays.equals(bundled, Files.readAllBytes(dataFile("config.yml").toPath())));

        // Renames the moder group in the data-folder copy. If the second start overwrote or
        // ignored this file, Alex would land in moder and the file would differ.
        String edited = new String(bundled, StandardCharsets.UTF_8).replace("group: moder", "group: moderator");
        Files.write(dataFile("config.yml").toPath(), edited.getBytes(StandardCharsets.UTF_8));
        start();
        server.dispatch("moder add Alex");
        assertEquals("moderator", group("Alex"));
        assertEquals(edited, new String(Files.readAllBytes(dataFile("config.yml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void eachCommandAddsAndRemovesWithBroadcasts() throws Exception {
        start();
        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // For each rank, the add must set Alex's group to the configured one and send the
        // broadcast. The remove must return him to default, so every rank starts from the same
        // state.
        for (String rank : RANKS) {
            server.dispatch(rank + " add Alex");
            assertEquals(config.getString(rank + ".group"), group("Alex"));
            assertSentToAll(config, rank + ".broadcast");
            server.dispatch(rank + " remove Alex");
            assertEquals("default", group("Alex"));
            assertSentToAll(config, rank + ".broadcast-minus");
        }
    }

    /**
     * Each line in the key's list is formatted with Alex's name and colour-translated. Every
     * online player must have received exactly those lines, and the console none. The kept
     * messages are cleared so the next check starts empty. An empty list fails at once, so a
     * missing key cannot pass by comparing empty lists.
     */
    private void assertSentToAll(FileConfiguration config, String key) {
        List<String> expected = new ArrayList<>();
        for (String line : config.getStringList(key)) {
            expected.add(ChatColor.translateAlternateColorCodes('&', String.format(line, "Alex")));
        }
        assertFalse(key, expected.isEmpty());
        for (StandInServer.OnlinePlayer player : server.players.values()) {
            assertEquals(key, expected, player.messages);
            player.messages.clear();
        }
        assertEquals(key, new ArrayList<String>(), server.console.messages);
    }

    @Test
    public void adminsRunEveryCommandAndKuratorsAllButKuratorAndAdmin() throws Exception {
        start();
        // Steve acts in each sender group in turn. allowed is true for admin on all six ranks, and
        // for kurator on the four ranks other than kurator and admin. A refused command must leave
        // Alex in default and send Steve the refusal line followed by the usage.
        for (String senderGroup : new String[] {"admin", "kurator", "default"}) {
            VaultAPI.getPermissionsApi().setPlayerGroup("Steve", senderGroup);
            for (String rank : RANKS) {
                server.dispatch("@Steve " + rank + " add Alex");
                boolean allowed = senderGroup.equals("admin")
                        || senderGroup.equals("kurator") && !rank.equals("kurator") && !rank.equals("admin");
                assertEquals(senderGroup + " " + rank, allowed ? rank : "default", group("Alex"));
                List<String> sent = server.players.get("steve").messages;
                if (!allowed) {
                    assertEquals(Arrays.asList("§cУ вас нет прав.", "/" + rank + " add/remove <player>"), sent);
                }
                sent.clear();
                // Resets Alex so the next rank again starts from default.
                VaultAPI.getPermissionsApi().setPlayerGroup("Alex", "default");
            }
        }
        // A kurator may not change the rank of an admin or of another kurator.
        VaultAPI.getPermissionsApi().setPlayerGroup("Steve", "kurator");
        for (String targetGroup : new String[] {"admin", "kurator"}) {
            VaultAPI.getPermissionsApi().setPlayerGroup("Alex", targetGroup);
            // Both a remove and an add are tried against the protected target; either one changing
            // the group would fail the assertion.
            server.dispatch("@Steve moder remove Alex");
            server.dispatch("@Steve helper add Alex");
            assertEquals(targetGroup, group("Alex"));
        }
    }

    @Test
    public void targetAndArgumentErrorsGetTheUsage() throws Exception {
        start();
        server.dispatch("moder add al");
        assertEquals("moder", group("Alex"));
        server.dispatch("moder remove Bob");
        server.dispatch("moder remove");
        server.dispatch("moder give Alex");
        // Each failing line adds two console messages: the plugin's reply, then the usage line,
        // which the server sends when onCommand returns false.
        assertEquals(Arrays.asList("§cИгрок не найден", "/moder add/remove <player>",
                "§cИспользуйте moder add/remove %player%", "/moder add/remove <player>",
                "§cИспользуйте moder add/remove %player%", "/moder add/remove <player>"), server.console.messages);
        assertEquals("moder", group("Alex"));
    }

    @Test
    public void alreadyInGroupAnswersAndChangesNothing() throws Exception {
        start();
        // Alex starts in default, so this remove and the later repeated add change nothing.
        // Neither reaches Alex, and each gives the console one already-in-group reply.
        server.dispatch("moder remove Alex");
        assertTrue(server.players.get("alex").messages.isEmpty());
        server.dispatch("moder add Alex");
        // Clears the broadcast from the first, real add, so only the repeated add is checked.
        server.players.get("alex").messages.clear();
        server.dispatch("moder add Alex");
        assertTrue(server.players.get("alex").messages.isEmpty());
        assertEquals(Arrays.asList("§cИгрок уже в группе default.", "§cИгрок уже в группе moder."), server.console.messages);
        assertEquals("moder", group("Alex"));
    }

    @Test
    public void missingVaultServiceDisablesThePlugin() throws Exception {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("TrustControl").addHandler(handler);
        try {
            // Without Economy registered, enabling must log the severe message and leave the
            // plugin disabled. A command dispatched afterwards must then change no group.
            start("economy");
        } finally {
            // Removed in finally so the handler never stays on the shared static logger after this
            // test.
            Logger.getLogger("TrustControl").removeHandler(handler);
        }
        // Reading records.get(0) requires the severe message to be the first record logged.
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertEquals("Plugin Need Permission Plugin and Economy plugin to work", records.get(0).getMessage());
        assertFalse(server.plugin.isEnabled());
        server.dispatch("kurator add Alex");
        assertEquals("default", group("Alex"));
    }

    @Test
    public void getFileCopiesOnceAndSaveWritesBack() throws Exception {
        start();
        // The first getFile copies plugin.yml from the jar. The second must read the edited copy
        // rather than copy over it.
        assertEquals("TrustControl", Utils.getFile("plugin.yml").getString("name"));
        Files.write(dataFile("plugin.yml").toPath(), "name: Edited\n".getBytes(StandardCharsets.UTF_8));
        FileConfiguration edited = Utils.getFile("plugin.yml");
        assertEquals("Edited", edited.getString("name"));
        Utils.save(edited, "copy.yml");
        assertEquals("Edited", YamlConfiguration.loadConfiguration(dataFile("copy.yml")).getString("name"));
    }

    @Test
    public void buildStringAndIsEmptyString() {
        // buildString joins from the given start index, so index 3 on three elements gives an
        // empty string. isEmptyString treats null, the empty string and a lone & or § code as
        // empty, but not a code followed by text.
        String[] args = {"a", "b", "c"};
        assertEquals("a b c", Utils.buildString(args, " "));
        assertEquals("", Utils.buildString(new String[0], " "));
        assertEquals("b c", Utils.buildString(args, " ", 1));
        assertEquals("", Utils.buildString(args, " ", 3));
        assertTrue(Utils.isEmptyString(null));
        assertTrue(Utils.isEmptyString(""));
        assertTrue(Utils.isEmptyString("&a"));
        assertTrue(Utils.isEmptyString("§a"));
        assertFalse(Utils.isEmptyString("ab"));
        assertFalse(Utils.isEmptyString("&ab"));
    }
}
