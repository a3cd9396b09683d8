// Stand-in for the Bukkit API's static server access: answers from the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import stubs.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    /** The online player of exactly that name ignoring case, else the shortest name starting with it. */
    public static Player getPlayer(String name) {
        Player found = null;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static ServicesManager getServicesManager() {
        return server.services;
    }
}
