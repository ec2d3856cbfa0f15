/*
 * STAND-IN for the BungeeCord proxy (the program that loads this plug-in), which no registry
 * serves; its players are Minecraft clients, which can't be had here either. It loads the jars in
 * plugins/ through the API's own PluginManager, as the proxy does, and reads its console from
 * standard input: "join <name> [server]", "chat <name> <text>", "quit <name>", "end", and any other
 * line is a console command. Members that the plug-in or the API call do real work; every other
 * one throws UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import standin.ProfileService;

public class BungeeCord extends ProxyServer {

    private static BungeeCord instance;

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);
    private PluginManager pluginManager;
    private ScheduledExecutorService executor;
    private ProfileService profiles;
    private volatile boolean stopped = true;

    public static BungeeCord getInstance() {
        return instance;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        BungeeCord proxy = start(args.length == 0 ? new String[] {"lobby"} : args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!proxy.stopped && (line = in.readLine()) != null) {
            proxy.handle(line);
        }
        if (!proxy.stopped) {
            proxy.stop();
        }
    }

    /** Starts the proxy with these backend servers and enables the jars in plugins/, each time anew. */
    public static BungeeCord start(String... serverNames) throws IOException {
        if (instance == null) {
            instance = new BungeeCord();
            ProxyServer.setInstance(instance);
        }
        BungeeCord proxy = instance;
        proxy.servers.clear();
        for (String name : serverNames) {
            proxy.servers.put(name, server(name));
        }
        proxy.stopped = false;
        proxy.executor = Executors.newScheduledThreadPool(2, task -> {
            Thread thread = new Thread(task, "Scheduler");
            thread.setDaemon(true);
            return thread;
        });
        proxy.profiles = ProfileService.start();
        proxy.pluginManager = new PluginManager(proxy);
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** One line typed at the console. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        String name = words.length > 1 ? words[1] : "";
        ProxiedPlayer player = getPlayer(name);
        switch (words[0]) {
            case "join":
                ServerInfo server = words.length > 2 ? servers.get(words[2]) : servers.values().iterator().next();
                if (name.isEmpty() || server == null) {
                    System.out.println("join <name> [server], servers: " + servers.keySet());
                } else {
                    join(name, server);
                }
                break;
            case "chat":
            case "quit":
                if (player == null) {
                    System.out.println(name + " is not online");
                } else if (words[0].equals("quit")) {
                    // Quitting removes the player without a message and without the
                    // PlayerDisconnectEvent that BungeeCord fires when a player leaves.
                    players.remove(key(player.getName()));
                } else {
                    chat(player, words.length > 2 ? words[2] : "");
                }
                break;
            case "end":
                stop();
                break;
            default:
                if (!line.isBlank() && !pluginManager.dispatchCommand(console, line.trim())) {
                    System.out.println("Unknown command: " + line.trim());
                }
        }
    }

    private void join(String name, ServerInfo server) {
        ProxiedPlayer player = sender(ProxiedPlayer.class, name, server);
        players.put(key(name), player);
        // Only PostLoginEvent is fired here; the real proxy fires PreLoginEvent and LoginEvent
        // before it, and then connects the player to a server.
        pluginManager.callEvent(new PostLoginEvent(player, server, (event, error) -> { }));
    }

    private void chat(ProxiedPlayer player, String text) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), text));
        if (event.isCancelled()) {
            return;
        }
        if (event.isCommand()) {
            if (!pluginManager.dispatchCommand(player, event.getMessage().substring(1))) {
                // BungeeCord passes a command that no plug-in handles on to the player's backend
                // server; this stub only prints a reply to the player.
                player.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } else {
            System.out.println("[" + player.getServer().getInfo().getName() + "] <" + player.getName() + "> " + event.getMessage());
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** The UUID that a proxy in offline mode gives a player of this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Object[] args) {
        Object message = args[args.length - 1];
        if (message instanceof BaseComponent[]) {
            return BaseComponent.toLegacyText((BaseComponent[]) message);
        }
        if (!(message instanceof BaseComponent)) {
            return String.valueOf(message);
        }
        // A client shows a clickable text; here the command it runs is printed behind it.
        ClickEvent click = ((BaseComponent) message).getClickEvent();
        return ((BaseComponent) message).toLegacyText() + (click == null ? "" : " [click: " + click.getValue() + "]");
    }

    private static ServerInfo server(String name) {
        return stub(ServerInfo.class, (self, method, args) -> {
            if (method.getName().equals("getName") || method.getName().equals("toString")) {
                return name;
            }
            return identity(self, method, args);
        });
    }

    private static Object identity(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The console (every permission, no server) or a joined player with his own permissions. */
    private <T extends CommandSender> T sender(Class<T> type, String name, ServerInfo joined) {
        boolean isConsole = type == CommandSender.class;
        Set<String> permissions = Collections.synchronizedSet(new HashSet<>());
        UUID uuid = offlineUuid(name);
        ServerInfo[] server = {joined};
        return stub(type, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "sendMessage":
                    System.out.println(isConsole ? text(args) : "[" + name + "] " + text(args));
                    return null;
                case "disconnect":
                    System.out.println("[" + name + " disconnected] " + text(args));
                    players.remove(key(name), self);
                    return null;
                case "hasPermission":
                    // A joined player starts with no permissions, and only setPermission adds any,
                    // whereas BungeeCord also grants the permissions of the player's groups from
                    // its config.
                    return isConsole || permissions.contains(args[0]);
                case "setPermission":
                    if ((Boolean) args[1]) {
                        permissions.add((String) args[0]);
                    } else {
                        permissions.remove(args[0]);
                    }
                    return null;
                case "getPing":
                    // The ping is always 0 here; BungeeCord reports the measured round-trip time
                    // to the client.
                    return 0;
                case "getServer":
                    return stub(Server.class, (connection, call, callArgs) ->
                            call.getName().equals("getInfo") ? server[0] : identity(connection, call, callArgs));
                case "connect":
                    // Connecting only records the new server, with none of the ServerConnectEvent
                    // or ServerSwitchEvent that BungeeCord fires when a player changes server.
                    server[0] = (ServerInfo) args[0];
                    return null;
                default:
                    return identity(self, method, args);
            }
        });
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(key(name));
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public void broadcast(BaseComponent message) {
        for (ProxiedPlayer player : getPlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here; BungeeCord returns the disabled commands listed in its configuration.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // Each call builds a new config that answers only isLogCommands, always with false, and
        // throws for any other getter; BungeeCord returns its loaded configuration.
        return stub(ProxyConfig.class, (self, method, args) ->
                method.getName().equals("isLogCommands") ? false : identity(self, method, args));
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // The key comes back unchanged and the arguments are ignored, whereas BungeeCord looks the
        // key up in its message bundle and formats it with them.
        return name;
    }

    @Override
    public TaskScheduler getScheduler() {
        return new TaskScheduler() {
            @Override
            public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
                if (!stopped) {
                    executor.scheduleAtFixedRate(() -> {
                        try {
                            task.run();
                        } catch (Throwable t) {
                            logger.log(Level.WARNING, "Task of " + owner.getDescription().getName() + " failed", t);
                        }
                    }, delay, period, unit);
                }
                // This always returns null instead of the ScheduledTask that BungeeCord returns,
                // and once the proxy has stopped it drops the task without scheduling it.
                return null;
            }

            @Override
            public void cancel(int id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cancel(ScheduledTask task) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int cancel(Plugin plugin) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ScheduledTask runAsync(Plugin owner, Runnable task) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Unsafe unsafe() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** Disables the plug-ins, ends the timed tasks and the profile service; main then returns. */
    @Override
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Exception disabling " + plugin.getDescription().getName(), t);
            }
        }
        executor.shutdownNow();
        profiles.stop();
        // Players are dropped without a message here; BungeeCord disconnects each player with the
        // shutdown reason, and its stop also ends the JVM.
        players.clear();
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOnlineCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
