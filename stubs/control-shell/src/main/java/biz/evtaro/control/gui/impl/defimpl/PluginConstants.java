/* Stand-in for the host program's plug-in constants. */
package biz.evtaro.control.gui.impl.defimpl;

/**
 * Values of a component's "shellState" property
 */
public interface PluginConstants {
	/** The component asks to be closed */
	int SHELL_STATE_CLOSE_REQUESTED = 201;
	/** The component was closed */
	int SHELL_STATE_CLOSED = 202;
}
