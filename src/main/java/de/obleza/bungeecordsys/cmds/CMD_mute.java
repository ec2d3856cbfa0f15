/*
 * Registers a command whose execute method ignores its sender and arguments and does nothing.
 */
package de.obleza.bungeecordsys.cmds;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class CMD_mute extends Command {

    public CMD_mute(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender commandSender, String[] strings) {

    }
}
