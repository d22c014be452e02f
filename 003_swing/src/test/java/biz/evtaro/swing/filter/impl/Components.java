/*
 * Walks a component tree to find components of a type and to press buttons by their text, so tests
 * reach a panel's parts without knowing its fields.
 */
package biz.evtaro.swing.filter.impl;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/** Finds the parts of a panel, as a user sees them */
final class Components {
	/**
	 * Matches come in tree order, the root before its children, and a matching container is also
	 * searched inside.
	 */
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	static void click(Component root, String text) {
		for (AbstractButton button : all(root, AbstractButton.class))
			if (text.equals(button.getText())) {
				// doClick(0) presses without a visible pause; only the first button with exactly
				// this text is pressed, and finding none fails the test.
				button.doClick(0);
				return;
			}
		throw new AssertionError("No button " + text);
	}
}
