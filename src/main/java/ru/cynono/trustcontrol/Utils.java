/*
 * Holds the plugin and its config in static fields set by load, and wraps them in helpers that
 * read config strings or string lists, fill placeholders with String.format, translate &-colour
 * codes and send the result to one player or to everyone online. Main relies on getString, format
 * and sendAllMessages. Every helper that reads the config needs load to have run first. File
 * helpers read and write extra YAML files in the data folder, and small string helpers join or
 * test text.
 */
package ru.cynono.trustcontrol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Utils {

    /**
     * Set by load and used only by the file helpers for the data folder.
     */
    private static Main plugin;
    private static FileConfiguration configuration;

    public static void load(Main plugin, FileConfiguration configuration) {
        Utils.plugin = plugin;
        Utils.configuration = configuration;
    }

    /**
     * Sends one config string to everyone; placeholders are filled before colour codes are
     * translated.
     */
    public static void sendAllMessage(String key, Object... replaced) {
        Bukkit.getOnlinePlayers()
                .forEach(x -> x.sendMessage(ChatColor.translateAlternateColorCodes('&', String.format(configuration.getString(key), replaced))));
    }
    public static ConfigurationSection getConfigurationSection(String key){
        return configuration.getConfigurationSection(key);
    }

    /**
     * Unlike sendAllMessage, the key names a list, and each line goes out as its own message.
     */
    public static void sendAllMessages(String key, Object... replaced) {
        Bukkit.getOnlinePlayers().forEach(x -> sendMessages(x, key, replaced));
    }

    public static void sendMessage(Player player, String key, Object... replaced) {
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', String.format(configuration.getString(key), replaced)));
    }

    public static void sendMessages(Player player, String key, Object... replaced) {
        // Colour codes are translated before the placeholders are filled, so an & inside a
        // filled-in value stays as typed.
        configuration.getStringList(key).forEach(x -> player.sendMessage(String.format(ChatColor.translateAlternateColorCodes('&', x), replaced)));
    }

    public static String getString(String key, Object... replaced) {
        // A missing key gives a null format, and String.format then throws a NullPointerException.
        return String.format(configuration.getString(key), replaced);
    }

    public static List<String> getStringList(String key, Object... replaced) {
        List<String> strings = new ArrayList<>();
        configuration.getStringList(key).forEach(x -> strings.add(String.format(x, replaced)));
        return strings;
    }

    public static List<String> getStringList(String key) {
        return new ArrayList<>(configuration.getStringList(key));
    }

    public static int getInt(String key) {
        return configuration.getInt(key);
    }

    /**
     * Joins all elements; ["a","b","c"] with " " gives "a b c", and an empty array gives "".
     */
    public static String buildString(String[] args, String delimiter) {
        int size = 0;
        String string = "";
        for (String arg : args) {
            if (size > 0)
                string += delimiter;
            string += arg;
            size++;
        }

        return string;
    }

    /**
     * Joins from index start on; ["a","b","c"] with start 1 gives "b c", and a start past the end
     * gives "".
     */
    public static String buildString(String[] args, String delimiter, int start) {
        String string = "";
        for (int i = 0; i < args.length; i++) {
            if (i >= start) {
                if (i > start) {
                    string += delimiter;
                }
                string += args[i];
            }
        }

        return string;
    }

    public static FileConfiguration getFile(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // The bundled resource of the same name is copied only on first use, without
            // overwriting an existing file.
            plugin.saveResource(fileName, false);
        }

        return YamlConfiguration.loadConfiguration(file);
    }

    public static FileConfiguration save(FileConfiguration configuration, String fileName) {
        try {
            configuration.save(new File(plugin.getDataFolder(), fileName));
        } catch (IOException e) {
            // A failed write is only printed, and the same configuration is still returned.
            e.printStackTrace();
        }

        return configuration;
    }

    public static boolean isEmptyString(String string) {
        if (string == null || string.isEmpty())
            return true;
        // a lone colour code counts as empty
        if (string.length() == 2) {
            // "&a" counts as empty, while "ab" and "&ab" do not.
            return string.startsWith("§") || string.startsWith("&");
        }

        return false;
    }

    public static String format(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> format(List<String> textList) {
        List<String> newList = new ArrayList<>();
        textList.forEach(x -> newList.add(format(x)));
        return newList;
    }

    public static boolean startsWithIgnoreCase(String text, String startsWith) {
        return text.toLowerCase().startsWith(startsWith.toLowerCase());
    }

    public static boolean endsWithIgnoreCase(String text, String endsWith) {
        return text.toLowerCase().endsWith(endsWith.toLowerCase());
    }
}
