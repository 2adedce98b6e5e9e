// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {

	private final File configFile;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private YamlConfiguration config;

	/**
	 * Reads the description from plugin.yml on the class path itself, whereas in Bukkit the plugin
	 * loader supplies it.
	 */
	public JavaPlugin() {
		YamlConfiguration description = resource("plugin.yml");
		this.configFile = new File("plugins/" + description.getString("name"), "config.yml");
		for(String name : description.getConfigurationSection("commands").getKeys(false)) this.commands.put(name, new Command(name));
	}

	private YamlConfiguration resource(String name) {
		return YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/" + name), StandardCharsets.UTF_8));
	}

	public YamlConfiguration getConfig() {
		if(this.config == null) reloadConfig();
		return this.config;
	}

	public void reloadConfig() {
		this.config = this.configFile.exists() ? YamlConfiguration.loadConfiguration(this.configFile) : new YamlConfiguration();
		this.config.setDefaults(resource("config.yml"));
	}

	public void saveDefaultConfig() {
		// Saves the parsed defaults through YamlConfiguration, whereas Bukkit copies the bundled
		// file unchanged.
		if(!this.configFile.exists()) save(resource("config.yml"));
	}

	public void saveConfig() {
		save(getConfig());
	}

	private void save(YamlConfiguration configuration) {
		this.configFile.getParentFile().mkdirs();
		try {
			configuration.save(this.configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Command getCommand(String name) {
		return this.commands.get(name);
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

}
