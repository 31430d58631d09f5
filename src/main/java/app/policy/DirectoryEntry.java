package app.policy;

import app.policy.EngineConfigParser.AutoConnectMode;

/**
 * One Directory of the engine configuration: the network directory file and the settings that
 * apply to its networks.
 */
public class DirectoryEntry {
	private final String directoryId;
	private final String dirFileName;
	private final String media;
	private final String account;
	private final String icon;
	private final boolean usidEnabled;
	private final String authFormat;
	private final boolean forcedAutoConnect;
	private final AutoConnectMode autoConnectMode;

	public DirectoryEntry(String directoryId, String dirFileName, String media, String account, String icon,
			boolean usidEnabled, String authFormat, boolean forcedAutoConnect, AutoConnectMode autoConnectMode) {
		this.directoryId = directoryId;
		this.dirFileName = dirFileName;
		this.media = media;
		this.account = account;
		this.icon = icon;
		this.usidEnabled = usidEnabled;
		this.authFormat = authFormat;
		this.forcedAutoConnect = forcedAutoConnect;
		this.autoConnectMode = autoConnectMode;
	}

	public String getAccount() {
		return account;
	}

	public String getAuthFormat() {
		return authFormat;
	}

	public AutoConnectMode getAutoConnectMode() {
		return autoConnectMode;
	}

	public String getDirFileName() {
		return dirFileName;
	}

	public String getDirectoryId() {
		return directoryId;
	}

	public boolean getForcedAutoConnect() {
		return forcedAutoConnect;
	}

	/**
	 * The icon's file name in the profile folder.
	 */
	public String getIcon() {
		return icon;
	}

	public String getMedia() {
		return media;
	}

	public boolean isUsidEnabled() {
		return usidEnabled;
	}
}
