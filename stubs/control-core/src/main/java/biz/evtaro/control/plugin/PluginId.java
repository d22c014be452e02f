/* Stand-in for the host program's plug-in identification. */
package biz.evtaro.control.plugin;

/**
 * Source file, revision and date of a plug-in
 */
public interface PluginId {
	String getFile();

	String getRevision();

	String getDate();
}
