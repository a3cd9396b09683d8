/*
 * Loads the Vault chat, economy and permission services from Bukkit's services manager into static
 * fields, and builds group reads and writes on the permission one. The setup methods must run
 * before any group method; until setupPermission succeeds, the permission field is null and every
 * group call fails. Chat and economy are stored but never read in this class. The nested
 * PermissionsApi instance is shared and reads the same static permission field.
 */
package ru.cynono.trustcontrol;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Holds the Vault services that Main needs and reads and changes players' permission groups
 * through them.
 */
public class VaultAPI {

    private static Chat chat;
    private static Economy economy;
    private static Permission permission;
    private static final PermissionsApi permissionsApi = new PermissionsApi();

    public static boolean setupChat() {
        chat = Bukkit.getServicesManager().load(Chat.class);
        return chat != null;
    }

    public static boolean setupEconomy() {
        economy = Bukkit.getServicesManager().load(Economy.class);
        return economy != null;
    }

    /**
     * Returns false when no permission provider is registered, which leaves the field null.
     */
    public static boolean setupPermission() {
        permission = Bukkit.getServicesManager().load(Permission.class);
        return permission != null;
    }

    public static String getPlayerGroup(Player player) {
        return permission.getPrimaryGroup(player);
    }

    public static PermissionsApi getPermissionsApi() {
        return permissionsApi;
    }

    /**
     * Groups of players looked up by name.
     */
    public static class PermissionsApi {

        public String getPlayerGroup(String player) {
            // A null world asks for the player's groups that are not tied to any world.
            return permission.getPrimaryGroup((String) null, player);
        }

        /**
         * Makes group the player's only group.
         */
        public void setPlayerGroup(String player, String group) {
            // Every current group is removed first, so after the add the player holds only the new
            // group. A player with no groups skips straight to the add.
            for (String old : permission.getPlayerGroups((String) null, player)) {
                permission.playerRemoveGroup((String) null, player, old);
            }
            permission.playerAddGroup((String) null, player, group);
        }
    }
}
