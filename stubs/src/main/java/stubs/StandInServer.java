// Stand-in for a Bukkit server with Vault and a permissions plugin: loads one plugin jar, makes
// the named players online, registers the Vault services and runs the commands typed at its console.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    public final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    public final ServicesManager services = new ServicesManager();
    public final GroupPermission permission = new GroupPermission();
    public final Sender console = new Sender("CONSOLE", "");
    public final JavaPlugin plugin;
    private final String name;
    private final Map<String, Command> commands = new HashMap<>();

    /**
     * Loads the plugin whose plugin.yml the loader holds, with its data folder under pluginsFolder,
     * and enables it. A Vault service named in without is not registered.
     */
    public StandInServer(ClassLoader loader, File pluginsFolder, List<String> without, List<String> playerNames)
            throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        name = (String) description.get("name");
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet()) {
            String command = entry.getKey().toString();
            commands.put(command.toLowerCase(), new Command(command, (String) ((Map<?, ?>) entry.getValue()).get("usage")));
        }
        for (String playerName : playerNames) {
            players.put(playerName.toLowerCase(), new OnlinePlayer(playerName));
        }
        Bukkit.setServer(this);
        if (!without.contains("chat")) {
            services.register(Chat.class, new Chat() { });
        }
        if (!without.contains("economy")) {
            services.register(Economy.class, new Economy() { });
        }
        if (!without.contains("permission")) {
            services.register(Permission.class, permission);
        }
        plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugin.setEnabled(true);
    }

    /** Runs one console line: "kurator add Steve" from the console, "@Steve kurator add Alex" from Steve. */
    public void dispatch(String line) {
        CommandSender sender = console;
        String text = line.trim();
        if (text.startsWith("@")) {
            String[] parts = text.substring(1).split("\\s+", 2);
            sender = players.get(parts[0].toLowerCase());
            if (sender == null) {
                console.sendMessage("No player " + parts[0] + " is online.");
                return;
            }
            text = parts.length > 1 ? parts[1] : "";
        }
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return;
        }
        String[] words = text.split("\\s+");
        String label = words[0];
        // Only names declared in plugin.yml match, ignoring case. Bukkit also resolves aliases and
        // tests the command's permission before running it; this stub does neither.
        Command command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.isEnabled()) {
            // Names the plugin only, whereas Bukkit gives its full name with version here.
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + name + " - plugin is disabled.");
        } else if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
            // Sends the whole usage as one message, with no check for an empty usage. Bukkit
            // splits it at line breaks and sends nothing when the usage is empty.
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    /** java -jar stubs.jar [--without chat|economy|permission]... plugin.jar [player]... */
    public static void main(String[] args) throws Exception {
        List<String> without = new ArrayList<>();
        int i = 0;
        while (args[i].equals("--without")) {
            without.add(args[i + 1]);
            i += 2;
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[i]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(loader, new File("plugins"), without,
                Arrays.asList(args).subList(i + 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.dispatch(line);
        }
    }

    /** The console: prints what it is sent as it is, and keeps it. */
    public static class Sender implements CommandSender {

        public final List<String> messages = new ArrayList<>();
        private final String name;
        private final String prefix;

        Sender(String name, String prefix) {
            this.name = name;
            this.prefix = prefix;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(prefix + message);
        }
    }

    /** An online player: prints what it is sent as "[name] text", and keeps it. */
    public static class OnlinePlayer extends Sender implements Player {

        OnlinePlayer(String name) {
            super(name, "[" + name + "] ");
        }

        @Override
        public boolean isOnline() {
            return true;
        }
    }

    /** Stands in for a permissions plugin: groups in memory; a player with none is in "default". */
    public static class GroupPermission extends Permission {

        private final Map<String, List<String>> groups = new HashMap<>();

        @Override
        public String getPrimaryGroup(String world, String player) {
            String[] held = getPlayerGroups(world, player);
            return held.length == 0 ? "default" : held[0];
        }

        @Override
        public String[] getPlayerGroups(String world, String player) {
            return groups.getOrDefault(player, new ArrayList<>()).toArray(new String[0]);
        }

        @Override
        public boolean playerAddGroup(String world, String player, String group) {
            List<String> held = groups.computeIfAbsent(player, key -> new ArrayList<>());
            return !held.contains(group) && held.add(group);
        }

        @Override
        public boolean playerRemoveGroup(String world, String player, String group) {
            return groups.getOrDefault(player, new ArrayList<>()).remove(group);
        }
    }
}
