// Stand-in for Vault's Permission service: the group members that TrustControl calls.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {

    /**
     * Passes a null world, unlike Vault, which uses the player's world.
     */
    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup((String) null, player.getName());
    }

    public abstract String getPrimaryGroup(String world, String player);

    public abstract String[] getPlayerGroups(String world, String player);

    public abstract boolean playerAddGroup(String world, String player, String group);

    public abstract boolean playerRemoveGroup(String world, String player, String group);
}
