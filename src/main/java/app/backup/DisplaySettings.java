/*
 * Holds display preferences for a backup document, with each field mapped by Gson to the JSON key
 * in its annotation; the accessors copy references as they are, except the tab set, which is read
 * back only as text.
 */
package app.backup;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class DisplaySettings {

	@SerializedName("color_primary")
	private int primaryColor;
	@SerializedName("color_accent")
	private int accentColor;
	@SerializedName("font")
	private String font;
	@SerializedName("new_tab")
	private Set<String> newTabs;
	@SerializedName("tab")
	private Set<String> tabs;
	public int getAccentColor() {
		return accentColor;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public String getFont() {
		return font;
	}

	public Set getNewTabs() {
		return newTabs;
	}

	public String getTabsText() {
		// Returns the set's own toString text, or null when no tab set was loaded or set.
		if (tabs != null)
			return tabs.toString();
		else
			return null;
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setNewTabs(Set newTabs) {
		this.newTabs = newTabs;
	}

	public void setTabs(Set tabs) {
		this.tabs = tabs;
	}
}
