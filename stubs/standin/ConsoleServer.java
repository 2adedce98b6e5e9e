// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and hands it console commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements CommandSender {

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public static void main(String[] args) throws Exception {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(ConsoleServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
		JavaPlugin plugin = (JavaPlugin)Class.forName(description.getString("main")).getConstructor().newInstance();
		plugin.onEnable();
		ConsoleServer console = new ConsoleServer();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = input.readLine()) != null && !line.equals("stop");) {
			String[] words = line.replace("\t", "").split(" ", -1);
			String name = words[0];
			for(String key : description.getConfigurationSection("commands").getKeys(false)) {
				if(description.getStringList("commands." + key + ".aliases").contains(name)) name = key;
			}
			Command command = plugin.getCommand(name);
			String[] commandArgs = Arrays.copyOfRange(words, 1, words.length);
			// The result of onCommand is ignored here, whereas Bukkit sends the command's usage
			// message when it is false; Bukkit also falls back to player-name completion when no
			// completer is set.
			if(command == null) System.out.println("Unknown command.");
			else if(line.endsWith("\t")) System.out.println(command.getTabCompleter().onTabComplete(console, command, words[0], commandArgs));
			else plugin.onCommand(console, command, words[0], commandArgs);
		}
	}

}
