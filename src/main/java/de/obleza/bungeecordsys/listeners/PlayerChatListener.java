/*
 * Cancels players' chat messages that contain an advertising fragment, such as a domain ending, or
 * a blocked word, and sends the sender a prefixed warning instead. Both lists are rebuilt on every
 * chat event. The ad list is scanned before the word list, and the shared sended flag keeps any
 * later match silent.
 */
package de.obleza.bungeecordsys.listeners;

import de.obleza.bungeecordsys.util.Data;

import java.util.ArrayList;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerChatListener implements Listener {

    @EventHandler
    public void onChat(ChatEvent e) {
        // Each message gets at most one warning. Ads are checked first, so a message matching both
        // lists gets only the ad warning.
        boolean sended = false;
        // Entries are lowercase and contains() is case-sensitive, so "FUCK" passes the word check
        // while "fuck" is cancelled.
        ArrayList<String> ad = new ArrayList<>();
        ArrayList<String> words = new ArrayList<>();
        ad.add(".de");
        ad.add(".net");
        ad.add(".com");
        ad.add("www.");
        ad.add("http");
        ad.add(".xxx");
        ad.add(".xyz");
        words.add("fick");
        words.add("fuck");
        words.add("penis");
        words.add("arsch");
        words.add("hure");
        words.add("porn");
        words.add("kanal");
        words.add("kack");
        words.add("fett");
        words.add("aal");
        words.add("abfall");
        words.add("kakerlake");
        words.add("anal");
        words.add("oral");
        words.add("vagina");
        words.add("muschi");
        words.add("schwanz");

        for (String item : ad) {
            if (!sended) {
                // A plain substring test anywhere in the message, so "mail at web.de" matches
                // ".de" and is cancelled.
                if (e.getMessage().contains(item)) {
                    // A command (a message starting with "/") is exempt from both checks.
                    if (!e.getMessage().startsWith("/")) {
                        e.setCancelled(true);
                        // The cast assumes the sender is a player, and the warning goes only to
                        // that sender.
                        ProxiedPlayer pp = (ProxiedPlayer) e.getSender();
                        pp.sendMessage(new TextComponent(Data.prefix + "§cWerbung ist nicht erwünscht!"));
                        sended = true;
                    }
                }
            }
        }

        for (String item : words) {
            if (!sended) {
                // Fragments also hit inside longer words: "Saal" contains "aal" and is cancelled
                // with the wording warning.
                if (e.getMessage().contains(item)) {
                    if (!e.getMessage().startsWith("/")) {
                        e.setCancelled(true);
                        ProxiedPlayer pp = (ProxiedPlayer) e.getSender();
                        pp.sendMessage(new TextComponent(Data.prefix + "§cBitte achte auf deine Wortwahl!"));
                        sended = true;
                    }
                }
            }
        }
    }
}
