/*
 * Bukkit plugin entry point: on enable it merges config defaults, starts a SecurityKeysService and
 * registers itself as executor and tab completer for the AlriNor command. Commands and completions
 * need alrinor.admin and are then passed to the service, which is stopped and cleared on disable.
 */
package ru.alrinor.bukkit;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.plugin.java.JavaPlugin;

import ru.alrinor.common.AlriNorInfo;

public final class AlriNorBukkitPlugin extends JavaPlugin implements TabExecutor {

    private SecurityKeysService securityKeysService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Runs after saveDefaultConfig so that keys added to the bundled config reach an existing
        // file.
        mergeMainConfigDefaults();
        securityKeysService = new SecurityKeysService(this);
        securityKeysService.enable();
        if (getCommand(AlriNorInfo.COMMAND) != null) {
            getCommand(AlriNorInfo.COMMAND).setExecutor(this);
            getCommand(AlriNorInfo.COMMAND).setTabCompleter(this);
        }
        getLogger().info(AlriNorInfo.NAME + " enabled");
    }

    @Override
    public void onDisable() {
        if (securityKeysService != null) {
            securityKeysService.disable();
            securityKeysService = null;
        }
        getLogger().info(AlriNorInfo.NAME + " disabled");
    }

    void mergeMainConfigDefaults() {
        // Reloading first merges defaults into the file on disk, and reloading again makes
        // getConfig reflect what was saved.
        reloadConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();
        reloadConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!AlriNorInfo.COMMAND.equalsIgnoreCase(command.getName())) {
            return false;
        }
        if (!sender.hasPermission("alrinor.admin")) {
            sender.sendMessage(ChatColor.RED + Localization.fromConfig(getConfig()).tr("command.no-permission"));
            return true;
        }
        // With no service, the command still counts as handled, so Bukkit shows no usage text.
        return securityKeysService == null || securityKeysService.handleCommand(sender, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!AlriNorInfo.COMMAND.equalsIgnoreCase(command.getName()) || !sender.hasPermission("alrinor.admin")) {
            return Collections.emptyList();
        }
        return securityKeysService == null ? Collections.emptyList() : securityKeysService.tabComplete(args);
    }
}
