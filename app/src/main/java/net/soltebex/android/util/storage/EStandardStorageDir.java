package net.soltebex.android.util.storage;

/**
 * Folder names under external storage. They match the platform's Environment.DIRECTORY_* names, so
 * both storage managers point at the same folders.
 */
public enum EStandardStorageDir
{
	DIRECTORY_MUSIC("Music"),
	DIRECTORY_PODCASTS("Podcasts"),
	DIRECTORY_RINGTONES("Ringtones"),
	DIRECTORY_ALARMS("Alarms"),
	DIRECTORY_NOTIFICATIONS("Notifications"),
	DIRECTORY_PICTURES("Pictures"),
	DIRECTORY_MOVIES("Movies"),
	/**
	 * The platform folder name is singular, "Download", not "Downloads".
	 */
	DIRECTORY_DOWNLOADS("Download"),
	DIRECTORY_DCIM("DCIM");
	
	private final String cSDir;
	
	private EStandardStorageDir(String pSDir) 
	{
		this.cSDir = pSDir;
	}
	
	/**
	 * Return the directory structure associated with this enum.
	 * 
	 * @return String representing the directory inside external storage.
	 */
	public String getDirectory()
	{
		return this.cSDir;
	}
}
