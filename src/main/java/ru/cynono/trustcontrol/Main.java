/*
 * Lets the console or staff move online players into and out of rank groups through six commands:
 * kurator, admin, moder, helper, youtube and tiktok. On enable it sets up the Vault chat, economy
 * and permission hooks through VaultAPI and hands the config to Utils, which every command branch
 * then uses for group names and chat text. Each command takes an action and a player name and
 * checks the sender's own group. It then sets the target's group to the one configured under
 * <rank>.group, or back to "default", and announces the change to all online players through
 * broadCast or broadCastMinus. Kurators may manage only the four lower ranks, and never an admin
 * or another kurator.
 */
package ru.cynono.trustcontrol;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml into the data folder only when none
        // exists yet, so after the first start getConfig reads the server's edited copy.
        saveDefaultConfig();
        // The && chain stops at the first hook that fails, so later setups are not attempted, and
        // any single failure disables the plugin.
        if(!(VaultAPI.setupChat()&&VaultAPI.setupEconomy()&&VaultAPI.setupPermission())){
            getLogger().log(Level.SEVERE, "Plugin Need Permission Plugin and Economy plugin to work" );
            setEnabled(false);
        }
        // Utils keeps this config in static fields, and every command branch reads group names and
        // messages through it, so this must run before any command is handled.
        Utils.load(this,getConfig());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatching on command.getName() rather than on label means an alias typed by the player
        // still reaches the branch of its registered command.
        if(command.getName().equalsIgnoreCase("kurator")){
            // A console sender passes with no group check; a player must be in the group named
            // exactly "admin", compared case-sensitively here, unlike the case-insensitive checks
            // on the target.
            if(!(sender instanceof Player) || VaultAPI.getPlayerGroup((Player) sender).equals("admin")){
                // Exactly two arguments are accepted, action then target, as in "/kurator add
                // Steve"; one or three arguments fall to the usage message.
                if(args.length == 2){
                    // Bukkit.getPlayer searches online players only and may match a name prefix,
                    // so "Ste" can resolve to Steve.
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        if(args[0].equalsIgnoreCase("add")){
                            // The skip test compares the target's group with the literal
                            // "kurator", ignoring case, while the group actually given is read
                            // from kurator.group.
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("kurator")){
                                try {
                                    // A missing kurator.group key makes Utils.getString throw, and
                                    // the sender is told instead.
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString("kurator.group"));
                                }catch (Exception e){
                                    // Returning true here keeps Bukkit from also printing the
                                    // command's usage text after this message.
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    return true;
                                }
                                // The broadcast goes out only once the group is set. It carries the
                                // name as typed, not the matched player's full name.
                                broadCast("kurator", args[1]);
                            }else sender.sendMessage(Utils.format(Utils.getString("already", "kurator")));
                        }else if(args[0].equalsIgnoreCase("remove")){
                            // Removal resets to the literal "default" group, and only a player in
                            // kurator.group; anyone else is told the group they are in.
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("kurator.group"))){
                                // The announcement is sent before the group is reset, so it has
                                // already gone out if the reset call then throws.
                                broadCastMinus("kurator", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            }else {
                                // The "already" template is filled with the target's current
                                // group; if it held "&c%s already" and the target were in builder,
                                // the sender would see "builder already" in red.
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            // Returning false makes Bukkit also send the usage line declared for
                            // the command in plugin.yml.
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        // Both an unmatched name and a player who is not online end here.
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                // A player sender in any group other than admin is refused this command.
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }else if(command.getName().equalsIgnoreCase("admin")){
            // The admin command uses the same gate as kurator: console, or a player whose group is
            // exactly "admin".
            if(!(sender instanceof Player) || VaultAPI.getPlayerGroup((Player) sender).equals("admin")){
                if(args.length == 2){
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        if(args[0].equalsIgnoreCase("add")){
                            // The skip test uses the literal "admin", while the group given comes
                            // from admin.group.
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("admin"))
                            {
                                try {
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString( "admin.group"));
                                }catch (Exception e){
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    // A missing admin.group key makes Utils.getString throw, and
                                    // the sender is told instead.
                                    return true;
                                }
                                // The broadcast reads the admin.broadcast list and fills each line
                                // with the name as typed.
                                broadCast("admin", args[1]);
                            }else {
                                // Unlike the kurator branch, this one returns true itself; both
                                // paths end with the same result.
                                sender.sendMessage(Utils.format(Utils.getString("already", "admin")));
                                return true;
                            }
                        }else if(args[0].equalsIgnoreCase("remove")){
                            // Only a target whose group equals admin.group, ignoring case, is
                            // reset to the literal "default" group.
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("admin.group"))){
                                broadCastMinus("admin", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            } else {
                                // Any other target is told apart by its current group in the
                                // "already" template, and nothing is changed.
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }else if(command.getName().equalsIgnoreCase("moder")){
            // For moder, helper, youtube and tiktok the gate also admits players in the kurator
            // group; the sender's group is looked up again for each comparison.
            if(!(sender instanceof Player)
                    || VaultAPI.getPlayerGroup((Player) sender).equals("admin")
                    || VaultAPI.getPlayerGroup((Player) sender).equals("kurator")){
                if(args.length == 2){
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        // This runs before the action is read, so a kurator aiming at an admin or
                        // another kurator is refused for add, remove and any invalid action alike.
                        if(kuratorMayNotChange(sender, p)){
                            sender.sendMessage(Utils.format("&cУ вас нет прав."));
                            return false;
                        }
                        if(args[0].equalsIgnoreCase("add")){
                            // The skip test uses the literal "moder", while the group given comes
                            // from moder.group.
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("moder"))
                            {
                                try {
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString("moder.group"));
                                }catch (Exception e){
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    return true;
                                }
                                // The announcement text comes from the moder.broadcast list.
                                broadCast("moder", args[1]);
                            }else sender.sendMessage(Utils.format(Utils.getString("already", "moder")));
                        }
                        else if(args[0].equalsIgnoreCase("remove")){
                            // Removal only resets a target whose group equals moder.group,
                            // ignoring case.
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("moder.group"))){
                                broadCastMinus("moder", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }else if(command.getName().equalsIgnoreCase("helper")){
            // Helper has the same gate as moder: console, admin or kurator.
            if(!(sender instanceof Player) ||
                    VaultAPI.getPlayerGroup((Player) sender).equals("admin")
                    || VaultAPI.getPlayerGroup((Player) sender).equals("kurator")){
                if(args.length == 2){
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        // A kurator gets the same refusal here for admin or kurator targets.
                        if(kuratorMayNotChange(sender, p)){
                            sender.sendMessage(Utils.format("&cУ вас нет прав."));
                            return false;
                        }
                        if(args[0].equalsIgnoreCase("add")){
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("helper"))
                            {
                                try {
                                    // A missing helper.group key throws inside Utils.getString and
                                    // is reported to the sender.
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString("helper.group"));
                                }catch (Exception e){
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    return true;
                                }
                                broadCast("helper", args[1]);
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", "helper")));
                                return true;
                            }
                        }
                        else if(args[0].equalsIgnoreCase("remove")){
                            // Only a target in helper.group is reset to "default"; the
                            // announcement comes from helper.broadcast-minus and is sent first.
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("helper.group"))){
                                broadCastMinus("helper", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }else if(command.getName().equalsIgnoreCase("youtube")){
            // Youtube has the same gate, the same kurator restriction and the same add and remove
            // steps, with keys under youtube.
            if(!(sender instanceof Player) || VaultAPI.getPlayerGroup((Player) sender).equals("admin")
                    || VaultAPI.getPlayerGroup((Player) sender).equals("kurator")){
                if(args.length == 2){
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        if(kuratorMayNotChange(sender, p)){
                            sender.sendMessage(Utils.format("&cУ вас нет прав."));
                            return false;
                        }
                        if(args[0].equalsIgnoreCase("add")){
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("youtube"))
                            {
                                try {
                                    // The group given is read from youtube.group, while the skip
                                    // test above uses the literal "youtube".
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString("youtube.group"));
                                }catch (Exception e){
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    return true;
                                }
                                broadCast("youtube", args[1]);
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", "youtube")));
                                return true;
                            }
                        }
                        else if(args[0].equalsIgnoreCase("remove")){
                            // Removal checks youtube.group, announces through
                            // youtube.broadcast-minus, then resets to "default".
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("youtube.group"))){
                                broadCastMinus("youtube", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }else if(command.getName().equalsIgnoreCase("tiktok")){
            // Tiktok repeats the same steps with keys under tiktok.
            if(!(sender instanceof Player) || VaultAPI.getPlayerGroup((Player) sender).equals("admin")||
                    VaultAPI.getPlayerGroup((Player) sender).equals("kurator")){
                if(args.length == 2){
                    Player p = Bukkit.getPlayer(args[1]);
                    if(p !=null && p.isOnline()){
                        if(kuratorMayNotChange(sender, p)){
                            sender.sendMessage(Utils.format("&cУ вас нет прав."));
                            return false;
                        }
                        if(args[0].equalsIgnoreCase("add")){
                            if(!VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase("tiktok"))
                            {
                                try {
                                    // The group given is read from tiktok.group; a missing key is
                                    // reported to the sender.
                                    VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), Utils.getString("tiktok.group"));
                                }catch (Exception e){
                                    sender.sendMessage(Utils.format("&cНе удалось выдать группу."));
                                    return true;
                                }
                                broadCast("tiktok", args[1]);
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", "tiktok")));
                                return true;
                            }
                        }
                        else if(args[0].equalsIgnoreCase("remove")){
                            // Removal checks tiktok.group, announces through
                            // tiktok.broadcast-minus, then resets to "default".
                            if(VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()).equalsIgnoreCase(Utils.getString("tiktok.group"))){
                                broadCastMinus("tiktok", args[1]);
                                VaultAPI.getPermissionsApi().setPlayerGroup(p.getName(), "default");
                            }else {
                                sender.sendMessage(Utils.format(Utils.getString("already", VaultAPI.getPermissionsApi().getPlayerGroup(p.getName()))));
                                return true;
                            }
                        }else{
                            sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                            return false;
                        }
                    }else{
                        sender.sendMessage(Utils.format("&cИгрок не найден"));
                        return false;
                    }
                }else{
                    sender.sendMessage(Utils.format("&cИспользуйте "+command.getName()+" add/remove %player%"));
                    return false;
                }
            }else {
                sender.sendMessage(Utils.format("&cУ вас нет прав."));
                return false;
            }
        }

        // Reached when a branch finishes without returning, and also for any command name not
        // matched above, which gets no reply.
        return true;
    }

    /**
     * A kurator may not change the rank of an admin or of another kurator.
     */
    private boolean kuratorMayNotChange(CommandSender sender, Player target){
        // A console sender, or a player outside the kurator group, is never restricted here and
        // gets false.
        if(!(sender instanceof Player) || !VaultAPI.getPlayerGroup((Player) sender).equals("kurator")) return false;
        // The target's group is read by name through the permissions API; a target in moder gives
        // false, one in admin gives true.
        String group = VaultAPI.getPermissionsApi().getPlayerGroup(target.getName());
        return group.equalsIgnoreCase("admin") || group.equalsIgnoreCase("kurator");
    }

    /**
     * Builds a key such as "helper.broadcast" and sends every line of that config list to each
     * online player, with the name filling each placeholder.
     */
    public void broadCast(String group, String player){
        Utils.sendAllMessages(group+".broadcast", player);
    }

    /**
     * Same as broadCast, but reads the "<group>.broadcast-minus" list, as in
     * "tiktok.broadcast-minus".
     */
    public void broadCastMinus(String group, String player){
        Utils.sendAllMessages(group+".broadcast-minus", player);
    }
}
