/*
 * Lets holders of reports.see log in to or out of reports by adding themselves to, or removing
 * themselves from, the shared Data.report_logged_in collection. That membership is the only state
 * the command changes. All reply texts come from Messages, and senders without the permission get
 * no reply at all.
 */
package de.obleza.bungeecordsys.cmds;

import de.obleza.bungeecordsys.util.Data;
import de.obleza.bungeecordsys.util.Messages;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_r extends Command {

    public CMD_r(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if(commandSender.hasPermission("reports.see")){
            if(commandSender instanceof ProxiedPlayer) {
                ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
                if(args.length == 1) {
                    if(args[0].equalsIgnoreCase("login")) {
                        // The contains check keeps a player from being added twice; a second login
                        // only says they are already logged in.
                        if(!Data.report_logged_in.contains(proxiedPlayer)) {
                            Data.report_logged_in.add(proxiedPlayer);
                            commandSender.sendMessage(new TextComponent(Data.prefix + Messages.report_logged_in));
                        } else {
                            commandSender.sendMessage(new TextComponent(Data.prefix + Messages.report_already_logged_in));
                        }
                    } else if(args[0].equalsIgnoreCase("logout")) {
                        if(Data.report_logged_in.contains(proxiedPlayer)) {
                            // Removal is guarded the same way, so a logout by someone not in the
                            // collection just reports that they are not logged in.
                            Data.report_logged_in.remove(proxiedPlayer);
                            commandSender.sendMessage(new TextComponent(Data.prefix + Messages.report_logged_out));
                        } else {
                            commandSender.sendMessage(new TextComponent(Data.prefix + Messages.report_not_logged_in));
                        }
                    } else {
                        // Subcommands match ignoring case, so "LOGIN" works. Any other word, or a
                        // count of arguments other than one, prints the usage text.
                        commandSender.sendMessage(new TextComponent(Data.prefix + Messages.cmd_r_usage));
                    }
                } else {
                    commandSender.sendMessage(new TextComponent(Data.prefix + Messages.cmd_r_usage));
                }
            } else {
                commandSender.sendMessage(new TextComponent(Data.prefix + Messages.must_be_player));
            }
        }
    }
}
