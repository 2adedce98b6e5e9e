// Stand-in for the Bukkit API.
package org.bukkit.command;

/**
 * A concrete class that holds only a name and a tab completer, unlike Bukkit, where Command is
 * abstract and PluginCommand holds the completer.
 */
public class Command {

	private final String name;
	private TabCompleter tabCompleter;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setTabCompleter(TabCompleter tabCompleter) {
		this.tabCompleter = tabCompleter;
	}

	public TabCompleter getTabCompleter() {
		return this.tabCompleter;
	}

}
