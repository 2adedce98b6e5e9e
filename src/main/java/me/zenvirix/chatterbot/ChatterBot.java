/*
 * A Bukkit plugin that forwards a command's text to a Pandorabots chatbot through the chatterbot
 * API and sends the bot's reply back to the sender. onEnable fills in any missing message
 * settings, and onCommand either switches the sender's bot with setid or sends the joined
 * arguments as a question. Sessions live in one map keyed by player UUID, and console senders
 * share the null key. createSession stores whatever it builds, so getSession creates and keeps a
 * session on first use.
 */
package me.zenvirix.chatterbot;

import com.google.code.chatterbotapi.ChatterBotFactory;
import com.google.code.chatterbotapi.ChatterBotSession;
import com.google.code.chatterbotapi.ChatterBotType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatterBot extends JavaPlugin implements TabCompleter {

    private ChatterBotFactory factory = new ChatterBotFactory();
	/**
	 * Holds one session per sender; an entry is removed only just before setid puts a new one in
	 * its place.
	 */
	private Map<UUID, ChatterBotSession> sessions = new HashMap<UUID, ChatterBotSession>();
	private final String PREFIX = color(getConfig().getString("messages.prefix") + " ");
	
	public void onEnable() {
		saveDefaultConfig();
		getCommand("chatterbot").setTabCompleter(this);
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put("messages.prefix", "&7ChatterBot >");
		configuration.put("messages.error.no_permission", "&cYou don't have permission to do that.");
		configuration.put("messages.error.correct_usage", "&cCorrect Usage: &7/$command $usage");
		configuration.put("messages.error.invalid_bot_id", "&cInvalid bot id ($id).");
		configuration.put("messages.action.set_id.success", "&7Set bot id to: $id ($name).");
		configuration.put("messages.action.bot_reply.success", "&f$reply");
		configuration.put("messages.action.bot_reply.failure", "&cFailed to retrieve a reply from the bot :(.");
		// Only absent keys are written, so values an admin has already edited in the file are
		// kept.
		for(Map.Entry<String, Object> entry : configuration.entrySet()) {
			if(!getConfig().contains(entry.getKey())) getConfig().set(entry.getKey(), entry.getValue());	
		}
		saveConfig();
		// Reloading after the save makes the in-memory config match the file that was just
		// written.
		reloadConfig();
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!command.getName().equalsIgnoreCase("chatterbot")) return false; 
		if(!sender.hasPermission("chatterbot.use")) {
    		sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.error.no_permission")));
    		return true;
    	}
		boolean isPlayer = sender instanceof Player;
		Player player = isPlayer ? (Player)sender : null;
		if(args.length < 1) {
			sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.error.correct_usage").replace("$command", "chatbot").replace("$usage", "[setid|question] [id]")));
			return false;
		}
		// The action is matched case-insensitively, and any first word other than setid starts a
		// question instead.
		String action = args[0].toLowerCase();
		if(action.equals("setid")) {
			if(!sender.hasPermission("chatterbot.changeid")) {
	    		sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.error.no_permission")));
	    		return true;
			}
			if(args.length < 2) {
				sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.error.correct_usage").replace("$command", "chatbot").replace("$usage", "setid [id]")));
				return false;
			}
			String id = args[1];
			// The id must exactly match a Mode id, including case; otherwise getMode returns null.
			Mode mode = Mode.getMode(id);
			if(mode == null) {
				sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.error.invalid_bot_id").replace("$id", id)));
				return false;
			}
			// createSession also stores the new session, so the put below writes the same key a
			// second time.
			if(hasSession(player)) this.sessions.remove(isPlayer ? player.getUniqueId() : null);
			ChatterBotSession session = createSession(player, id);
			this.sessions.put(isPlayer ? player.getUniqueId() : null, session);
			sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.action.set_id.success").replace("$id", id).replace("$name", mode.name().toLowerCase().replace("_", " "))));
			return true;
		}
		ChatterBotSession session = getSession(player);
		// The first argument is included, so "/chatterbot hello there" sends "hello there" to the
		// bot.
		String query = join(args, ' ');
		// Asked on its own thread, one at a time per session, so the server does not wait. Any
		// failure, including a null session after a failed create, is logged and the sender gets the failure message.
		new Thread(() -> {
			try {
				synchronized(session) {
					// strip HTML tags from the bot's reply
					String reply = session.think(query).replaceAll("\\<.*?>", "");
					sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.action.bot_reply.success").replace("$reply", reply)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				sender.sendMessage(this.PREFIX + color(getConfig().getString("messages.action.bot_reply.failure")));
			}
		}).start();
		return true;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Bot ids are offered only from the second argument on, and only after setid.
		if(args.length > 1) {
			if(args[0].toLowerCase().equals("setid")) {
				if(sender.hasPermission("chatterbot.use")) {
					Mode[] modes = Mode.values();
					List<String> botIds = new ArrayList<String>(modes.length);
					for(Mode mode : modes) {
						botIds.add(mode.getId());
					}
					return botIds;
				}
			}
		}
		return new ArrayList<String>();
	}
	
	/**
	 * A null player maps to the null key, which HashMap accepts, so all console senders share one
	 * session.
	 */
	public boolean hasSession(Player bukkitPlayer) {
		return this.sessions.get(bukkitPlayer == null ? null : bukkitPlayer.getUniqueId()) != null;
	}
	
	public ChatterBotSession getSession(Player bukkitPlayer) {
		// Without a session, one is created for CHOMSKY and stored by createSession.
		return hasSession(bukkitPlayer) ? this.sessions.get(bukkitPlayer == null ? null : bukkitPlayer.getUniqueId()) : createSession(bukkitPlayer, Mode.CHOMSKY.getId());
	}
	
	/**
	 * On any failure the stack trace is printed, null is returned and the map is left unchanged.
	 */
	public ChatterBotSession createSession(Player bukkitPlayer, String id) {
		try {
			ChatterBotSession session = this.factory.create(ChatterBotType.PANDORABOTS, id).createSession();
			this.sessions.put(bukkitPlayer == null ? null : bukkitPlayer.getUniqueId(), session);
			return session;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Puts the joiner only between items, so ["hi", "there"] with ' ' gives "hi there" and an
	 * empty array gives "".
	 */
	public String join(Object[] input, char joiner) {
		StringBuilder builder = new StringBuilder(input.length);
		for(int i = 0; i < input.length; i++) {
			if(i != 0) builder.append(joiner);
			builder.append(input[i]);
		}
		return builder.toString();
	}
	
	/**
	 * Turns '&' codes into chat colors, so "&7ChatterBot >" becomes gray text.
	 */
	public String color(String toColor) {
		return ChatColor.translateAlternateColorCodes('&', toColor);
	}
	
	/**
	 * Links each named bot to its Pandorabots id; the name is shown in the setid reply, with
	 * underscores replaced by spaces.
	 */
	public static enum Mode {
		
		CHOMSKY("b0dafd24ee35a477"),
		LEVI("b8c97d77ae3471d8"),
		FARHA("dbf443e58e345c14"),
		ROZA("c9c4b9bf6e345c25"),
		JERVIS("9efbc6c80e345e65"),
		LISA("b0a6a41a5e345c23"),
		BOYFRIEND("94023160ee3425e0"),
		LAUREN("f6d4afd83e34564d"),
		LAILA("a66718a38e345c15"),
		SANTAS_ROBOT("c39a3375ae34d985");
		
		private String id;
		
		Mode(String id) {
			this.id = id;
		}

		/**
		 * Returns the constant name, such as SANTAS_ROBOT, which is the same as the enum default.
		 */
		public String toString() {
			return this.name();
		}
		
		public String getId() {
			return this.id;
		}
		
		/**
		 * Searches the constants in declaration order and returns the first whose id is equal, or
		 * null if none matches.
		 */
		public static Mode getMode(String id) {
			for(Mode mode : Mode.values()) if(mode.getId().equals(id)) return mode;
			return null;
		}
		
	}

}
