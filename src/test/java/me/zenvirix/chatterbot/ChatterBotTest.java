/*
 * Exercises the ChatterBot plugin's enable, command, tab-completion and question paths. Each test
 * builds a plugin with enable, sends a command through run and reads the reply that the sender
 * queued. enable(true) deletes the config file and its folder so that onEnable starts from
 * defaults, while enable(false) keeps whatever the test wrote. Replies are awaited with a timed
 * poll because questions are answered on another thread. The question test sends HTTP to a local
 * PandorabotsServer by setting the JVM's proxy properties, and those properties stay set for the
 * rest of the run.
 */
package me.zenvirix.chatterbot;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.*;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PandorabotsServer;

public class ChatterBotTest {

	/**
	 * Queues every message it receives and records the thread of the most recent one, so a test
	 * can read replies in order and check where they came from.
	 */
	static class Sender implements CommandSender {
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		Thread thread;
		String denied = "";

		public void sendMessage(String message) {
			this.thread = Thread.currentThread();
			this.messages.add(message);
		}

		/**
		 * Denies a node whenever that node appears anywhere inside denied, so appending a second
		 * node without a separator denies both.
		 */
		public boolean hasPermission(String name) {
			return !this.denied.contains(name);
		}
	}

	static class TestPlayer extends Sender implements Player {
		UUID id = UUID.randomUUID();

		public UUID getUniqueId() {
			return this.id;
		}
	}

	static String PREFIX = "§7ChatterBot > ";
	static File config = new File("plugins/ChatterBot/config.yml");

	static ChatterBot enable(boolean fresh) throws Exception {
		if(fresh) {
			config.delete();
			// A folder can only be deleted once it is empty, which is why the config file goes
			// first.
			config.getParentFile().delete();
		}
		ChatterBot plugin = new ChatterBot();
		plugin.onEnable();
		return plugin;
	}

	static String run(ChatterBot plugin, Sender sender, String... args) throws Exception {
		plugin.onCommand(sender, plugin.getCommand("chatterbot"), "chatbot", args);
		// Gives null if nothing arrives within five seconds, so a missing reply fails the next
		// assertEquals instead of hanging the test.
		return sender.messages.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void enableWritesMessagesAndKeepsEdits() throws Exception {
		assertEquals("&cInvalid bot id ($id).", enable(true).getConfig().getString("messages.error.invalid_bot_id"));
		// Replaces the file with a single edited message; the second enable must keep this edit
		// rather than restore the default.
		Files.writeString(config.toPath(), "messages:\n  error:\n    invalid_bot_id: '&cNo bot $id.'\n");
		ChatterBot plugin = enable(false);
		assertEquals(PREFIX + "§cNo bot nope.", run(plugin, new Sender(), "setid", "nope"));
	}

	@Test
	public void setIdAnswersEachCase() throws Exception {
		ChatterBot plugin = enable(true);
		Sender player = new TestPlayer();
		assertEquals(PREFIX + "§7Set bot id to: c39a3375ae34d985 (santas robot).", run(plugin, player, "setid", "c39a3375ae34d985"));
		// The uppercase SETID checks that the subcommand is matched regardless of case.
		assertEquals(PREFIX + "§7Set bot id to: b0dafd24ee35a477 (chomsky).", run(plugin, player, "SETID", "b0dafd24ee35a477"));
		assertEquals(PREFIX + "§cInvalid bot id (nope).", run(plugin, player, "setid", "nope"));
		assertEquals(PREFIX + "§cCorrect Usage: §7/chatbot setid [id]", run(plugin, player, "setid"));
		assertEquals(PREFIX + "§cCorrect Usage: §7/chatbot [setid|question] [id]", run(plugin, player));
		player.denied = "chatterbot.changeid";
		// The reply is captured before the use node is also denied, then compared with a plain
		// question, so both denials must give the same text.
		String noPermission = run(plugin, player, "setid", "c39a3375ae34d985");
		player.denied += "chatterbot.use";
		assertEquals(PREFIX + "§cYou don't have permission to do that.", noPermission);
		assertEquals(noPermission, run(plugin, player, "hello"));
	}

	@Test
	public void completionOffersBotIdsAfterSetId() throws Exception {
		Command command = enable(true).getCommand("chatterbot");
		List<String> ids = command.getTabCompleter().onTabComplete(new Sender(), command, "chatbot", new String[] {"setid", ""});
		// After setid, ten bot ids are offered with c39a3375ae34d985 last, while a lone empty
		// argument gets no suggestions.
		assertEquals(10, ids.size());
		assertEquals("c39a3375ae34d985", ids.get(9));
		assertEquals(0, command.getTabCompleter().onTabComplete(new Sender(), command, "chatbot", new String[] {""}).size());
	}

	@Test
	public void askKeepsAConversationForEachSenderAndReportsFailure() throws Exception {
		HttpServer server = PandorabotsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		ChatterBot plugin = enable(true);
		Sender player = new TestPlayer();
		assertEquals(PREFIX + "§fBot b0dafd24ee35a477, message 1: you said hello there", run(plugin, player, "hello", "there"));
		// The reply must come from a thread other than the test's, which shows the request runs
		// off the command thread.
		assertNotEquals(Thread.currentThread(), player.thread);
		assertEquals(PREFIX + "§fBot b0dafd24ee35a477, message 2: you said hi", run(plugin, player, "hi"));
		// A new player and a plain Sender each start at message 1, so each sender has its own
		// conversation.
		assertEquals(PREFIX + "§fBot b0dafd24ee35a477, message 1: you said hi", run(plugin, new TestPlayer(), "hi"));
		assertEquals(PREFIX + "§fBot b0dafd24ee35a477, message 1: you said hi", run(plugin, new Sender(), "hi"));
		run(plugin, player, "setid", "c39a3375ae34d985");
		// Switching bot restarts the same player at message 1, so the conversation does not carry
		// over to the new id.
		assertEquals(PREFIX + "§fBot c39a3375ae34d985, message 1: you said hi", run(plugin, player, "hi"));
		// With the server stopped, the next request fails and must produce the failure message.
		server.stop(0);
		assertEquals(PREFIX + "§cFailed to retrieve a reply from the bot :(.", run(plugin, player, "hi"));
	}

}
